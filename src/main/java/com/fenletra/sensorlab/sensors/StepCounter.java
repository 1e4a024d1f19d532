/*
 * Holds one step count with a timestamp and converts it to and from a comma-separated line whose
 * first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import android.hardware.SensorEvent;

import java.util.Locale;

/**
 * Keeps track of all readings from a step counter
 */
public class StepCounter {
    public volatile long time = 0;
    public int stepCount = 0;

    public void update(SensorEvent event) {
        // The event value is a float and is rounded to the nearest int, so 1234.0 gives 1234.
        stepCount = Math.round(event.values[0]);
    }

    public StepCounter makeClone() {
        StepCounter stepCounter = new StepCounter();
        stepCounter.time = time;
        stepCounter.stepCount = stepCount;
        return stepCounter;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        // Fill in empty data where necessary
        if (split.length == 1) {
            // A time-only line resets the count to 0.
            stepCount = 0;
        }
        else {
            // The column must be a whole number; "12.0" throws NumberFormatException.
            stepCount = Integer.valueOf(split[1]);
        }
    }

    public String toDataString() {
        // Writes a whole number, so Integer.valueOf can read it back.
        return String.format(Locale.US, "%d", stepCount);
    }
}
