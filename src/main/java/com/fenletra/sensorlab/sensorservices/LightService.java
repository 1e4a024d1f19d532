/*
 * Keeps a fixed-length history of light readings. loadDefault fills LightMeter.MAX_ENTRIES
 * placeholders, and each later update or updateFromString appends one entry and drops the head,
 * keeping that length.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.LightMeter;

import java.util.LinkedList;

public class LightService extends BaseSensorService {
    public final LightMeter liveEntry = new LightMeter();
    public final LinkedList<LightMeter> lightMeters = new LinkedList<>();

    public void start() {
        this.started = true;
    }

    @Override
    public void stop() {
    }

    public void update(long time) {
        LightMeter e = liveEntry.makeClone();
        e.time = time;
        lightMeters.add(e);
        lightMeters.removeFirst();
    }

    public void updateFromString(String data) {
        LightMeter a = new LightMeter();
        a.updateFromString(data);
        lightMeters.add(a);
        lightMeters.removeFirst();
    }

    public void loadDefault() {
        lightMeters.clear();
        for (int i = 1; i <= LightMeter.MAX_ENTRIES; i++) {
            LightMeter lightMeter = new LightMeter();
            // Placeholder times run from -(MAX_ENTRIES - 1) * 50 up to 0 in steps of 50.
            lightMeter.time = (-1 * (LightMeter.MAX_ENTRIES - i)) * 50;
            lightMeters.add(lightMeter);
        }
    }
}
