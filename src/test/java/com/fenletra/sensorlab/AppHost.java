package com.fenletra.sensorlab;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone and the system around the app inside Robolectric: permissions, sensors,
 * location fixes, the activity stack and the service the app asks for. What a user does goes
 * through the app's own views and menu.
 */
class AppHost {
    static final double LATITUDE = -33.9249;
    static final double LONGITUDE = 18.4241;
    /** Bytes the phone receives on each step of feed. */
    static final int RECEIVED_PER_STEP = 1460;

    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    final List<Intent> systemIntents = new ArrayList<>();
    ServiceController<SensorService> service;
    /** What the barometer reads now. */
    float pressure = 1013.25f;
    private long fed;

    AppHost() {
        // FileProvider keeps the folders it shares for the life of the process; each test's app
        // has folders of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The phone has these sensors; the ones left out of types it lacks. */
    AppHost phone(int... types) {
        for (int type : types) {
            // Sensor types left out here make getDefaultSensor return null, and the app sees them
            // as unsupported.
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Sticky, so the app reads it whenever it registers. 81 of 100 is 81 %. The temperature is
        // in tenths of a degree (28.7 °C) and the voltage is in millivolts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 81).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287).putExtra(BatteryManager.EXTRA_VOLTAGE, 3912)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB in total, with 1536 MiB (1.5 GiB) available.
        memory.totalMem = 4L << 30;
        memory.availMem = 1536L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The microphone and traffic counters have values before the first reading is taken.
        hearAndTransfer();
        return this;
    }

    AppHost grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        return this;
    }

    /** A user with a typical phone who allows what the app asks. */
    static AppHost typical() {
        return new AppHost()
                .grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.POST_NOTIFICATIONS)
                .phone(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
                        Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_PRESSURE,
                        Sensor.TYPE_STEP_COUNTER);
    }

    /** Launches the app from its launcher activity. */
    AppHost launch() {
        stack.push(Robolectric.buildActivity(FullscreenActivity.class).setup());
        settle();
        return this;
    }

    Activity top() {
        return stack.peek().get();
    }

    /** Runs what is due on the main thread, then plays the system's part for what the app asked. */
    void settle() {
        // Idled first so the services and activities the app asked for are queued before they are
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only the first SensorService start creates it. Later starts reach the running
            // service, which gets no second onCreate.
            if (service == null && SensorService.class.getName().equals(intent.getComponent().getClassName())) {
                service = Robolectric.buildService(SensorService.class, intent).create();
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents aimed outside the app are recorded for the test, not launched.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                systemIntents.add(intent);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The screen underneath is paused and stopped, as one that is covered would be.
                stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The bottom screen is never popped here. The one under a finished screen is brought back
        // to the front.
        while (stack.size() > 1 && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
        }
        // Runs what the lifecycle changes posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for this long while the phone's sensors and GPS give readings. */
    void feed(double seconds) throws InterruptedException {
        // Wall-clock time, since the app's timer runs on real time. Each step sleeps about 100 ms,
        // so one second gives at most ten steps.
        long end = System.currentTimeMillis() + Math.round(seconds * 1000);
        while (System.currentTimeMillis() < end) {
            // t grows by 0.1 per step, so the accelerometer's x swings between 0.3 and 0.5.
            float t = fed++ / 10f;
            hearAndTransfer();
            send(Sensor.TYPE_ACCELEROMETER, 0.4f + 0.1f * (float) Math.sin(t), 0.2f, 9.7f);
            send(Sensor.TYPE_MAGNETIC_FIELD, 21.5f, 5.0f, -42.0f);
            send(Sensor.TYPE_GYROSCOPE, 0.05f, -0.02f, 0.01f);
            send(Sensor.TYPE_LIGHT, 320f);
            send(Sensor.TYPE_PROXIMITY, 5f);
            send(Sensor.TYPE_PRESSURE, pressure);
            // Integer division: the step count rises by one every five steps.
            send(Sensor.TYPE_STEP_COUNTER, 1200 + fed / 5);
            send(Sensor.TYPE_AMBIENT_TEMPERATURE, 21.5f);
            send(Sensor.TYPE_RELATIVE_HUMIDITY, 48f);
            // Every tenth step (1, 11, 21, …) brings a GPS fix and a signal reading. The latitude
            // moves 0.00001° per step fed.
            if (fed % 10 == 1) {
                fix(LATITUDE + fed * 0.00001, LONGITUDE, 8f, 120, 1.5f);
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
                        new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-95, 0, 0),
                                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                                new CellSignalStrengthLte(), new CellSignalStrengthNr()));
            }
            // The main thread answers each update at once, as a phone's does.
            for (int i = 0; i < 10; i++) {
                // Real sleep lets the app's timer run. idleFor moves the looper clock on by the
                // same amount.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            settle();
        }
    }

