/*
 * Launches the app on a hosted phone, feeds it readings for three seconds and checks each
 * dashboard tile against values worked out from the fed data. The first test uses
 * AppHost.typical() and reads the newest chart points, text views and view rotations. The second
 * builds a phone with only some sensor types and checks that tiles for the others show the
 * not-supported message or N/A. Every test must assign host, because tearDown calls close on it
 * without a null check.
 */
package com.fenletra.sensorlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The dashboard's tiles refresh from live data. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Reads the y value of the newest entry in the given data set, at index count minus one, so it
     * assumes the set holds at least one entry.
     */
    private static float last(LineChart chart, int set) {
        ILineDataSet dataSet = chart.getData().getDataSetByIndex(set);
        return dataSet.getEntryForIndex(dataSet.getEntryCount() - 1).getY();
    }

    @Test
    public void tilesShowTheFedReadings() throws Exception {
        host = AppHost.typical().launch();
        // Three seconds of fed readings give every tile time to draw points and let the network
        // chart reach its 99-point window.
        host.feed(3);

        // Data set 2 is the z axis, so the accelerometer tile's newest point should equal the fed
        // z of 9.7.
        assertEquals(9.7f, last(host.chart("chartmain"), 2), 0.001f);
        assertEquals(21.5f, last(host.chart("chartMagnet"), 0), 0.001f);
        // The light tile plots lux on a log scale, so a fed 320 lux is expected as log10(320),
        // about 2.505.
        assertEquals(Math.log10(320), last(host.chart("chartLightMeter"), 0), 0.001f);
        assertEquals(0.05f, last(host.chart("chartGyroscope"), 0), 0.001f);
        assertEquals(5f, last(host.chart("chartProximity"), 0), 0.001f);
        // The microphone's level in dB, drawn as +-(dB - 20).
        assertEquals(20 * Math.log10(ShadowMicrophone.maxAmplitude) - 20, last(host.chart("chartSound"), 0), 0.001);
        assertEquals(99, host.chart("chartNetwork").getData().getDataSetByIndex(0).getEntryCount());
        // The bytes received between two reads of the counters, a second apart: some steps' worth.
        float received = last(host.chart("chartNetwork"), 0);
        // The modulo requires a whole multiple of the bytes added per step; if RECEIVED_PER_STEP
        // were 1000, 3000 would pass and 2500 would fail.
        assertTrue(received + " bytes", received > 0 && received % AppHost.RECEIVED_PER_STEP == 0);
        assertTrue(host.chart("chartStepCounter").getData().getDataSetByIndex(0).getEntryCount() > 0);
        // parseInt throws on "N/A", so this also shows the step sensor was present and reported.
        assertTrue(Integer.parseInt(host.text("textViewStepCounter")) >= 0);

        assertEquals("1013.25hPa", host.text("textViewPressure"));
        // The needle turns 90 degrees per 33 hPa away from 1015, negated: 1013.25 gives 1.75 × 90
        // / 33 × -1, about -4.77 degrees.
        assertEquals((1015f - 1013.25f) * 90f / 33f * -1f, host.view("imageViewBarometerPoint").getRotation(), 0.01f);

        float[] rotation = new float[9];
        float[] orientation = new float[3];
        // The expected heading is recomputed with the platform's SensorManager from the same fed
        // gravity and field vectors, passing null for the inclination matrix; element 0 of the
        // orientation is the azimuth in radians.
        SensorManager.getRotationMatrix(rotation, null, new float[]{0.4f, 0.2f, 9.7f}, new float[]{21.5f, 5f, -42f});
        SensorManager.getOrientation(rotation, orientation);
        int degrees = Integer.parseInt(host.text("textViewCompass").replace("°", ""));
        // The shown whole degrees may differ from the exact azimuth by up to three.
        assertEquals(Math.toDegrees(orientation[0]), degrees, 3);
        // The compass image is rotated by minus the shown heading, so the dial turns against the
        // phone.
        assertEquals(-degrees, host.view("imageViewCompass").getRotation(), 0.01f);

        assertEquals("Speed: 5km/h\nAccuracy: 8m\nAltitude: 120m\nSatellites: 2", host.text("textViewGps"));
        GoogleMap map = host.map();
        // The circle sits exactly on the newest stored fix; the next two lines compare it to the
        // host's constants with looser tolerance.
        assertEquals(host.app.gpsService.gpsMeters.getLast().lat, map.getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals(AppHost.LATITUDE, map.getCircles().get(0).getCenter().latitude, 0.001);
        assertEquals(AppHost.LONGITUDE, map.getCircles().get(0).getCenter().longitude, 0.0001);
        assertEquals(38, map.getCircles().get(0).getRadius(), 0.001);
        assertTrue(map.getMarkers().get(0).isVisible());
        // At least two points mean the track joined two or more fixes.
        assertTrue(map.getPolylines().get(0).getPoints().size() >= 2);

        // The typical phone has no temperature or humidity sensor, so both read N/A.
        assertEquals("Memory Usage: 2.5 Gb Signal: 75% Battery: 81%(28.7°C) Temp: N/A Humidity: N/A",
                host.text("textViewAdditional"));
        Date clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(host.text("textViewAdditionalTime"));
        // The clock text is parsed and may differ from now by at most two seconds.
        assertEquals(System.currentTimeMillis(), clock.getTime(), 2000);
        assertEquals("", host.text("textViewAccelerometerUnsupported"));
    }

    @Test
    public void aSensorThePhoneLacksShowsNotSupported() throws Exception {
        // Gyroscope, light, pressure and step sensors are left out, and no permission is granted.
        host = new AppHost().phone(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY,
                Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY).launch();
        host.feed(3);

        String notSupported = host.app.getString(R.string.notSupportedMessage);
        assertEquals(notSupported, host.text("textViewGyroscopeUnsupported"));
        assertEquals(notSupported, host.text("textViewLightMeterUnsupported"));
        // The microphone permission was not given.
        assertEquals(notSupported, host.text("textViewSoundMeterUnsupported"));
        assertEquals("", host.text("textViewAccelerometerUnsupported"));
        assertEquals("", host.text("textViewProximityMeterUnsupported"));
        // A missing pressure or step sensor shows N/A rather than the not-supported message.
        assertEquals("N/A", host.text("textViewPressure"));
        assertEquals("N/A", host.text("textViewStepCounter"));
        // With temperature and humidity sensors present, the line ends with their fed values
        // instead of N/A.
        assertTrue(host.text("textViewAdditional"), host.text("textViewAdditional").endsWith("Temp: 21.5°C Humidity: 48.0%"));
    }
}
