/*
 * Samples TrafficStats byte counters into a fixed-length history of NetworkUsageMeter snapshots,
 * using the same cycle as the memory service. start takes a first reading. Each update stores a
 * time-stamped copy of the live entry and starts a thread that reads the counters again. The ready
 * flag means a reading is stored at most once, and a tick that arrives during a refresh adds
 * nothing. The history must be filled by loadDefault before entries are appended, because each
 * append drops the oldest entry.
 */
package com.fenletra.sensorlab.sensorservices;

import android.content.Context;
import android.net.TrafficStats;

import com.fenletra.sensorlab.MyApplication;
import com.fenletra.sensorlab.sensors.NetworkUsageMeter;

import java.util.LinkedList;

public class NetworkUsageService extends BaseSensorService {

    private final Context context;

    private final NetworkUsageMeter liveEntry = new NetworkUsageMeter();
    public final LinkedList<NetworkUsageMeter> networkUsageMeters = new LinkedList<>();
    private boolean newEntryReady = false;

    public long maxUsage = 100;

    public NetworkUsageService(final Context context) {
        this.context = context;
        supported = true;
    }

    private void updateNetworkUsage() {

        // These are cumulative totals since boot, both for all interfaces and for mobile only; the
        // values are stored as returned, without converting them to differences.
        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long mobileRxBytes = TrafficStats.getMobileRxBytes();
        long mobileTxBytes = TrafficStats.getMobileTxBytes();

        // Locking only the assignments keeps the four counters consistent with one another for a
        // reader, while the system reads stay outside the lock.
        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
            liveEntry.totalReceived = totalRxBytes;
            liveEntry.totalSent = totalTxBytes;

            liveEntry.totalMobileReceived = mobileRxBytes;
            liveEntry.totalMobileSent = mobileTxBytes;
        }
    }

    public void start() {
        // update network stats on start
        updateNetworkUsage();

        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
            started = true;
            newEntryReady = true;
        }
    }

    @Override
    public void stop() {
        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {

        }
    }

    public void update(long timestamp) {
        if (!newEntryReady) return;
        newEntryReady = false;

        NetworkUsageMeter networkUsageMeter = liveEntry.makeClone();
        networkUsageMeter.time = timestamp;
        networkUsageMeters.add(networkUsageMeter);
        // The history length stays at whatever loadDefault set; with an empty list this line
        // throws NoSuchElementException.
        networkUsageMeters.removeFirst();

        // Refresh the live entry on a background thread, then mark it ready for the next update
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateNetworkUsage();
                synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
                    newEntryReady = true;
                }
            }
        }).start();
    }

    public void loadDefault() {
        networkUsageMeters.clear();
        for (int i = 1; i <= NetworkUsageMeter.MAX_ENTRIES; i++) {
            NetworkUsageMeter networkUsageMeter = new NetworkUsageMeter();
            // Placeholder times are spaced 1000 apart and end at 0: with 3 entries they are -2000,
            // -1000, 0.
            networkUsageMeter.time = -(NetworkUsageMeter.MAX_ENTRIES - i)*1000;
            networkUsageMeters.add(networkUsageMeter);
        }
    }

    public void updateFromString(String line) {
        NetworkUsageMeter networkUsageMeter = new NetworkUsageMeter();
        networkUsageMeter.updateFromString(line);
        networkUsageMeters.add(networkUsageMeter);
        networkUsageMeters.removeFirst();
    }
}