    /** Lets the app run on readings until the condition holds, for at most this long; says whether it held. */
    boolean feedUntil(BooleanSupplier condition, double maxSeconds) throws InterruptedException {
        // The condition is checked before each tenth of a second, so one that already holds costs
        // no feeding.
        for (double waited = 0; waited < maxSeconds && !condition.getAsBoolean(); waited += 0.1) {
            feed(0.1);
        }
        return condition.getAsBoolean();
    }

    /**
     * What the microphone hears and the phone's traffic counters after the steps fed so far: the
     * level rises and falls, changing each second; each step a packet comes in and a short reply
     * goes out, all over mobile data.
     */
    private void hearAndTransfer() {
        // fed / 10 is long division, so the level changes every ten steps. It ranges from 500 to
        // 3500.
        ShadowMicrophone.maxAmplitude = 2000 + Math.round(1500 * (float) Math.sin(fed / 10));
        // For example, after 100 steps the phone has received 5,146,000 bytes and sent 812,000.
        int received = 5_000_000 + (int) fed * RECEIVED_PER_STEP;
        int sent = 800_000 + (int) fed * 120;
        ShadowTrafficStats.setTotalRxBytes(received);
        ShadowTrafficStats.setMobileRxBytes(received);
        ShadowTrafficStats.setTotalTxBytes(sent);
        ShadowTrafficStats.setMobileTxBytes(sent);
    }

