/*
 * Launches a phone with only an accelerometer and no permissions, and checks that the first screen
 * asked for the microphone and location. Until then, sound and GPS stay unsupported and no fix is
 * stored. The test then grants the permissions on the host and replays the result to the top
 * activity with the recorded request code. After that, sound must be supported at once and a fix
 * must arrive within three fed seconds.
 */
package com.fenletra.sensorlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Sensor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The screens ask for the microphone and location; once allowed, sound and GPS start working. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void allowingThePermissionsStartsSoundAndGps() throws Exception {
        host = new AppHost().phone(Sensor.TYPE_ACCELEROMETER).launch();
        String[] asked = shadowOf(host.top()).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION)));
        host.feed(1.5);
        assertFalse(host.app.soundMeterService.supported);
        assertFalse(host.app.gpsService.supported);
        assertEquals("no fix reaches the app without the permission", 0, host.app.gpsService.gpsMeters.size());

        // The permissions are granted on the host as well as reported in the result, so a check of
        // the granted state agrees with the callback.
        host.grant(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The request code comes from the recorded request so the activity can match the result to
        // what it asked.
        host.top().onRequestPermissionsResult(shadowOf(host.top()).getLastRequestedPermission().requestCode, asked, granted);
        host.settle();
        assertTrue(host.app.soundMeterService.supported);
        assertTrue(host.feedUntil(() -> host.app.gpsService.gpsMeters.size() > 0, 3));
    }
}
