package com.fenletra.sensorlab;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone's microphone: a recorder's loudest sample is the level that AppHost sets. Robolectric's
 * own MediaRecorder shadow does not give one.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    /** What the microphone hears now, as the recorder's maximum amplitude. */
    static volatile int maxAmplitude;

    /**
     * The platform's recorder gives the maximum since the last call. This one returns the set
     * level on every call, until AppHost changes it.
     */
    @Implementation
    protected int getMaxAmplitude() {
        return maxAmplitude;
    }
}
