/*
 * Holds one CPU usage sample, split into user, system, iow and irq values, with a timestamp. It
 * converts the sample to and from a comma-separated line whose first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import java.util.Locale;

/**
 * Keeps track of all CPU reading
 */

public class CPUStrength {
    public static final int MAX_ENTRIES = 10;
    public volatile long time = 0;
    public long user = 0, system = 0, iow = 0, irq = 0;

    public void update(int user, int system, int iow, int irq) {
        this.user = user;
        this.system = system;
        this.iow = iow;
        this.irq = irq;
    }

    public CPUStrength makeClone() {
        CPUStrength cpu = new CPUStrength();
        cpu.time = time;
        cpu.user = user;
        cpu.system = system;
        cpu.iow = iow;
        cpu.irq = irq;
        return cpu;
    }

    /**
     * Adds the four values as longs and returns the sum as a float, so 10 + 5 + 2 + 1 gives 18.0.
     */
    public float total() {
        return user + system + iow + irq;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);
        // A time-only line resets all four values to 0. Split drops trailing empty columns, so
        // "42," also takes this branch.
        if (split.length == 1) {
            user = 0;
            system = 0;
            iow = 0;
            irq = 0;
        }
        else {
            user = Long.valueOf(split[1]);
            system = Long.valueOf(split[2]);
            iow = Long.valueOf(split[3]);
            irq = Long.valueOf(split[4]);
        }
    }

    /**
     * Writes the four values without the time, in the order updateFromString reads them after the
     * time.
     */
    public String toDataString() {
        return String.format(Locale.US, "%d,%d,%d,%d", user, system, iow, irq);
    }
}
