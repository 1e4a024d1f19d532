package com.fenletra.sensorlab.sensors;

import android.hardware.SensorEvent;

import java.util.Locale;

/**
 * Keeps track of all readings from a light sensor
 */
public class LightMeter {
    public static final int MAX_ENTRIES = 100;
    public volatile long time = 0;
    public float lx = 0;

    public void update(SensorEvent event) {
        lx = event.values[0];
    }

    public LightMeter makeClone() {
        LightMeter lightMeter = new LightMeter();
        lightMeter.time = time;
        lightMeter.lx = lx;
        return lightMeter;
    }

    /**
     * Log10 scale clamped at 0 for 1 lx or less, which also avoids log of 0 or a negative value.
     * For example, 1000 lx gives 3.
     */
    public float normalizedLux() {
        if (lx <= 1) {
            return 0;
        }
        else {
            return (float) Math.log10(lx);
        }
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        if (split.length == 1) {
            lx = 0;
        }
        else {
            lx = Float.valueOf(split[1]);
        }
    }

    // Reads the lux value from a data entry, using the given time instead of the entry's own
    public void updateFromStringAndTime(String data, long startTime) {
        String[] split = data.split(",");
        this.time = startTime;
        lx = Float.valueOf(split[1]);
    }

    public String toDataString() {
        return String.format(Locale.US, "%.5f", lx);
    }
}
