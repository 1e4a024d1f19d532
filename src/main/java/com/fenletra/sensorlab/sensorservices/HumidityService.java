/*
 * Records humidity readings in an unbounded list. update appends the makeClone result of liveEntry
 * stamped with the given time, updateFromString appends a parsed entry, and only loadDefault
 * empties the list.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.HumidityMeter;

import java.util.LinkedList;

public class HumidityService extends BaseSensorService {
    public final HumidityMeter liveEntry = new HumidityMeter();
    public final LinkedList<HumidityMeter> humidityMeters = new LinkedList<>();

    public void start() {
        this.started = true;
    }

    @Override
    public void stop() {
    }

    /**
     * Zero padding rows, so loadPlaybackData keeps only the recorded lines.
     */
    protected int max_entries() {
        return 0;
    }

    public void update(long time) {
        HumidityMeter e = liveEntry.makeClone();
        e.time = time;
        humidityMeters.add(e);
    }

    public void updateFromString(String data) {
        HumidityMeter a = new HumidityMeter();
        a.updateFromString(data);
        humidityMeters.add(a);
    }

    public void loadDefault() {
        humidityMeters.clear();
    }
}
