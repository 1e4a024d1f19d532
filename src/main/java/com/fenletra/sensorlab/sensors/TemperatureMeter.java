/*
 * Holds one temperature reading with a timestamp and converts it to and from a comma-separated
 * line whose first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import android.hardware.SensorEvent;

import java.util.Locale;

/**
 * Keeps track of all readings from the temperature sensor
 */
public class TemperatureMeter {
    public volatile long time = 0;
    public float degrees = 0;

    public void update(SensorEvent event) {
        // Takes the first event value as the temperature.
        degrees = event.values[0];
    }

    public TemperatureMeter makeClone() {
        TemperatureMeter temperatureMeter = new TemperatureMeter();
        temperatureMeter.time = time;
        temperatureMeter.degrees = degrees;
        return temperatureMeter;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        // Fill in empty data where necessary
        if (split.length == 1) {
            // A time-only line resets the temperature to 0. This includes "100,", because split
            // drops the trailing empty column.
            degrees = 0;

        }
        else {
            degrees = Float.valueOf(split[1]);
        }
    }

    public String toDataString() {
        // Writes five decimals with Locale.US, so the decimal point stays a dot that Float.valueOf
        // can parse.
        return String.format(Locale.US, "%.5f", degrees);
    }
}
