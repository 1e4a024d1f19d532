/*
 * Holds one compass azimuth reading with a timestamp and converts it to and from a comma-separated
 * line whose first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import java.util.Locale;

/**
 * Keeps track of all readings from a compass
 */
public class CompassMeter {
    public static final int MAX_ENTRIES = 100;
    public volatile long time = 0;
    public int azimuth = 0;

    public void update(int azimuth) {
        this.azimuth = azimuth;
    }

    public CompassMeter makeClone() {
        CompassMeter compassReadings = new CompassMeter();
        compassReadings.time = time;
        compassReadings.azimuth = azimuth;
        return compassReadings;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        // Fill in empty data where necessary
        if (split.length == 1) {
            // A time-only line sets the azimuth to 0.
            azimuth = 0;
        }
        else {
            // The column must be a whole number; "12.5" makes Integer.valueOf throw
            // NumberFormatException.
            azimuth = Integer.valueOf(split[1]);
        }
    }

    public String toDataString() {
        // Writes only the azimuth as a whole number, without the time column.
        return String.format(Locale.US, "%d", azimuth);
    }
}
