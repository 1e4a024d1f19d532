/*
 * Collects position fixes through a GoogleApiClient and the fused location API into liveEntry,
 * along with satellite counts from a GNSS status callback. start configures the request and
 * connects. onConnected then requests updates, and each onLocationChanged fills liveEntry and
 * raises newEntryReady under the application's syncObject. update appends the makeClone result
 * only when a fix has arrived since the previous update, and only loadDefault shrinks gpsMeters.
 * stop disconnects the client and unregisters the GNSS callback.
 */
package com.fenletra.sensorlab.sensorservices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fenletra.sensorlab.MyApplication;
import com.fenletra.sensorlab.sensors.GPSMeter;

import java.util.LinkedList;

public class GpsService extends BaseSensorService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private final GPSMeter liveEntry = new GPSMeter();
    /**
     * Set by onLocationChanged and cleared by update, so each fix is recorded once.
     */
    private boolean newEntryReady = false;

    public final LinkedList<GPSMeter> gpsMeters = new LinkedList<>();
    private final LocationManager locationManager;
    private final GoogleApiClient mGoogleApiClient;
    private final Context context;


    private GnssStatus.Callback gnssCallback;

    private final GpsListener gpsListener = new GpsListener();
    private GpsStatus mGpsStatus;
    private LocationRequest mLocationRequest;

    public void loadDefault() {
        gpsMeters.clear();
    }

    // Location
    private Location location;

    public GpsService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // The request must exist before start, which sets its priority and interval.
        createLocationRequest();
    }

    public void update(long time) {
        if (!newEntryReady)
            return;
        newEntryReady = false;
        GPSMeter e = liveEntry.makeClone();
        e.time = time;
        gpsMeters.add(e);
    }

    public void updateFromString(String data) {
        GPSMeter a = new GPSMeter();
        a.updateFromString(data);
        gpsMeters.add(a);
    }

    public static String formatDist(float meters) {
        // Below 1 km this gives whole metres, below 10 km kilometres with one decimal, and beyond
        // that whole kilometres. For example, 523 gives "523m", 3456.7 gives "3.4km" and 12800
        // gives "12km"; each case truncates rather than rounds.
        if (meters < 1000)
            return (int) meters + "m";
        else if (meters < 10000)
            return formatDec(meters / 1000f, 1) + "km";
        else
            return ((int) (meters / 1000f)) + "km";
    }

    private static String formatDec(float val, int dec) {
        int factor = (int) Math.pow(10, dec);

        int front = (int) val;
        // The fractional digits come from the absolute value scaled by 10^dec, keeping the last
        // dec digits; 3.4567 with dec 1 gives 34 % 10 = 4.
        int back = (int) Math.abs(val * (factor)) % factor;

        return front + "." + back;
    }


    public void start(int mode) {
        // mode is a LocationRequest priority; high accuracy asks for a fix every second, and any
        // other priority every 15 seconds.
        mLocationRequest.setPriority(mode);
        if (mode == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            mLocationRequest.setInterval(1000); // every second
        } else {
            mLocationRequest.setInterval(15000); // every 15 seconds
        }
        location = null;

        Log.d("apiclient", "connect()");
        mGoogleApiClient.connect();

        // Without fine location permission the client still connects, but no GNSS callback is
        // registered and supported is false.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            supported = false;
            return;
        }
        gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                // Counts satellites in view and those used in the current fix. These counts reach
                // gpsMeters only with the next location fix, since they do not raise
                // newEntryReady.
                int inview = status.getSatelliteCount();
                int usedInFix = 0;
                for (int i = 0; i < inview; i++)
                    if (status.usedInFix(i))
                        usedInFix++;

                synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
                    liveEntry.satellitesInView = inview;
                    liveEntry.satellitesInUse = usedInFix;
                }
            }
        };
        // Registered on each start and unregistered in stop.
        locationManager.registerGnssStatusCallback(gnssCallback);
    }


    public void stop() {
        Log.d("apiclient", "disconnect()");
        mGoogleApiClient.disconnect();
        if (gnssCallback != null) locationManager.unregisterGnssStatusCallback(gnssCallback);
    }

    /**
     * Zero padding rows, so loadPlaybackData stores only the recorded lines.
     */
    protected int max_entries() {
        return 0;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Marks the service supported once the client connects, unless the permission is missing.
        supported = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        try {
            // Without permission the request throws SecurityException, which is caught with no
            // action, so no fixes arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (SecurityException e) {
        }
    }

    /**
     * Removes this listener from fused updates but leaves the client connected; stop disconnects
     * without calling this.
     */
    public void stopUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    @Override
    public void onLocationChanged(Location l) {
        // Fixes that arrive without permission are dropped and leave newEntryReady unchanged.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
            newEntryReady = true;
            location = l;
            liveEntry.lat = location.getLatitude();
            liveEntry.lng = location.getLongitude();
            liveEntry.accuracy = location.getAccuracy();
            liveEntry.altitude = location.getAltitude();
            liveEntry.speed = location.getSpeed();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("onConnectionFailed", String.valueOf(connectionResult));
    }


    private class GpsListener implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int event) {

        }

    }
}
