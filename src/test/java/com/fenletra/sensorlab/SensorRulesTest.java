/*
 * Plain JUnit checks, with no Robolectric runner, of rules in the sensor classes: a recorded row
 * parses back to the same data string, playback seeks over padded rows, the compass average takes
 * the shorter turn, and signal levels and byte sizes are scaled.
 */
package com.fenletra.sensorlab;

import static org.junit.Assert.assertEquals;

import com.fenletra.sensorlab.helpers.Utilities;
import com.fenletra.sensorlab.sensors.BatteryLevel;
import com.fenletra.sensorlab.sensors.SignalStrength;
import com.fenletra.sensorlab.sensorservices.AccelerometerService;
import com.fenletra.sensorlab.sensorservices.CompassService;

import org.junit.Test;

/** The rules the screens and playback rest on. */
public class SensorRulesTest {
    @Test
    public void recordedBatteryAndSignalRowsReadBackWhole() {
        BatteryLevel recorded = new BatteryLevel();
        recorded.update(81, 3912, 28.7f, -120, -150, true);
        BatteryLevel played = new BatteryLevel();
        // A played row is the time, a comma, then what toDataString wrote, so time reads 1500 and
        // the rest round-trips unchanged.
        played.updateFromString("1500," + recorded.toDataString());
        assertEquals(1500, played.time);
        assertEquals(28.7f, played.temperature, 0f);
        assertEquals(recorded.toDataString(), played.toDataString());

        SignalStrength signal = new SignalStrength();
        signal.update(8, 3, "");
        SignalStrength playedSignal = new SignalStrength();
        playedSignal.updateFromString("1500," + signal.toDataString());
        assertEquals(signal.toDataString(), playedSignal.toDataString());
    }

    @Test
    public void playbackRowsFollowTheirPaddingAndTheLastOneEndsTheSeek() {
        AccelerometerService service = new AccelerometerService();
        service.loadPlaybackData("time,x,y,z\n50,1,2,3\n100,4,5,6\n");
        // With rows at 50 and 100, seeking to 0 gives index 99, a padding index before the first
        // row, whose data is -50; seeking to 60 gives 100, the first row; seeking to the last
        // row's time, 100, gives -1; index 102, past the rows, gives an empty string.
        assertEquals(99, service.playbackSeekIndex(0));
        assertEquals("-50", service.getPlaybackData(99));
        assertEquals(100, service.playbackSeekIndex(60));
        assertEquals("50,1,2,3", service.getPlaybackData(100));
        assertEquals(-1, service.playbackSeekIndex(100));
        assertEquals("", service.getPlaybackData(102));
    }

    @Test
    public void theCompassTurnsTheShortWayAcrossSouth() {
        CompassService compass = new CompassService();
        // The first angle moves toward the second by the given fraction along the shorter arc: 170
        // to -170 is 20 degrees across 180, so half is 180; -170 to 170 by a quarter, 5 degrees,
        // gives -175; -10 to 96 is 106 degrees, so half gives 43.
        assertEquals(180f, compass.get_avg_with_dampning(170, -170, 0.5f), 0.001f);
        assertEquals(-175f, compass.get_avg_with_dampning(-170, 170, 0.25f), 0.001f);
        assertEquals(20f, compass.get_avg_with_dampning(10, 30, 0.5f), 0.001f);
        assertEquals(43f, compass.get_avg_with_dampning(-10, 96, 0.5f), 0.001f);
        assertEquals(-43f, compass.get_avg_with_dampning(10, -96, 0.5f), 0.001f);
    }

    @Test
    public void theSummaryLineScalesItsFigures() {
        SignalStrength signal = new SignalStrength();
        signal.update(8, -1, "gsm");
        assertEquals(2, signal.getCalculatedLevel());
        signal.update(8, 3, "gsm");
        assertEquals(3, signal.getCalculatedLevel());
        // Each unit is 1024 of the one below: 1536 bytes is 1.5 Kb, 2560 << 20 is 2560 Mb or 2.5
        // Gb, and 512, under 1024, stays in bytes.
        assertEquals("1.5 Kb", Utilities.bytesToHuman(1536));
        assertEquals("2.5 Gb", Utilities.bytesToHuman(2560L << 20));
        assertEquals("512 byte", Utilities.bytesToHuman(512));
    }
}
