/*
 * Holds one battery sample with a timestamp and converts it to and from a comma-separated line
 * whose first column is the time and whose other columns are the ones toDataString writes.
 */
package com.fenletra.sensorlab.sensors;

import java.util.Locale;

/**
 * Keeps track of the device battery level
 */

public class BatteryLevel {
    public volatile long time = 0;
    public int level = -1;
    public int voltage = -1;
    public float temperature = -1;
    public long avgCurrent = -1;
    public long instantaneousCurrent = -1;
    private boolean charging = false;

    /**
     * Copies each reading as given; charging is private, so only this method and updateFromString
     * can set it.
     */
    public void update(int level, int voltage, float temperature, long avgCurrent, long instantaneousCurrent, boolean charging) {
        this.level = level;
        this.voltage = voltage;
        this.temperature = temperature;
        this.avgCurrent = avgCurrent;
        this.instantaneousCurrent = instantaneousCurrent;
        this.charging = charging;
    }

    /**
     * Reads the columns in the order toDataString writes them, after the time.
     */
    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);

        // Fill in empty data where necessary
        if (split.length == 1) {
            // A line holding only the time, such as "1500" or "1500," (split drops the trailing
            // empty column), resets the level and average current to -1.
            level = -1;
            avgCurrent = -1;
        }
        else {
            // A column that is not a number throws NumberFormatException, and a line with two to
            // six columns throws ArrayIndexOutOfBoundsException.
            level = Integer.valueOf(split[1]);
            voltage = Integer.valueOf(split[2]);
            temperature = Float.valueOf(split[3]);
            avgCurrent = Long.valueOf(split[4]);
            instantaneousCurrent = Long.valueOf(split[5]);
            // Only the exact text "1" reads as charging; "0" or any other text reads as not
            // charging.
            charging = split[6].equals("1");
        }
    }

    /**
     * Temperature keeps one decimal, so 31.27 is written as 31.3. Locale.US keeps the decimal
     * point a dot, which Float.valueOf can read back and which cannot clash with the comma
     * separator.
     */
    public String toDataString() {
        // Charging is written as 1 or 0.
        return String.format(Locale.US, "%d,%d,%.1f,%d,%d,%d", level, voltage, temperature, avgCurrent, instantaneousCurrent, charging ? 1: 0);
    }
}
