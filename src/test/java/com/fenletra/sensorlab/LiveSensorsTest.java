/*
 * Launches the typical phone and drives SensorService with single sensor events, checking how the
 * step counter and compass services take them. It then feeds a stream of readings, checks the
 * other services' newest stored values, and finally destroys the service. After that, no listener
 * may stay registered with the sensor manager and sensorsRunning must be false. host.service holds
 * the service the app started and is nulled once destroyed.
 */
package com.fenletra.sensorlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens' start-sensors broadcast starts SensorService, which feeds the services. */
@RunWith(RobolectricTestRunner.class)
public class LiveSensorsTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void sensorServiceFeedsTheServicesFromThePhonesSensors() throws Exception {
        host = AppHost.typical().launch();
        MyApplication app = host.app;
        assertNotNull("the app asked for SensorService", host.service);
        assertTrue(app.sensorsRunning);
        assertTrue(app.accelerometerService.supported && app.stepCounterService.supported && app.compassService.supported);
        assertFalse(app.temperatureService.supported || app.humidityService.supported);

        // The flag is set first so the effect of the next event shows: a new step count must clear
        // it.
        app.stepCounterService.latestEntrySaved = true;
        host.send(Sensor.TYPE_STEP_COUNTER, 4321);
        assertEquals(4321, app.stepCounterService.liveEntry.stepCount);
        assertFalse(app.stepCounterService.latestEntrySaved);

        // Lying flat with magnetic north straight ahead, then to the right (east).
        host.send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        host.send(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
        // The azimuth is stored in whole degrees and turns negative toward east, so 0 for north
        // and -90 for east.
        assertEquals(0, app.compassService.liveEntry.azimuth);
        host.send(Sensor.TYPE_MAGNETIC_FIELD, 30, 0, -40);
        assertEquals(-90, app.compassService.liveEntry.azimuth);

        host.feed(1.5);
        assertEquals(9.7f, app.accelerometerService.accelerometers.getLast().z, 0.001f);
        assertEquals(1013.25f, app.pressureMeterService.pressureMeters.getLast().hPa, 0.001f);
        assertTrue(app.gpsService.gpsMeters.size() > 0);
        assertEquals(81, app.batteryLevelService.batteryLevels.getLast().level);
        // Memory rows with time 0 are skipped; the first real one holds the phone's 4 GiB total, 4
        // << 30 bytes.
        assertEquals("the first memory reading is the phone's", 4L << 30,
                app.memoryUsageService.memoryUsageMeters.stream().filter(m -> m.time > 0).findFirst().get().total);

        host.service.destroy();
        host.service = null;
        // Destroying the service must unregister every sensor listener and clear the running flag.
        assertTrue(shadowOf(host.sensorManager).getListeners().isEmpty());
        assertFalse(app.sensorsRunning);
    }
}
