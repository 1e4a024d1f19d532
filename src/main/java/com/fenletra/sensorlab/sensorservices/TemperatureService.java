/*
 * Stores time-stamped copies of a public live temperature entry that is updated elsewhere. update
 * and updateFromString only append, so the list grows with each call until loadDefault clears it.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.TemperatureMeter;

import java.util.LinkedList;

public class TemperatureService extends BaseSensorService {

    public final TemperatureMeter liveEntry = new TemperatureMeter();
    public final LinkedList<TemperatureMeter> temperatureMeters = new LinkedList<>();

    public void start() {
        started = true;
    }

    @Override
    public void stop() {

    }

    public void update(long timestamp) {
        // The copy separates each stored reading from later writes to liveEntry.
        TemperatureMeter temperatureMeter = liveEntry.makeClone();
        temperatureMeter.time = timestamp;
        temperatureMeters.add(temperatureMeter);
    }

    public void loadDefault() {
        temperatureMeters.clear();
    }

    public void updateFromString(String line) {
        TemperatureMeter temperatureMeter = new TemperatureMeter();
        temperatureMeter.updateFromString(line);
        temperatureMeters.add(temperatureMeter);
    }

    @Override
    protected int max_entries() {
        return 0;
    }
}
