/*
 * Holds one signal sample with a timestamp: raw strength, level and type text. It converts the
 * sample to and from a comma-separated line whose first column is the time, and getCalculatedLevel
 * turns it into a level.
 */
package com.fenletra.sensorlab.sensors;

import java.util.Locale;

/**
 * Keeps track of the signal strength
 */

public class SignalStrength {
    public volatile long time = 0;
    /**
     * -1 for strength and level, together with an empty type, marks a sample with no reading.
     */
    private int signalStrength = -1;
    private int signalLevel = -1;
    private String signalType = "";

    public void update(int signalStrength, int signalLevel, String signalType) {
        this.signalStrength = signalStrength;
        this.signalLevel = signalLevel;
        this.signalType = signalType;
    }

    public SignalStrength makeClone() {
        SignalStrength sig = new SignalStrength();
        sig.time = time;
        sig.signalStrength = signalStrength;
        sig.signalLevel = signalLevel;
        sig.signalType = signalType;
        return sig;
    }

    public void updateFromString(String data) {
        // The limit keeps an empty type at the end as a field.
        String[] split = data.split(",", -1);
        this.time = Long.valueOf(split[0]);

        // Fill in empty data where necessary
        if (split.length == 1) {
            // A time-only line restores the no-reading defaults.
            signalStrength = -1;
            signalLevel = -1;
            signalType = "";
        }
        else {
            signalStrength = Integer.valueOf(split[1]);
            signalLevel = Integer.valueOf(split[2]);
            // The type is kept as raw text, so "10,12,3," gives an empty type instead of throwing.
            // With two or three columns, split[3] throws ArrayIndexOutOfBoundsException.
            signalType = split[3];
        }
    }

    /**
     * Returns signalLevel when it is above 0. Otherwise it buckets the strength: level -1 with
     * strength 8 gives 2, strength 11 or more gives 4, and the default strength -1 gives 0.
     */
    public int getCalculatedLevel() {

        if (signalLevel > 0) {
            return signalLevel;
        }
        else {
            // Derive a level from the raw strength
            if (signalStrength < 5) {
                return 0;
            }
            else if (signalStrength < 7) {
                return 1;
            }
            else if (signalStrength < 9) {
                return 2;
            }
            else if (signalStrength < 11) {
                return 3;
            }
            else {
                return 4;
            }
        }
    }

    public String toDataString() {
        // Writes the type as is with %s, after the strength and level, in the order
        // updateFromString reads them.
        return String.format(Locale.US, "%d,%d,%s", signalStrength, signalLevel, signalType);
    }
}
