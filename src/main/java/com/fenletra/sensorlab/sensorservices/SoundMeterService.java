/*
 * Measures microphone loudness with MediaRecorder and keeps a fixed-length history of SoundMeter
 * entries in decibels. start checks the RECORD_AUDIO permission and then configures, prepares and
 * starts the recorder. If any of these steps fails, the service is marked unsupported. Each update
 * reads the peak amplitude, converts it to dB, appends the result and drops the oldest entry. stop
 * stops and releases the recorder.
 */
package com.fenletra.sensorlab.sensorservices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.fenletra.sensorlab.sensors.SoundMeter;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class SoundMeterService extends BaseSensorService {

    private final Context context;
    private MediaRecorder mRecorder;
    /**
     * Last usable amplitude; it starts at 100, so readings taken before any valid sample come out
     * as 20 * log10(100) = 40 dB.
     */
    private double lastMax = 100;

    public final LinkedList<SoundMeter> soundMeters = new LinkedList<>();
    private File audioFile;

    public SoundMeterService(final Context context) {
        this.context = context;
    }

    public void start() {
        // The recorder is created before the permission check, so stop finds a non-null recorder
        // to release even when permission was refused.
        mRecorder = new MediaRecorder();

        int permissionCheck = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            supported = false;
            return;
        } else {
            supported = true;
        }

        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Audio goes to a file in the public DCIM directory; only the peak amplitude is used by
        // this class.
        audioFile=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "audio_test4.3gp");
        mRecorder.setOutputFile(audioFile.getAbsolutePath());

        try {
            // A recorder that fails to prepare or start records nothing, so the service is then
            // marked unsupported and started stays unchanged, as without RECORD_AUDIO.
            mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            supported = false;
            return;
        }

        try {
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            supported = false;
            return;
        }

        started = true;
    }

    private double getAmplitudeDb() {
        // An amplitude of 1000 gives 20 * 3 = 60 dB; since getAmplitude never returns a value of 2
        // or less, the result stays above about 6 dB and never reaches log10(0).
        return 20.0 * Math.log10(getAmplitude());
    }

    private double getAmplitude() {
        if (mRecorder != null) {
            try {
                double amplitude = mRecorder.getMaxAmplitude();
                // getMaxAmplitude reports the peak since the previous call; values of 2 or less
                // are ignored, and the previous peak is repeated instead.
                if (amplitude > 2.0) lastMax = amplitude;
                return lastMax;
            }
            catch (IllegalStateException e) {
                // An unprepared or released recorder repeats the last usable amplitude.
                return lastMax;
            }
        }
        else
            return lastMax;
    }

    @Override
    public void stop() {

        if (mRecorder != null) {
            try {
                // A recorder that was never started throws here; the exception is printed, and
                // release still runs.
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
        }
    }

    public void update(long timestamp) {
        SoundMeter soundMeter = new SoundMeter();
        soundMeter.time = timestamp;
        soundMeter.update(getAmplitudeDb());
        soundMeters.add(soundMeter);
        // The history keeps the length set by loadDefault; on an empty list removeFirst throws
        // NoSuchElementException.
        soundMeters.removeFirst();

    }

    public void loadDefault() {
        soundMeters.clear();
        for (int i = 1; i <= SoundMeter.MAX_ENTRIES; i++) {
            SoundMeter soundMeter = new SoundMeter();
            // Placeholder times step by 50 and end at 0: with 3 entries, -100, -50, 0.
            soundMeter.time = -(SoundMeter.MAX_ENTRIES - i)*50;
            soundMeters.add(soundMeter);
        }
    }

    public void updateFromString(String line) {
        SoundMeter soundMeter = new SoundMeter();
        soundMeter.updateFromString(line);
        soundMeters.add(soundMeter);
        soundMeters.removeFirst();
    }
}
