/*
 * Opens each dashboard tile's screen in turn from one launched app, checks that the screen holds
 * the newest fed sample, and returns with up or back in alternation. open taps a tile, checks the
 * top activity's class, feeds 1.5 seconds and checks the action bar title. last reads a chart's
 * newest y value and fails with a message if the chart is empty. The second test stops the
 * sensors, appends one sample by hand and asks the screen to load history without a full redraw,
 * checking that drawn entries are kept and only the new one is added.
 */
package com.fenletra.sensorlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on each dashboard tile opens its screen, which plots its sensor; up and back return. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /** The newest value of the screen's chart's data set. */
    private float last(String chart, int set) {
        ILineDataSet dataSet = host.chart(chart).getData().getDataSetByIndex(set);
        assertTrue(chart + " has points", dataSet.getEntryCount() > 0);
        return dataSet.getEntryForIndex(dataSet.getEntryCount() - 1).getY();
    }

    /**
     * The cast to SensorActivity requires every screen opened through here to extend it; the class
     * check runs first so a wrong screen fails before the feed.
     */
    private void open(String tile, Class<?> screen, String title) throws Exception {
        host.tap(tile);
        assertEquals(screen, host.top().getClass());
        host.feed(1.5);
        assertEquals(title, ((SensorActivity) host.top()).getSupportActionBar().getTitle());
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        host = AppHost.typical().launch();
        host.feed(1);

        // Data set 2 of the accelerometer chart is z, expected at the fed 9.7.
        open("chartmain", AccelerometerActivity.class, "Accelerometer");
        assertEquals(9.7f, last("chart", 2), 0.001f);
        host.up();
        open("chartSound", SoundMeterActivity.class, "Sound Meter");
        // Unlike the dashboard tile, the sound screen plots the raw dB value, without 20
        // subtracted.
        assertEquals(20 * Math.log10(ShadowMicrophone.maxAmplitude), last("chart", 0), 0.001);
        host.back();
        open("chartMagnet", MagneticFieldActivity.class, "Magnetic Field");
        // The magnetic screen's z set should hold the fed -42.
        assertEquals(-42f, last("chart", 2), 0.001f);
        host.up();
        open("chartLightMeter", LightMeterActivity.class, "Light Meter");
        assertEquals(Math.log10(320), last("chart", 0), 0.001f);
        // The label carries the raw lux, while the points are its log10.
        assertEquals("Lux: 320", host.chart("chart").getData().getDataSetByIndex(0).getLabel());
        host.back();
        open("chartGyroscope", GyroscopeActivity.class, "Gyroscope");
        // Data set 1 is the gyroscope's y axis, expected at the fed -0.02.
        assertEquals(-0.02f, last("chart", 1), 0.001f);
        host.up();
        open("chartProximity", ProximityActivity.class, "Proximity Meter");
        assertEquals(5f, last("chart", 0), 0.001f);
        host.back();
        open("imageViewBarometer", BarometerActivity.class, "Barometer");
        assertEquals(1013.25f, last("chartBarometerFull", 0), 0.001f);
        assertEquals("1013.25hPa", host.text("textViewBarometerFull"));
        host.back();
        open("imageViewCompass", CompassActivity.class, "Compass");
        // The full compass text is the service's low-pass azimuth with a degree sign, while the
        // chart plots the last stored azimuth.
        assertEquals(host.text("textViewCompassFull"), host.app.compassService.lowPassAzimuth + "°");
        assertEquals(host.app.compassService.compassMeters.getLast().azimuth, last("chartCompassFull", 0), 0.001f);
        host.up();
        open("chartCpu", CpuActivity.class, "CPU");
        // Percentages from top: a line it could not read gives -1 for each of the four.
        assertTrue(last("chartCpu", 0) >= 0);
        host.back();
        open("chartNetwork", NetworkActivity.class, "Network Usage");
        // The network screen shares the dashboard's 99-point window.
        assertEquals(99, host.chart("chartNetwork").getData().getDataSetByIndex(0).getEntryCount());
        host.up();
        open("chartStepCounter", StepCounterActivity.class, "Step Counter");
        assertTrue(last("chartStepCounter", 0) >= 0);
        host.back();
        open("map", MapActivity.class, "Map");
        assertEquals("Speed: 5km/h\nAccuracy: 8m\nAltitude: 120m\nSatellites: 2", host.text("textViewGps"));
        assertEquals(host.app.gpsService.gpsMeters.getLast().lat, host.map().getMarkers().get(0).getPosition().latitude, 1e-9);
        host.up();
        // Ending on up returns to the dashboard, and a stack of size one shows no screen was left
        // open along the way.
        assertEquals(FullscreenActivity.class, host.top().getClass());
        assertEquals(1, host.stack.size());
    }

    @Test
    public void aScreenAddsOnlyTheSampleItHasNotDrawn() throws Exception {
        host = AppHost.typical().launch();
        open("chartProximity", ProximityActivity.class, "Proximity Meter");
        // Stopping the sensors and settling after 100 ms fixes the newest drawn entry before the
        // hand-made sample is added.
        host.app.stopSensors();
        Thread.sleep(100);
        host.settle();
        ILineDataSet dataSet = host.chart("chart").getData().getDataSetByIndex(0);
        Entry newest = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);

        // 50 ms after the last stored sample gives a sample newer than anything drawn.
        long time = host.app.proximityMeterService.proximityMeters.getLast().time + 50;
        host.app.proximityMeterService.update(time);
        ((ProximityActivity) host.top()).loadHistoricData(false);
        assertSame("the drawn points stay", newest, dataSet.getEntryForIndex(dataSet.getEntryCount() - 2));
        assertEquals(time, dataSet.getEntryForIndex(dataSet.getEntryCount() - 1).getX(), 0f);
    }
}
