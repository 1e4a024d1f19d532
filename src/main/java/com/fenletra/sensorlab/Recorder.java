package com.fenletra.sensorlab;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

class Recorder {
    private static final String RECORDER_VERSION = "1.0";
    private final Context context;

    private Map<String, ArrayList<String>> dictionary;

    boolean recording = false;

    private String fileName;

    private long startTime;

    Recorder(Context context) {
        this.context = context;
    }

    /**
     * Starts a new recording: clears the collected data, builds a new file name and stores the
     * start time.
     */
    void start() {
        // Calling start again throws away any data collected but not yet saved.
        dictionary = new HashMap<>();
        CharSequence date = DateFormat.format("yyyy-MM-dd-HH.mm.ss", new Date());
        fileName = "sensorlab_" + date.toString() + ".zip";
        recording = true;
        startTime = System.currentTimeMillis();
    }

    void stop() {
        recording = false;
    }

    /**
     * Saves all the recorded data to a file (with each sensor recording in its own file!), zips
     * them together and offers the zip file for sharing. Write errors are only logged.
     */
    void saveDataToFile() {
        // Slot 0 holds the info file and the rest hold one CSV per sensor type, so the array size
        // is the number of types plus one.
        String[] files = new String[dictionary.size()+1];

        JSONObject info = new JSONObject();
        try {
            info.put("version", RECORDER_VERSION);
            info.put("start", startTime);
            info.put("end", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every part file goes straight into the external files directory; only the zip goes into
        // the data subfolder.
        files[0] = writeToFile("_info.json", info.toString()).getAbsolutePath();

        int i = 1;
        for (String key : dictionary.keySet()) {
            String filePath = writeToFile(String.format(Locale.US, "%s.csv", key), getCSVData(dictionary.get(key))).getAbsolutePath();
            files[i] = filePath;
            i++;
        }

        // Save file
        File path = context.getExternalFilesDir(null);
        File dir = new File(path, "data");
        dir.mkdirs();
        // The zip is built from the absolute paths gathered above; a failure here is only logged,
        // and the toast and share still run.
        File file = new File(path, "data/" + fileName);
        try {
            zip(files, file);
        } catch (IOException e) {
            Log.e("Exception", "File zip failed: " + e.toString());
        }

        Toast.makeText(context, "Recording saved to " + fileName, Toast.LENGTH_LONG).show();

        // Share file
        shareData(fileName);
    }

    /**
     * Takes an ArrayList of strings and combines them with line breaks to form a CSV string.
     *
     * @param array strings to combine
     * @return string with comma seperated values and line breaks
     */
    private String getCSVData(ArrayList<String> array) {
        StringBuilder data = new StringBuilder();
        for (String line : array) {
            data.append(line);
            data.append("\n");
        }
        return data.toString();
    }

    /**
     * Gets the number of milliseconds since the recording started.
     *
     * @return milliseconds as a long
     */
    long getCurrentRecordingTime() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Adds data to the dictionary for saving when the recording is stopped
     *
     * @param sensorType the type of sensor data the string is for
     * @param data       the data to add
     */
    void addData(String sensorType, String data) {
        // The first row for a sensor type goes in without the elapsed-time prefix; every later row
        // gets the milliseconds since start and a comma.
        if (dictionary.containsKey(sensorType)) {
            dictionary.get(sensorType).add(String.valueOf(System.currentTimeMillis() - startTime) + "," + data);
        } else {
            ArrayList<String> recording = new ArrayList<>();
            recording.add(data);
            dictionary.put(sensorType, recording);
        }
    }

    /**
     * Returns the File even when writing fails, so callers always get a path, which may point to a
     * missing or partial file.
     */
    private File writeToFile(String fileName, String data) {
        File path = context.getExternalFilesDir(null);
        File file = new File(path, fileName);

        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                // Uses the platform's default charset.
                stream.write(data.getBytes());
                Log.d("sensorlab", "done write");
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        return file;
    }

    private static final int BUFFER_SIZE = 2048;

    private static void zip(String[] files, File zipFile) throws IOException {
        BufferedInputStream origin;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // Each entry is named after the part after the last slash in its path, so the
                    // zip is flat.
                    ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    origin.close();
                }
            }
        }
        finally {
            out.close();
        }
    }

    public void shareData(String fileName) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File path = context.getExternalFilesDir(null);
        File file = new File(path, "data/" + fileName);

        Log.d("sensorlab", "file path: "+file.getPath());

        // Set up the email intent.
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        // Attach the zip file.
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Set attachment type.
        emailIntent.setType("application/zip");
        Intent chooser = Intent.createChooser(emailIntent, "Send via email...");
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
