/*
 * Keeps a fixed-length proximity history fed from a public live entry that is written outside this
 * class. update and updateFromString each append one entry and drop the oldest, so the list has to
 * be filled by loadDefault first.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.ProximityMeter;

import java.util.LinkedList;

public class ProximityMeterService extends BaseSensorService {

    public final ProximityMeter liveEntry = new ProximityMeter();
    public final LinkedList<ProximityMeter> proximityMeters = new LinkedList<>();

    public void start() {
        started = true;
    }

    @Override
    public void stop() {

    }

    public void update(long timestamp) {
        // Copying the live entry means later writes to it leave stored entries unchanged.
        ProximityMeter proximityMeter = liveEntry.makeClone();
        proximityMeter.time = timestamp;
        proximityMeters.add(proximityMeter);
        proximityMeters.removeFirst();
    }

    public void loadDefault() {
        proximityMeters.clear();
        for (int i = 1; i <= ProximityMeter.MAX_ENTRIES; i++) {
            ProximityMeter proximityMeter = new ProximityMeter();
            // The placeholders end at time 0 and are 50 apart: with 3 entries, -100, -50, 0.
            proximityMeter.time = -(ProximityMeter.MAX_ENTRIES - i)*50;
            proximityMeters.add(proximityMeter);
        }
    }

    public void updateFromString(String line) {
        ProximityMeter proximityMeter = new ProximityMeter();
        proximityMeter.updateFromString(line);
        proximityMeters.add(proximityMeter);
        proximityMeters.removeFirst();
    }
}
