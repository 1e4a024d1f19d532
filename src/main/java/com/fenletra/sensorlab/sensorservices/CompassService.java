/*
 * Keeps a fixed-length compass history: each new entry is appended and the oldest is dropped. Also
 * provides angle helpers that work in degrees within -180..180. getdiff gives the signed
 * difference across the ±180 seam, and normalized_angle wraps a result back into that range.
 */
package com.fenletra.sensorlab.sensorservices;

import com.fenletra.sensorlab.sensors.CompassMeter;

import java.util.LinkedList;

public class CompassService extends BaseSensorService {
    public final CompassMeter liveEntry = new CompassMeter();
    public final LinkedList<CompassMeter> compassMeters = new LinkedList<>();
    public int lowPassAzimuth = 0;

    public void start() {
        this.started = true;
    }

    @Override
    public void stop() {
    }

    /**
     * Moves avg toward new_angle by treshold times their wrapped difference; avg 170, new -170 and
     * treshold 0.8 give 170 + 16 = 186, which wraps to -174.
     */
    public float get_avg_with_dampning(float avg, float new_angle, float treshold) {
        // normalize
        float diff = getdiff(avg, new_angle) * treshold;

        float ret_angle = avg + diff;
        ret_angle = normalized_angle(ret_angle);

        return ret_angle;
    }

    public void update(long time) {
        CompassMeter e = liveEntry.makeClone();
        e.time = time;
        compassMeters.add(e);
        compassMeters.removeFirst();
    }

    public void updateFromString(String data) {
        CompassMeter a = new CompassMeter();
        a.updateFromString(data);
        compassMeters.add(a);
        compassMeters.removeFirst();
    }

    public void loadDefault() {
        compassMeters.clear();
        for (int i = 1; i <= CompassMeter.MAX_ENTRIES; i++) {
            CompassMeter compassMeter = new CompassMeter();
            compassMeter.time = (-1 * (CompassMeter.MAX_ENTRIES - i)) * 50;
            compassMeters.add(compassMeter);
        }
    }

    /**
     * Angles of opposite sign can straddle the seam: with a at -170 and b at 170, b - a is 340, so
     * a becomes 190 and the result is -20. With a at -10 and b at 20, the result stays 30.
     */
    public float getdiff(float a, float b) {
        if (a * b >= 0)
            return b - a;
        else {
            if (b - a > 180)
                a += 360;
            else if (a - b > 180)
                b += 360;
            else
                a *= 1;    // do nothing

            return b - a;
        }
    }

    /**
     * Applies a single shift of 360, so inputs must lie within -540..540.
     */
    public float normalized_angle(float a) {
        if (a > 180) return a - 360;
        if (a < -180) return a + 360;
        return a;
    }
}