    void send(int type, float... values) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        // Readings for a sensor the phone lacks are dropped.
        if (sensor != null) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
        }
    }

    /** A GPS fix with two of three satellites in view used in it. */
    void fix(double latitude, double longitude, float accuracy, double altitude, float speed) {
        GnssStatus.Builder satellites = new GnssStatus.Builder();
        for (int svid = 1; svid <= 3; svid++) {
            // Satellites 1 and 2 are used in the fix, satellite 3 is not.
            satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30f, 45f, 90f * svid, true, true, svid < 3, false, 0f, false, 0f);
        }
        shadowOf(locationManager).simulateGnssStatus(satellites.build());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        // Stamped with the current wall-clock and elapsed-realtime times.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
    }

    View view(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        View view = top().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
        }
        return view;
    }

    /** A tap on the view: it lands on the view or the nearest ancestor that takes clicks. */
    void tap(String idName) {
        View target = view(idName);
        // The walk stops at the root, where the parent is no longer a View.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // performClick returns false when the view has no click listener.
        if (!target.performClick()) {
            throw new IllegalStateException(idName + " takes no tap");
        }
        settle();
    }

    /** The options menu as it is when the user opens it. */
    private RoboMenu openMenu() {
        RoboMenu menu = new RoboMenu(top());
        // Built again on each opening, so visibility follows the app's current state.
        top().onCreateOptionsMenu(menu);
        top().onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The titles of the options menu's visible items. */
    List<String> menu() {
        RoboMenu menu = openMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    /** Picks the visible menu item with this title. */
    void menu(String title) {
        RoboMenu menu = openMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals, because the title is a CharSequence.
            if (item.isVisible() && title.contentEquals(item.getTitle())) {
                top().onOptionsItemSelected(item);
                settle();
                return;
            }
        }
        throw new IllegalStateException("no menu item " + title + " in " + menu());
    }

    /** The up arrow in the action bar. */
    void up() {
        Activity activity = top();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The system's part of navigating up to the parent the manifest names: the screen ends.
        if (!activity.isFinishing() && activity.getParentActivityIntent() != null) {
            activity.finish();
        }
        settle();
    }

    void back() {
        top().onBackPressed();
        settle();
    }

    /** A tap on a list row, then time for what it started in the background. */
    void row(int position) throws InterruptedException {
        ListView list = (ListView) view("listview_recordings");
        Activity activity = top();
        // Then polls for up to 5 s (100 × 50 ms) until the screen finishes, letting background
        // loading complete.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    /** A tap on a button in a list row. */
    void rowButton(int position, String idName) {
        ListView list = (ListView) view("listview_recordings");
        View row = list.getAdapter().getView(position, null, list);
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        row.findViewById(id).performClick();
        settle();
    }

    /** A tap on the dialog's button with this text. */
    void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the positive and negative buttons are searched.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new IllegalStateException("no button " + text);
    }

    GoogleMap map() {
        Fragment fragment = ((AppCompatActivity) top()).getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    LineChart chart(String idName) {
        return (LineChart) view(idName);
    }

    /** What the screen shows: its title, menu, and each view with an id. */
    String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        CharSequence title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        out.append("== ").append(activity.getClass().getSimpleName()).append(" \"").append(title).append("\"\n");
        out.append("menu: ").append(menu()).append('\n');
        describe(activity.findViewById(android.R.id.content), out);
        if (activity.findViewById(R.id.map) != null) {
            GoogleMap map = map();
            out.append(String.format(Locale.US, "map: circle centre %s radius %.1f; marker %s %s; track of %d points; camera %s\n",
                    map.getCircles().get(0).getCenter(), map.getCircles().get(0).getRadius(),
                    map.getMarkers().get(0).isVisible() ? "shown at" : "hidden at", map.getMarkers().get(0).getPosition(),
                    map.getPolylines().get(0).getPoints().size(),
                    map.getCameraBounds() == null ? "not moved" : "on " + map.getCameraBounds().getCenter()));
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        // Only ids in the app's own package (top byte 0x7f) are named. Framework ids such as
        // android.R.id.content are passed over.
        String name = view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (name != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof LineChart) {
                out.append(name).append(": chart");
                LineData data = ((LineChart) view).getData();
                for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
                    ILineDataSet set = data.getDataSetByIndex(i);
                    out.append(" [").append(set.getLabel()).append(": ").append(set.getEntryCount()).append(" points");
                    if (set.getEntryCount() > 0) {
                        Entry last = set.getEntryForIndex(set.getEntryCount() - 1);
                        out.append(String.format(Locale.US, ", last %.2f at %.0f ms", last.getY(), last.getX()));
                    }
                    out.append(']');
                }
                out.append('\n');
            } else if (view instanceof TextView) {
                out.append(name).append(": \"").append(((TextView) view).getText().toString().replace("\n", " | ")).append("\"\n");
            } else if (view instanceof ImageView) {
                out.append(name).append(String.format(Locale.US, ": image turned %.1f°\n", view.getRotation()));
            } else if (view instanceof ListView) {
                ListView list = (ListView) view;
                out.append(name).append(": ").append(list.getAdapter().getCount()).append(" rows\n");
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    describe(list.getAdapter().getView(i, null, list), out);
                }
            }
        }
        // A list's rows are described through its adapter above, not through its children, so no
        // row appears twice.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Leaves the app: the screens and the service end, so nothing runs on into the next test. */
    void close() {
        // Ends the top screen first, down to the launcher.
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.pop();
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // Also stops sensors started without the service.
        app.stopSensors();
    }
}
