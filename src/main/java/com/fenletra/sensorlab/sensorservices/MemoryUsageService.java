/*
 * Samples system memory through ActivityManager into a fixed-length history of MemoryUsageMeter
 * snapshots. start takes one reading and marks it ready. Each update copies that reading into the
 * history and starts a thread that takes a new reading and marks it ready again. The live entry
 * and the ready flag are written under the application's shared syncObject lock. loadDefault must
 * fill the history before update or updateFromString is called, because both of them drop the
 * oldest entry.
 */
package com.fenletra.sensorlab.sensorservices;

import android.app.ActivityManager;
import android.content.Context;

import com.fenletra.sensorlab.MyApplication;
import com.fenletra.sensorlab.sensors.MemoryUsageMeter;

import java.util.LinkedList;

public class MemoryUsageService extends BaseSensorService {

    private final Context context;

    private final MemoryUsageMeter liveEntry = new MemoryUsageMeter();
    public final LinkedList<MemoryUsageMeter> memoryUsageMeters = new LinkedList<>();
    /**
     * While a refresh thread is still running, update calls return early and add no entry, so each
     * reading is stored at most once.
     */
    private boolean newEntryReady = false;

    public MemoryUsageService(final Context context) {
        this.context = context;
        supported = true;
    }

    private void updateMemoryUsage() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // The system query runs outside the lock; only the two assignments are locked, so a reader
        // sees available and total from the same reading.
        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
            liveEntry.available = mi.availMem;
            liveEntry.total = mi.totalMem;
        }
    }

    public void start() {
        updateMemoryUsage();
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

        MemoryUsageMeter memoryUsageMeter = liveEntry.makeClone();
        memoryUsageMeter.time = timestamp;
        memoryUsageMeters.add(memoryUsageMeter);
        // Appending and then dropping the oldest entry keeps the length fixed; on an empty list
        // removeFirst throws NoSuchElementException.
        memoryUsageMeters.removeFirst();

        // Refresh the live entry on a background thread, then mark it ready for the next update
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateMemoryUsage();
                synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
                    newEntryReady = true;
                }
            }
        }).start();
    }

    public void loadDefault() {
        memoryUsageMeters.clear();
        for (int i = 1; i <= MemoryUsageMeter.MAX_ENTRIES; i++) {
            MemoryUsageMeter memoryUsageMeter = new MemoryUsageMeter();
            // Placeholder times are spaced 50 apart and end at 0: with 3 entries, i = 1, 2, 3 give
            // -100, -50, 0.
            memoryUsageMeter.time = -(MemoryUsageMeter.MAX_ENTRIES - i)*50;
            memoryUsageMeters.add(memoryUsageMeter);
        }
    }

    public void updateFromString(String line) {
        MemoryUsageMeter memoryUsageMeter = new MemoryUsageMeter();
        memoryUsageMeter.updateFromString(line);
        memoryUsageMeters.add(memoryUsageMeter);
        memoryUsageMeters.removeFirst();
    }
}
