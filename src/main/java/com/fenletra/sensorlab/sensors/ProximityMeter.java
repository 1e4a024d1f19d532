/*
 * Holds one proximity distance reading with a timestamp and converts it to and from a
 * comma-separated line whose first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import android.hardware.SensorEvent;

import java.util.Locale;

/**
 * Keeps track of all readings from a proximity sensor
 */
public class ProximityMeter {
    public static final int MAX_ENTRIES = 100;
    public volatile long time = 0;
    public float distance = 0;

    public void update(SensorEvent event) {
        // Takes the first event value as the distance.
        distance = event.values[0];
    }

    public ProximityMeter makeClone() {
        ProximityMeter proximityMeter = new ProximityMeter();
        proximityMeter.time = time;
        proximityMeter.distance = distance;
        return proximityMeter;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        // Fill in empty data where necessary
        if (split.length == 1) {
            // A time-only line resets the distance to 0. This includes "100,", because split drops
            // the trailing empty column.
            distance = 0;

        }
        else {
            // Columns after the second are ignored; a second column that is not a number throws
            // NumberFormatException.
            distance = Float.valueOf(split[1]);
        }
    }

    public String toDataString() {
        // Writes five decimals with Locale.US, so the value parses back with Float.valueOf.
        return String.format(Locale.US, "%.5f", distance);
    }
}
