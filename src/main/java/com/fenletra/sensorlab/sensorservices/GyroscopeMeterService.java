/*
 * Keeps a fixed-length history of gyroscope readings. loadDefault seeds GyroscopeMeter.MAX_ENTRIES
 * placeholders, and from then on update, which records the makeClone result of liveEntry at the
 * given time, and updateFromString each append one entry and drop the oldest.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.GyroscopeMeter;

import java.util.LinkedList;

public class GyroscopeMeterService extends BaseSensorService {
    public final GyroscopeMeter liveEntry = new GyroscopeMeter();
    public final LinkedList<GyroscopeMeter> gyroscopeMeters = new LinkedList<>();

    public void start() {
        this.started = true;
    }

    @Override
    public void stop() {
    }

    public void update(long time) {
        GyroscopeMeter e = liveEntry.makeClone();
        e.time = time;
        gyroscopeMeters.add(e);
        gyroscopeMeters.removeFirst();
    }

    public void updateFromString(String data) {
        GyroscopeMeter a = new GyroscopeMeter();
        a.updateFromString(data);
        gyroscopeMeters.add(a);
        gyroscopeMeters.removeFirst();
    }

    public void loadDefault() {
        gyroscopeMeters.clear();
        for (int i = 1; i <= GyroscopeMeter.MAX_ENTRIES; i++) {
            GyroscopeMeter g = new GyroscopeMeter();
            // The newest placeholder has time 0, and each earlier one is 50 lower, so the history
            // looks like it already spans the recent past.
            g.time = (-1 * (GyroscopeMeter.MAX_ENTRIES - i)) * 50;
            gyroscopeMeters.add(g);
        }
    }
}
