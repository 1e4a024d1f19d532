/*
 * Holds one sound level reading in decibels with a timestamp and converts it to and from a
 * comma-separated line whose first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import java.util.Locale;

/**
 * Keeps track of all readings from a microphone
 */
public class SoundMeter {

    public static final int MAX_ENTRIES = 100;
    public volatile long time = 0;
    /**
     * A new meter starts at 30.
     */
    public double db = 30;

    public void update(double db) {
        this.db = db;
    }

    public SoundMeter makeClone() {
        SoundMeter soundMeter = new SoundMeter();
        soundMeter.time = time;
        soundMeter.db = db;
        return soundMeter;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        if (split.length == 1) {
            // A time-only line sets the level to 1, not to the starting value of 30.
            db = 1;
        }
        else {
            db = Double.valueOf(split[1]);
        }
    }

    public String toDataString() {
        // Writes five decimals with a dot as the decimal point, which Double.valueOf reads back.
        return String.format(Locale.US, "%.5f", db);
    }
}
