/*
 * Holds one memory sample of available and total amounts with a timestamp and gives the amount in
 * use. It converts the sample to and from a comma-separated line whose first column is the time.
 */
package com.fenletra.sensorlab.sensors;

import java.util.Locale;

/**
 * Keeps track of all MEM reading
 */

public class MemoryUsageMeter {
    public static final int MAX_ENTRIES = 10;
    public volatile long time = 0;
    public long available = 0, total = 0;

    public void update( int available, int total) {
        this.available = available;
        this.total = total;
    }

    public MemoryUsageMeter makeClone() {
        MemoryUsageMeter mem = new MemoryUsageMeter();
        mem.time = time;
        mem.available = available;
        mem.total = total;
        return mem;
    }

    /**
     * Subtracts available from total: total 4000 and available 1500 give 2500. After a time-only
     * line both fields are -1, so the result is 0.
     */
    public long totalUsed() {
        return total - available;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);
        if (split.length == 1) {
            // -1 marks a sample that had no memory columns.
            available = -1;
            total = -1;
        }
        else {
            available = Long.valueOf(split[1]);
            total = Long.valueOf(split[2]);
        }
    }

    public String toDataString() {
        // Writes available before total, the order updateFromString reads them in.
        return String.format(Locale.US, "%d,%d", available, total);
    }
}
