package com.fenletra.sensorlab.sensors;

import android.hardware.SensorEvent;

import java.util.Locale;

/**
 * Keeps track of all readings from an accelerometer
 */
public class Accelerometer {
    /**
     * Upper bound on how many readings of this type are kept.
     */
    public static final int MAX_ENTRIES = 100;
    public volatile long time = 0;
    public float x = 0, y = 0, z = 0;

    /**
     * Update the current reading with new data from a sensor event
     */
    public void update(SensorEvent event) {
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];
    }

    /**
     * Creates a new object that represents the current data in this object
     */
    public Accelerometer makeClone() {
        Accelerometer accelerometer = new Accelerometer();
        accelerometer.time = time;
        accelerometer.x = x;
        accelerometer.y = y;
        accelerometer.z = z;
        return accelerometer;
    }

    /**
     * Expects "time,x,y,z"; a lone time field zeroes all axes. A record with two or three fields
     * throws ArrayIndexOutOfBoundsException.
     */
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
            this.x = Float.valueOf(split[1]);
            this.y = Float.valueOf(split[2]);
            this.z = Float.valueOf(split[3]);
        }
    }

    /**
     * Leaves out the time, so this is not the full input of updateFromString; Locale.US keeps '.'
     * as the decimal mark.
     */
    public String toDataString() {
        return String.format(Locale.US, "%.5f,%.5f,%.5f", x, y, z);
    }
}
