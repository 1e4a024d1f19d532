/*
 * Holds one air pressure reading, stored in hPa, with a timestamp and converts it to and from a
 * comma-separated line whose first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import android.hardware.SensorEvent;

import java.util.Locale;

/**
 * Keeps track of all readings from a pressure sensor
 */

public class PressureMeter {

    public static final int MAX_ENTRIES = 100;
    public volatile long time = 0;
    public float hPa = 0;

    public void update(SensorEvent event) {
        // Takes the first event value as the pressure.
        hPa = event.values[0];
    }

    public PressureMeter makeClone() {
        PressureMeter pressureMeter = new PressureMeter();
        pressureMeter.time = time;
        pressureMeter.hPa = hPa;
        return pressureMeter;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        // Fill in empty data where necessary
        if (split.length == 1) {
            // A time-only line resets the pressure to 0.
            hPa = 0;

        }
        else {
            // A second column that is not a number throws NumberFormatException; any columns after
            // it are ignored.
            hPa = Float.valueOf(split[1]);
        }
    }

    public String toDataString() {
        // Writes five decimals with a dot as the decimal point, matching what Float.valueOf
        // parses.
        return String.format(Locale.US, "%.5f", hPa);
    }
}
