/*
 * Keeps a fixed-length pressure history fed from a public live entry that other code writes. Each
 * update stores a copy of that entry, stamped with the given time, and drops the oldest entry.
 * loadDefault must fill the list first.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.PressureMeter;

import java.util.LinkedList;

public class PressureMeterService extends BaseSensorService {

    public final PressureMeter liveEntry = new PressureMeter();
    public final LinkedList<PressureMeter> pressureMeters = new LinkedList<>();

    public void start() {
        started = true;
    }

    @Override
    public void stop() {

    }

    public void update(long timestamp) {
        // The clone keeps each stored entry separate from later writes to liveEntry.
        PressureMeter pressureMeter = liveEntry.makeClone();
        pressureMeter.time = timestamp;
        pressureMeters.add(pressureMeter);
        pressureMeters.removeFirst();
    }

    public void loadDefault() {
        pressureMeters.clear();
        for (int i = 1; i <= PressureMeter.MAX_ENTRIES; i++) {
            PressureMeter pressureMeter = new PressureMeter();
            // Placeholder times run in steps of 50 up to 0: with 3 entries, -100, -50, 0.
            pressureMeter.time = -(PressureMeter.MAX_ENTRIES - i)*50;
            pressureMeters.add(pressureMeter);
        }
    }

    public void updateFromString(String line) {
        PressureMeter pressureMeter = new PressureMeter();
        pressureMeter.updateFromString(line);
        pressureMeters.add(pressureMeter);
        pressureMeters.removeFirst();
    }

    @Override
    protected int max_entries() {
        return 0;
    }
}
