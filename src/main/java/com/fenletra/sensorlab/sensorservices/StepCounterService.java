/*
 * Records copies of a public live step-count entry that is written outside this class. Every
 * update, and every parsed line, adds an entry without removing one, so the list grows until
 * loadDefault empties it.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.StepCounter;

import java.util.LinkedList;

public class StepCounterService extends BaseSensorService {

    public final StepCounter liveEntry = new StepCounter();
    public final LinkedList<StepCounter> stepCounters = new LinkedList<>();

    public void start() {
        started = true;
    }

    @Override
    public void stop() {

    }

    public void update(long timestamp) {
        // Cloning keeps each stored count fixed after later changes to liveEntry.
        StepCounter stepCounter = liveEntry.makeClone();
        stepCounter.time = timestamp;
        stepCounters.add(stepCounter);
    }

    public void loadDefault() {
        stepCounters.clear();
    }

    public void updateFromString(String line) {
        StepCounter stepCounter = new StepCounter();
        stepCounter.updateFromString(line);
        stepCounters.add(stepCounter);
    }

    @Override
    protected int max_entries() {
        return 0;
    }
}
