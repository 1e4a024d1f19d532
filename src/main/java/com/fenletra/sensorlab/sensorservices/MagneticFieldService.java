/*
 * Keeps a fixed-length history of magnetic field readings. loadDefault seeds
 * MagneticField.MAX_ENTRIES placeholders, and each update, which clones liveEntry at the given
 * time, or updateFromString appends one entry and removes the oldest.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.MagneticField;

import java.util.LinkedList;

public class MagneticFieldService extends BaseSensorService {
    public final MagneticField liveEntry = new MagneticField();
    public final LinkedList<MagneticField> magneticFields = new LinkedList<>();

    public void start() {
        this.started = true;
    }

    @Override
    public void stop() {
    }

    public void update(long time) {
        MagneticField e = liveEntry.makeClone();
        e.time = time;
        magneticFields.add(e);
        // Removing the head after each add holds the length set by loadDefault; without seeding,
        // the list stays empty because the added entry is itself removed.
        magneticFields.removeFirst();
    }

    public void updateFromString(String data) {
        MagneticField a = new MagneticField();
        a.updateFromString(data);
        magneticFields.add(a);
        magneticFields.removeFirst();
    }

    public void loadDefault() {
        magneticFields.clear();
        for (int i = 1; i <= MagneticField.MAX_ENTRIES; i++) {
            MagneticField magnetic = new MagneticField();
            magnetic.time = (-1 * (MagneticField.MAX_ENTRIES - i)) * 50;
            magneticFields.add(magnetic);
        }
    }
}
