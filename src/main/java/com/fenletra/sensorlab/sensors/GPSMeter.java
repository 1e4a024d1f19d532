/*
 * Holds one GPS fix with a timestamp: position, accuracy, altitude, speed and satellite counts. It
 * copies the fix or converts it to and from a comma-separated line whose first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import android.hardware.SensorEvent;

import java.util.Locale;

/**
 * Keeps track of all readings from a gps device
 */
public class GPSMeter {
    public static int MAX_ENTRIES = 100;
    public volatile long time = 0;
    public double lat = 0, lng = 0, altitude = 0;
    public float accuracy = 0, speed = 0;
    public int satellitesInView = 0, satellitesInUse = 0;

    /**
     * Copies only the first event value into lat and leaves the other fields as they were.
     */
    public void update(SensorEvent event) {
        lat = event.values[0];
    }

    public GPSMeter makeClone() {
        GPSMeter GPS = new GPSMeter();
        GPS.time = time;
        GPS.lat = lat;
        GPS.lng = lng;
        GPS.altitude = altitude;
        GPS.accuracy = accuracy;
        GPS.speed = speed;
        GPS.satellitesInView = satellitesInView;
        GPS.satellitesInUse = satellitesInUse;
        return GPS;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);
        // Fill in empty data where necessary
        if (split.length == 1) {
            // A time-only line zeroes every reading.
            lat = 0;
            lng = 0;
            altitude = 0;
            accuracy = 0;
            speed = 0;
            satellitesInView = 0;
            satellitesInUse = 0;

        }
        else {
            // Columns are read as lat, lng, accuracy, altitude, speed, then the two satellite
            // counts. This is not the field declaration order, so it must stay in step with
            // toDataString. Fewer than eight columns throws ArrayIndexOutOfBoundsException.
            lat = Double.valueOf(split[1]);
            lng = Double.valueOf(split[2]);
            accuracy = Float.valueOf(split[3]);
            altitude = Float.valueOf(split[4]);
            speed = Float.valueOf(split[5]);
            satellitesInView = Integer.valueOf(split[6]);
            satellitesInUse = Integer.valueOf(split[7]);
        }
    }

    public String toDataString() {
        // Accuracy is rounded to a whole number, so 4.6 is written as 5. Latitude and longitude
        // keep eight decimals, and altitude and speed keep five.
        return String.format(Locale.US, "%.8f,%.8f,%d,%.5f,%.5f,%d,%d", lat, lng, Math.round(accuracy), altitude, speed, satellitesInView, satellitesInUse);
    }
}
