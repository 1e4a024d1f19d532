/*
 * Holds one relative humidity reading with a timestamp and converts it to and from a
 * comma-separated line whose first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import android.hardware.SensorEvent;

import java.util.Locale;

/**
 * Keeps track of all readings from a humidity sensor
 */

public class HumidityMeter {
    public volatile long time = 0;
    public float relativeHumidity = 0;
    
    public void update(SensorEvent event) {
        // Takes the first event value as the relative humidity.
        relativeHumidity = event.values[0];
    }

    public HumidityMeter makeClone() {
        HumidityMeter humidityMeter = new HumidityMeter();
        humidityMeter.time = time;
        humidityMeter.relativeHumidity = relativeHumidity;
        return humidityMeter;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        // Fill in empty data where necessary
        if (split.length == 1) {
            // A time-only line resets the humidity to 0. This includes "100,", because split drops
            // the trailing empty column.
            relativeHumidity = 0;

        }
        else {
            relativeHumidity = Float.valueOf(split[1]);
        }
    }

    public String toDataString() {
        // Writes five decimals with Locale.US, so the decimal point stays a dot that Float.valueOf
        // can parse.
        return String.format(Locale.US, "%.5f", relativeHumidity);
    }
}
