/*
 * Holds one three-axis magnetic field reading with a timestamp. It is filled from a sensor event
 * or from a comma-separated line whose first column is the time, and it is written back as a line.
 */
package com.fenletra.sensorlab.sensors;

import android.hardware.SensorEvent;

import java.util.Locale;

/**
 * Keeps track of all readings from a magnetic field sensor
 */
public class MagneticField {
    public static final int MAX_ENTRIES = 100;
    public volatile long time = 0;
    public float x = 0, y = 0, z = 0;

    public void update(SensorEvent event) {
        // Reads x, y and z from the first three event values, in that order.
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];
    }

    public MagneticField makeClone() {
        MagneticField magneticField = new MagneticField();
        magneticField.time = time;
        magneticField.x = x;
        magneticField.y = y;
        magneticField.z = z;
        return magneticField;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        // Fill in empty data where necessary
        if (split.length == 1) {
            x = 0;
            y = 0;
            z = 0;
        }
        else {
            // Columns must be time, x, y and z. With two or three columns the missing index throws
            // ArrayIndexOutOfBoundsException, and any column that is not a number throws
            // NumberFormatException.
            this.x = Float.valueOf(split[1]);
            this.y = Float.valueOf(split[2]);
            this.z = Float.valueOf(split[3]);
        }
    }

    public String toDataString() {
        // Writes only the three axes, five decimals each, in the order updateFromString reads them
        // after the time.
        return String.format(Locale.US, "%.5f,%.5f,%.5f", x, y, z);
    }
}
