/*
 * Makes one real recording through the menu, then writes two decoy zips beside it and opens the
 * recordings screen, which must list only the real one. It shares that row, refuses and then
 * confirms its delete, and goes up to FullscreenActivity. systemIntents is cleared after
 * recording, so index 0 later is the share from the list and not the chooser sent when recording
 * stopped.
 */
package com.fenletra.sensorlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The recordings screen lists the recordings, shares them and deletes them after asking. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The adapter's count is the number of recordings the screen lists.
     */
    private int rows() {
        return ((ListView) host.view("listview_recordings")).getAdapter().getCount();
    }

    @Test
    public void listsSharesAndDeletesRecordings() throws Exception {
        host = AppHost.typical().launch();
        host.menu("Record");
        host.feed(1.2);
        host.menu("Stop recording");
        host.systemIntents.clear();
        File data = new File(host.app.getExternalFilesDir(null), "data");
        // Read before the decoys exist, so index 0 can only be the recording.
        File recording = data.listFiles()[0];
        // Neither a file that is no zip nor a zip without the recording's info is a recording.
        try (FileOutputStream out = new FileOutputStream(new File(data, "notes.zip"))) {
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "other.zip")))) {
            zip.putNextEntry(new ZipEntry("pressure.csv"));
            zip.write("time,hPa\n".getBytes(StandardCharsets.UTF_8));
        }

        host.menu("Recordings");
        assertEquals(RecordingsActivity.class, host.top().getClass());
        assertEquals(1, rows());
        assertEquals(recording.getName(), host.text("list_item_text"));

        host.rowButton(0, "list_item_btn_share");
        assertEquals(Intent.ACTION_CHOOSER, host.systemIntents.get(0).getAction());

        host.rowButton(0, "list_item_btn_delete");
        // Answering No leaves both the file and its row.
        host.answer("No");
        assertTrue(recording.exists());
        assertEquals(1, rows());
        host.rowButton(0, "list_item_btn_delete");
        // Yes removes the file, and the list drops to no rows.
        host.answer("Yes");
        assertFalse(recording.exists());
        assertEquals(0, rows());
        host.up();
        assertEquals(FullscreenActivity.class, host.top().getClass());
    }
}
