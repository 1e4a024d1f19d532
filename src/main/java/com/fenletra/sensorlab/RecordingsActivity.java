/*
 * Lists the recordings stored in the app's external "data" directory and shows them in a list,
 * where each row has a delete button and a share button. Only files for which the application's
 * playback object reports "valid" are listed. Tapping a row loads that file into playback on a
 * background thread behind a progress dialog, then closes the activity. The recordings list is
 * shared by the loader, the adapter and the row buttons, so any change made to it shows up in the
 * list view.
 */
package com.fenletra.sensorlab;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecordingsActivity extends AppCompatActivity {

    private MyListAdapter adapter;
    private ListView listView;

    /**
     * The adapter is built on this same list object, so removing an element here and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private final ArrayList<recordingItem> recordings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setTitle("Recordings");
        }
        setContentView(R.layout.activity_recordings);

        // Find the ListView resource.
        listView = (ListView) findViewById(R.id.listview_recordings);

        // This must run after listView is looked up, because loadRecordings attaches the adapter
        // and the click listener to it.
        loadRecordings();
    }

    private void loadRecordings() {
        // Load recording file names
        File path = getExternalFilesDir(null);
        File directory = new File(path, "data");
        // listFiles returns null when the "data" directory does not exist yet (nothing has been
        // saved) or cannot be read, which leaves the list empty.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    // getBoolean throws JSONException when "valid" is missing or is not a boolean;
                    // such a file is skipped and the stack trace is printed.
                    if (((MyApplication) getApplication()).playback.getPlaylistInfo(file).getBoolean("valid")) {
                        recordings.add(new recordingItem(file.getName(), file));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Create the adapter to convert the array to views
        adapter = new MyListAdapter(this, R.layout.list_item_recording, recordings);
        // Attach the adapter to a ListView
        listView.setAdapter(adapter);

        // Set clickable events
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The indeterminate dialog stays up while the file loads.
                final ProgressDialog dialog = ProgressDialog.show(RecordingsActivity.this, "", "Loading...", true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((MyApplication) getApplication()).playback.loadFromFile(recordings.get(position).file);
                        // Once loadFromFile returns, the dialog is dismissed and the activity
                        // finishes, returning to the screen that opened it.
                        dialog.cancel();
                        finish();
                    }
                }).start();
            }
        });
    }

    /**
     * Class used to store information about each recording
     */
    private class recordingItem {
        final String fileName;
        final File file;
        public recordingItem(String fileName, File file) {
            this.fileName = fileName;
            this.file = file;
        }
    }

    private class MyListAdapter extends ArrayAdapter<recordingItem> {
        private final List<recordingItem> mObjects;
        private final int layout;

        private MyListAdapter(Context context, int resource, List<recordingItem> objects) {
            super(context, resource, objects);
            this.mObjects = objects;
            this.layout = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mainViewHolder;

            // A row is inflated and its child views looked up only when there is no recycled view;
            // recycled rows reuse the ViewHolder stored in their tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.list_item_text);
                viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.list_item_btn_delete);
                viewHolder.shareButton = (ImageButton) convertView.findViewById(R.id.list_item_btn_share);
                convertView.setTag(viewHolder);
            }

            mainViewHolder = (ViewHolder) convertView.getTag();

            // Listeners are set again on every bind because a recycled row may now show a
            // different position, and each listener captures the position it was bound with.
            mainViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("Are you sure you want to delete this item?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The file is deleted on disk first, then its entry is removed
                                    // from the backing list at the captured position.
                                    recordings.get(position).file.delete();
                                    recordings.remove(position);
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getContext(), "Recording Deleted", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            });

            mainViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MyApplication) getApplication()).recorder.shareData(recordings.get(position).fileName);
                }
            });

            mainViewHolder.title.setText(getItem(position).fileName);

            return convertView;
        }
    }

    /**
     * Caches a row's child views so that getView does not repeat findViewById for recycled rows.
     */
    private class ViewHolder {
        TextView title;
        ImageButton deleteButton;
        ImageButton shareButton;
    }
}
