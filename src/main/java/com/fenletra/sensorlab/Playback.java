package com.fenletra.sensorlab;

import android.util.Log;

import com.fenletra.sensorlab.sensorservices.BaseSensorService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Replays a recording that Recorder zipped: each stream's rows are fed to its service at their
 * recorded times, while the application's timer calls seekToTime instead of sampling live data.
 */
public class Playback {
    /**
     * Log tag shared by everything this class writes to the log.
     */
    private static final String TAG = "playback";
    private static final String INFO_FILE = "_info.json";

    private final MyApplication app;

    public volatile boolean playback = false;
    public volatile boolean paused = false;
    /**
     * Wall-clock time at which playback offset 0 was, moved on by each pause.
     */
    public volatile long startTime;
    private volatile long pauseStart;
    private volatile long recordingStart;
    private long recordingLength;
    private boolean reloadPending;
    /**
     * The services of the loaded streams, each with the index of the last row fed to it.
     */
    private final Map<BaseSensorService, Integer> fedRows = new LinkedHashMap<>();

    Playback(MyApplication app) {
        this.app = app;
    }

    /**
     * The service that plays a stream, by the names MyApplication.startRecording gives them.
     */
    private BaseSensorService serviceFor(String stream) {
        switch (stream) {
            case "accelerometer": return app.accelerometerService;
            case "soundlevel": return app.soundMeterService;
            case "gyroscope": return app.gyroscopeMeterService;
            case "magneticfield": return app.magneticFieldService;
            case "light": return app.lightService;
            case "proximity": return app.proximityMeterService;
            case "steps": return app.stepCounterService;
            case "pressure": return app.pressureMeterService;
            case "humidity": return app.humidityService;
            case "temperature": return app.temperatureService;
            case "gps": return app.gpsService;
            case "signalstrength": return app.signalStrengthService;
            case "batterylevel": return app.batteryLevelService;
            case "cpu": return app.cpuStrengthService;
            case "memory": return app.memoryUsageService;
            case "compass": return app.compassService;
            case "network": return app.networkUsageService;
            default: return null;
        }
    }

    /**
     * Reads the whole entry into memory and decodes it as UTF-8.
     */
    private static String read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The recording's _info.json with "valid": true, or only "valid": false for a file that is
     * not a zip with that info.
     */
    public JSONObject getPlaylistInfo(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(INFO_FILE);
            if (entry != null) {
                JSONObject info = new JSONObject(read(zip, entry));
                info.put("valid", true);
                return info;
            }
        } catch (IOException | JSONException e) {
            Log.d(TAG, "not a recording: " + file, e);
        }
        return new JSONObject(Collections.singletonMap("valid", false));
    }

    /**
     * Loads each stream of the recording into its service and starts playing it from its start.
     * A file that can't be read leaves everything as it was.
     */
    public synchronized void loadFromFile(File file) {
        JSONObject info = null;
        Map<String, String> streams = new HashMap<>();
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.equals(INFO_FILE)) {
                    info = new JSONObject(read(zip, entry));
                } else if (name.endsWith(".csv")) {
                    // The stream name is the entry name without ".csv". A name that serviceFor
                    // does not know is dropped later.
                    streams.put(name.substring(0, name.length() - ".csv".length()), read(zip, entry));
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot load " + file, e);
            return;
        }
        if (info == null) {
            Log.e(TAG, "no " + INFO_FILE + " in " + file);
            return;
        }

        // Cleared only after the whole zip was read, so a file that fails to load leaves the
        // current recording playing.
        fedRows.clear();
        for (Map.Entry<String, String> stream : streams.entrySet()) {
            BaseSensorService service = serviceFor(stream.getKey());
            if (service != null) {
                service.loadPlaybackData(stream.getValue());
                // -1 means no row has been fed yet, so the first seek starts at row 0.
                fedRows.put(service, -1);
            }
        }
        // optLong reads a missing "start" or "end" as 0.
        recordingStart = info.optLong("start");
        recordingLength = info.optLong("end") - recordingStart;
        app.loadDefaultValues();
        startTime = System.currentTimeMillis();
        paused = false;
        // Makes the first seekToTime after loading ask the screens for a full redraw.
        reloadPending = true;
        // Set last. A thread that reads the volatile flag as true also sees the fields set before
        // it.
        playback = true;
    }

    /**
     * Feeds each loaded service the rows it has not had, up to the one playbackSeekIndex names
     * for this offset (all the rest when that is -1). Returns true when the screens must redraw
     * their whole window: on the first call after loading, and when the offset passes the end of
     * the recording, which ends playback.
     */
    public synchronized boolean seekToTime(long time) {
        if (!playback) {
            return false;
        }
        // Locks are taken in this order: this object, then app.syncObject. The sensor thread and
        // the screens take syncObject too, so they never see a service half fed.
        synchronized (app.syncObject) {
            for (Map.Entry<BaseSensorService, Integer> stream : fedRows.entrySet()) {
                BaseSensorService service = stream.getKey();
                int last = service.playbackSeekIndex(time);
                int next = stream.getValue() + 1;
                String row;
                // getPlaybackData gives an empty row past the end of a stream, which stops the
                // loop. For example, with row 4 fed last and a seek index of 7, rows 5, 6 and 7
                // are fed and 7 is stored.
                while ((last == -1 || next <= last) && !(row = service.getPlaybackData(next)).isEmpty()) {
                    service.updateFromString(row);
                    next++;
                }
                // Stores the index of the last row actually fed.
                stream.setValue(next - 1);
            }
        }
        // An offset equal to the length still plays. The rows up to the offset are fed before
        // playback ends.
        if (time > recordingLength) {
            stop();
            return true;
        }
        boolean reload = reloadPending;
        reloadPending = false;
        return reload;
    }

    public synchronized void pause() {
        // A second pause is ignored, so pauseStart keeps the moment the first pause began.
        if (playback && !paused) {
            pauseStart = System.currentTimeMillis();
            paused = true;
        }
    }

    public synchronized void resume() {
        if (paused) {
            // Moves the start on by the paused time, so the offset continues where it stopped. For
            // example, a 3000 ms pause adds 3000 to startTime.
            startTime += System.currentTimeMillis() - pauseStart;
            paused = false;
        }
    }

    /**
     * Ends playback; the services go back to their live defaults.
     */
    public synchronized void stop() {
        if (playback) {
            playback = false;
            paused = false;
            app.loadDefaultValues();
        }
    }

    /**
     * Epoch milliseconds at which the recording started.
     */
    public long getPlaybackStartTimestamp() {
        return recordingStart;
    }

    /**
     * Playback offset now in milliseconds; it stands still while paused.
     */
    public long getPlaybackCurrentTime() {
        // While paused, pauseStart is the end point, so the offset does not grow.
        return (paused ? pauseStart : System.currentTimeMillis()) - startTime;
    }
}
