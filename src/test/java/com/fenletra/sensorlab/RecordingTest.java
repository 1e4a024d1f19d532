/*
 * Drives the whole app through AppHost under Robolectric: it launches it, feeds readings for a
 * number of seconds, and starts and stops a recording from the menu. It then checks the
 * notification shown while recording, the toast, the share chooser with its content URI, and the
 * entries of the single zip left in the data folder of the app's external files. Each test must
 * assign host, since tearDown closes it after every test.
 */
package com.fenletra.sensorlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.format.DateFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

/** Record and Stop recording give a zip of the fed readings, a toast and a share chooser. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Reads one zip entry whole as UTF-8 text; for a name the zip lacks, getEntry gives null and
     * the read throws instead of returning empty text.
     */
    private static String entry(ZipFile zip, String name) throws Exception {
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The columns of a stream's last row. */
    private static String[] lastRow(ZipFile zip, String stream) throws Exception {
        String[] lines = entry(zip, stream + ".csv").split("\n");
        assertTrue(stream + " has rows", lines.length > 1);
        return lines[lines.length - 1].split(",");
    }

    @Test
    public void recordingWritesAZipOfTheFedReadings() throws Exception {
        host = AppHost.typical().launch();
        host.feed(0.5);
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        // While recording, the notification is posted and the menu offers exactly these two items,
        // in this order.
        host.menu("Record");
        assertNotNull(shadowOf(notifications).getNotification(MyApplication.RECORD_NOTIFICATION_ID));
        assertEquals(Arrays.asList("Stop recording", "Go Pro"), host.menu());
        host.feed(2.5);
        host.menu("Stop recording");
        assertNull(shadowOf(notifications).getNotification(MyApplication.RECORD_NOTIFICATION_ID));

        // The data folder must hold exactly one file, so files[0] is this recording.
        File[] files = new File(host.app.getExternalFilesDir(null), "data").listFiles();
        assertEquals(1, files.length);
        assertEquals("Recording saved to " + files[0].getName(), ShadowToast.getTextOfLatestToast());
        // The first system intent is a chooser wrapping the share intent; its stream must be a
        // content URI with read permission granted, so the receiving app can read the zip.
        Intent chooser = host.systemIntents.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider behind the URI must report the file's own name and byte size.
        try (Cursor shared = host.app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(files[0].getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(files[0].length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        try (ZipFile zip = new ZipFile(files[0])) {
            JSONObject info = new JSONObject(entry(zip, "_info.json"));
            // The 2.5 seconds fed while recording must show as at least 2500 ms from start to end.
            assertTrue(info.getLong("end") - info.getLong("start") >= 2500);
            // Named on the 24-hour clock, so recordings 12 hours apart do not share a name.
            assertEquals("sensorlab_" + DateFormat.format("yyyy-MM-dd-HH.mm.ss", new Date(info.getLong("start"))) + ".zip",
                    files[0].getName());
            List<String> names = new ArrayList<>();
            Collections.list(zip.entries()).forEach(e -> names.add(e.getName()));
            // Counts every entry, _info.json included, so adding or dropping a stream changes this
            // number.
            assertEquals(18, names.size());
            assertEquals("time,x,y,z", entry(zip, "accelerometer.csv").split("\n")[0]);
            // Index 3 is z, since index 0 is time; values are written with five decimals, so 9.7
            // reads 9.70000.
            assertEquals("9.70000", lastRow(zip, "accelerometer")[3]);
            assertEquals("1013.25000", lastRow(zip, "pressure")[1]);
            assertEquals(AppHost.LATITUDE, Double.parseDouble(lastRow(zip, "gps")[1]), 0.001);
            String[] battery = lastRow(zip, "batterylevel");
            // Only columns 1, 2, 3 and 6 are checked; columns 4 and 5 may hold anything.
            assertEquals(Arrays.asList("81", "3912", "28.7", "0"), Arrays.asList(battery[1], battery[2], battery[3], battery[6]));
            assertTrue(Long.parseLong(lastRow(zip, "steps")[1]) >= 1200);
            assertFalse(lastRow(zip, "cpu")[1].equals("-1"));
        }
    }
}
