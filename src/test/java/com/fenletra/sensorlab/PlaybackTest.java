/*
 * Covers recording and playback end to end, and the seek logic on a hand-made recording. The first
 * test records three seconds, then sets the live pressure to 990 so live and recorded values
 * differ. It plays the recording from the Recordings list and checks the shown pressure, clock and
 * charts, then pause, resume, stop, and playback running to its end. The second writes a zip with
 * an info file and two CSV streams, loads it and seeks to offsets. It checks that each stream gets
 * its rows up to the offset, a missing stream stays empty, and seeking past the end stops
 * playback.
 */
package com.fenletra.sensorlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A recording plays back at its recorded times; pause, resume, stop and its end. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private AppHost host;

    @After
    public void tearDown() {
        // host stays null in the seek test, which works on the application directly.
        if (host != null) {
            host.close();
        }
    }

    /**
     * Plays the first recording in the list; the app must return to the dashboard with playback
     * on.
     */
    private void play() throws Exception {
        host.menu("Recordings");
        host.row(0);
        assertEquals(FullscreenActivity.class, host.top().getClass());
        assertTrue(host.app.playback.playback);
    }

    /**
     * Compares the exact text, with two decimals and the unit, for example "990.00hPa".
     */
    private boolean shows(String pressure) {
        return host.text("textViewPressure").equals(pressure);
    }

    @Test
    public void aRecordingPlaysBackThenLiveDataReturns() throws Exception {
        host = AppHost.typical().launch();
        host.menu("Record");
        host.feed(3);
        host.menu("Stop recording");
        host.pressure = 990f;
        // Seeing the live 990 shows that recording has stopped and live data flows before playback
        // starts.
        assertTrue(host.feedUntil(() -> shows("990.00hPa"), 3));

        play();
        // Within 2.5 seconds the recorded 1013.25 must replace the live 990.
        assertTrue("the recorded pressure shows", host.feedUntil(() -> shows("1013.25hPa"), 2.5));
        assertTrue(host.text("textViewAdditional"), host.text("textViewAdditional").contains("Battery: 81%(28.7°C)"));
        long offset = host.app.playback.getPlaybackCurrentTime();
        // The clock shows the recording's time, on the 24-hour clock.
        Date shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(host.text("textViewAdditionalTime"));
        // The clock equals the recording's start timestamp plus the current playback offset,
        // within two seconds.
        assertEquals(host.app.playback.getPlaybackStartTimestamp() + offset, shown.getTime(), 2000);
        // The whole window was drawn again from the recording: no point lies after the offset.
        ILineDataSet x = host.chart("chartmain").getData().getDataSetByIndex(0);
        assertEquals(100, x.getEntryCount());
        assertTrue(x.getEntryForIndex(99).getX() <= offset);
        // During playback the menu offers Pause and Stop playback in place of Record.
        assertEquals(Arrays.asList("Recordings", "Pause", "Stop playback", "Go Pro"), host.menu());

        host.menu("Pause");
        long paused = host.app.playback.getPlaybackCurrentTime();
        host.feed(0.5);
        // While paused, the offset must not move over half a second of feeding.
        assertEquals(paused, host.app.playback.getPlaybackCurrentTime());
        host.menu("Resume");
        host.feed(0.3);
        assertTrue(host.app.playback.getPlaybackCurrentTime() > paused);

        host.menu("Stop playback");
        assertFalse(host.app.playback.playback);
        assertTrue("live data shows again", host.feedUntil(() -> shows("990.00hPa"), 3));

        play();
        // The recording is about three seconds long, so six fed seconds leave room for playback to
        // reach its end.
        assertTrue("the recording's end ends playback", host.feedUntil(() -> !host.app.playback.playback, 6));
        assertTrue(host.feedUntil(() -> shows("990.00hPa"), 3));
        assertTrue(host.menu().contains("Record"));
    }

    @Test
    public void seekFeedsEachStreamItsRowsUpToTheOffset() throws Exception {
        MyApplication app = (MyApplication) org.robolectric.RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "recording.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("_info.json"));
            // Start and end are 1500 ms apart, so offsets run from 0 to 1500.
            zip.write("{\"version\":\"1.0\",\"start\":1700000000000,\"end\":1700000001500}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("pressure.csv"));
            // Pressure rows lie at 100, 600 and 1100 ms into the recording.
            zip.write("time,hPa\n100,1001.0\n600,1002.0\n1100,1003.0\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("batterylevel.csv"));
            // One battery row at 200 ms; the asserts below read its fields after the level as
            // voltage 3800 and temperature 31.5.
            zip.write("time,level\n200,55,3800,31.5,-120,-150,1\n".getBytes(StandardCharsets.UTF_8));
        }
        // A GPS fix stored before loading shows that loading resets the services.
        app.gpsService.updateFromString("5,1.0,2.0,3,4.0,5.0,6,7");

        app.playback.loadFromFile(file);
        assertTrue(app.playback.playback);
        assertEquals("the services start again from their defaults", 0, app.gpsService.gpsMeters.size());
        assertEquals(1700000000000L, app.playback.getPlaybackStartTimestamp());

        assertTrue("the first seek redraws the whole window", app.playback.seekToTime(0));
        assertEquals(1001f, app.pressureMeterService.pressureMeters.getLast().hPa, 0f);
        // Seeking to 700 passes the rows at 100 and 600, so the newest is 1002; false means no
        // full redraw, and the store still holds its 100-entry window.
        assertFalse(app.playback.seekToTime(700));
        assertEquals(1002f, app.pressureMeterService.pressureMeters.getLast().hPa, 0f);
        assertEquals(100, app.pressureMeterService.pressureMeters.size());
        assertEquals("a stream the zip lacks is left out", 0, app.gpsService.gpsMeters.size());
        assertEquals(31.5f, app.batteryLevelService.batteryLevels.getLast().temperature, 0f);
        assertEquals(3800, app.batteryLevelService.batteryLevels.getLast().voltage);
        // Seeking to 1200 passes the row at 1100.
        assertFalse(app.playback.seekToTime(1200));
        assertEquals(1003f, app.pressureMeterService.pressureMeters.getLast().hPa, 0f);

        // 1600 lies past the 1500 end: playback stops, true asks for a redraw, and the newest
        // pressure is the reset 0 until live data comes.
        assertTrue("the end redraws with live data", app.playback.seekToTime(1600));
        assertFalse(app.playback.playback);
        assertEquals(0f, app.pressureMeterService.pressureMeters.getLast().hPa, 0f);
        // Once playback has ended, a further seek returns false.
        assertFalse(app.playback.seekToTime(1700));
    }
}
