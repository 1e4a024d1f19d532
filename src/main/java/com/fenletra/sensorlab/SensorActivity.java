/*
 * Keeps each sensor screen drawn from the broadcasts the application's timer sends, and gives
 * every screen the same menu for recording, recordings, playback and the pro purchase. The update
 * receiver is registered only between onResume and onPause, so only the screen in front draws.
 * Each draw runs under app.syncObject and then clears app.busy. The pro receiver stays registered
 * from onCreate to onDestroy, so screens behind the front one also drop their ads and rebuild
 * their menu after a purchase. Each handled menu item invalidates the menu, so
 * onPrepareOptionsMenu shows the items that fit the new recording and playback state.
 */
package com.fenletra.sensorlab;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.billingclient.api.BillingFlowParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sensor screens: redraws the screen from each update the application's timer
 * broadcasts while the screen is in front, and offers recording, recordings, playback control
 * and the pro version in its menu.
 */
public abstract class SensorActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult checks before it restarts the sensors.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    /**
     * Set by subclasses; when it is null, onResume leaves the action bar title unchanged.
     */
    protected String windowTitle;
    /**
     * Time of the newest sample the screen drew.
     */
    protected long lastUpdate;

    /**
     * Called only from the update receiver, with app.syncObject held, so the data it reads is not
     * changed halfway through by sensor callbacks or a playback seek.
     */
    protected abstract void loadHistoricData(boolean slowUpdate);

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyApplication app = (MyApplication) getApplication();
            // Long.MIN_VALUE lies below any sample time, so the next load treats everything as
            // newer than what was drawn.
            if (intent.getBooleanExtra("mustReload", false)) {
                lastUpdate = Long.MIN_VALUE;
            }
            synchronized (app.syncObject) {
                loadHistoricData(intent.getBooleanExtra("slowUpdate", false));
            }
            // Cleared after the draw, not before, so the next update is held back until this one
            // has been drawn.
            app.busy = false;
        }
    };

    /**
     * Lives from onCreate to onDestroy, not onResume to onPause, so a screen lower on the stack
     * also picks up the pro state.
     */
    private final BroadcastReceiver proVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupAds();
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(proVersionReceiver,
                new IntentFilter(MyApplication.PRO_VERSION_INTENT));
        requestMissingPermissions();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(proVersionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (windowTitle != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(windowTitle);
        }
        // Paired with the unregister in onPause; a screen behind another one gets no updates and
        // does no drawing.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter(MyApplication.SENSOR_UPDATE_INTENT));
        // An update that reached no screen left busy set, which would hold back every later one.
        ((MyApplication) getApplication()).busy = false;
        // setPackage limits the broadcast to this app's own receivers.
        sendBroadcast(new Intent(StartSensorsReceiver.START_SENSORS).setPackage(getPackageName()));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onPause();
    }

    /**
     * The ad banner placeholder shows unless the app is pro.
     */
    protected void setupAds() {
        View adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setVisibility(((MyApplication) getApplication()).isProVersion() ? View.GONE : View.VISIBLE);
        }
    }

    protected void navigateToSensorActivity(Intent intent, Bundle options) {
        startActivity(intent, options);
    }

    private void requestMissingPermissions() {
        // POST_NOTIFICATIONS exists only from API 33, so older versions ask only for the
        // microphone and fine location.
        String[] wanted = Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.POST_NOTIFICATIONS}
                : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, no dialog is shown and onRequestPermissionsResult is not
        // called.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyApplication app = (MyApplication) getApplication();
        // Sound and GPS check their permission when they start, so they are started again.
        if (requestCode == PERMISSIONS_REQUEST && app.sensorsRunning) {
            app.stopSensors();
            app.startSensors();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sensor, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MyApplication app = (MyApplication) getApplication();
        boolean recording = app.recorder.recording;
        boolean playback = app.playback.playback;
        // The timer stops for good when it finds recording and playback at once, so neither
        // starts while the other runs.
        menu.findItem(R.id.action_record).setVisible(!recording && !playback);
        menu.findItem(R.id.action_stop_recording).setVisible(recording);
        menu.findItem(R.id.action_recordings).setVisible(!recording);
        menu.findItem(R.id.action_pause).setVisible(playback && !app.playback.paused);
        menu.findItem(R.id.action_resume).setVisible(playback && app.playback.paused);
        menu.findItem(R.id.action_stop_playback).setVisible(playback);
        // The purchase flow below needs proVersionDetails, so the item stays hidden until those
        // details have loaded.
        menu.findItem(R.id.action_go_pro).setVisible(!app.isProVersion() && app.proVersionDetails != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MyApplication app = (MyApplication) getApplication();
        int id = item.getItemId();
        // The up arrow only finishes this screen and returns to the one below it.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_record) {
            app.startRecording();
        } else if (id == R.id.action_stop_recording) {
            app.stopRecording();
        } else if (id == R.id.action_recordings) {
            startActivity(new Intent(this, RecordingsActivity.class));
        } else if (id == R.id.action_pause) {
            app.playback.pause();
        } else if (id == R.id.action_resume) {
            app.playback.resume();
        } else if (id == R.id.action_stop_playback) {
            app.playback.stop();
        } else if (id == R.id.action_go_pro) {
            app.billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(app.proVersionDetails)
                            .build()))
                    .build());
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached by every handled item; it makes onPrepareOptionsMenu run again so that, for
        // example, Stop recording replaces Record.
        supportInvalidateOptionsMenu();
        return true;
    }
}
