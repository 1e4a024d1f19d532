/*
 * Keeps a fixed-length history of accelerometer readings. loadDefault seeds
 * Accelerometer.MAX_ENTRIES placeholder entries, and each update or updateFromString appends one
 * entry and then drops the oldest. update stamps the object that makeClone returns from liveEntry
 * with the caller's time.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.Accelerometer;

import java.util.LinkedList;

public class AccelerometerService extends BaseSensorService {
    public final Accelerometer liveEntry = new Accelerometer();
    public final LinkedList<Accelerometer> accelerometers = new LinkedList<>();

    public void start() {
        this.started = true;
    }

    @Override
    public void stop() {
    }

    public void update(long time) {
        Accelerometer e = liveEntry.makeClone();
        e.time = time;
        accelerometers.add(e);
        // Dropping the head keeps the length that loadDefault set. On an empty list the new entry
        // is itself removed, so the list stays empty.
        accelerometers.removeFirst();
    }

    public void updateFromString(String data) {
        Accelerometer a = new Accelerometer();
        a.updateFromString(data);
        accelerometers.add(a);
        accelerometers.removeFirst();
    }

    public void loadDefault() {
        accelerometers.clear();
        for (int i = 1; i <= Accelerometer.MAX_ENTRIES; i++) {
            Accelerometer acc = new Accelerometer();
            // Times step back by 50 from 0: the entry with i equal to MAX_ENTRIES gets 0, and the
            // one before it gets -50.
            acc.time = (-1 * (Accelerometer.MAX_ENTRIES - i)) * 50;
            accelerometers.add(acc);
        }
    }
}
