/*
 * Holds one set of network traffic totals with a timestamp: all traffic and mobile traffic, each
 * sent and received. It converts the set to and from a comma-separated line whose first column is
 * the time.
 */
package com.fenletra.sensorlab.sensors;

import java.util.Locale;

/**
 * Keeps track of all Network readings
 */

public class NetworkUsageMeter {
    public static final int MAX_ENTRIES = 100;
    public volatile long time = 0;
    public long totalSent = 0, totalMobileSent = 0, totalReceived = 0, totalMobileReceived = 0;

    /**
     * The parameters put received before sent for each kind, which is not the field declaration
     * order, so callers must pass them in this order.
     */
    public void update(long totalReceived, long totalSent, long totalMobileReceived, long totalMobileSent) {
        this.totalSent = totalSent;
        this.totalReceived = totalReceived;
        this.totalMobileReceived = totalMobileReceived;
        this.totalMobileSent = totalMobileSent;
    }

    public NetworkUsageMeter makeClone() {
        NetworkUsageMeter network = new NetworkUsageMeter();
        network.time = time;
        network.totalSent = totalSent;
        network.totalReceived = totalReceived;
        network.totalMobileReceived = totalMobileReceived;
        network.totalMobileSent = totalMobileSent;
        return network;
    }

    public void updateFromString(String data) {
        String[] split = data.split(",");
        this.time = Long.valueOf(split[0]);
        if (split.length == 1) {
            // A time-only line sets the sent and received totals to -1.
            totalSent = -1;
            totalReceived = -1;
        }
        else {
            // Columns are read as received, sent, mobile received and mobile sent, the order
            // toDataString writes them. Fewer than five columns throws
            // ArrayIndexOutOfBoundsException.
            totalReceived = Long.valueOf(split[1]);
            totalSent = Long.valueOf(split[2]);
            totalMobileReceived = Long.valueOf(split[3]);
            totalMobileSent = Long.valueOf(split[4]);
        }
    }

    public String toDataString() {
        // Writes whole numbers only, so Long.valueOf can read each one back exactly.
        return String.format(Locale.US, "%d,%d,%d,%d", totalReceived, totalSent, totalMobileReceived, totalMobileSent);
    }
}
