/*
 * Holds the state and the playback lookup shared by the sensor services. loadPlaybackData builds
 * parallel offset and row arrays from recorded text, playbackSeekIndex maps a time to an index,
 * and getPlaybackData returns the row at that index. Rows of negative offsets come first, and
 * max_entries sets how many there are.
 */
package com.fenletra.sensorlab.sensorservices;

public abstract class BaseSensorService {
    boolean started = false;
    public boolean latestEntrySaved = false;
    public boolean supported = false;

    private int[] playbackOffset;
    private String[] playbackData;

    /**
     * Returns the index just before the first offset, checked from index 1 on, that exceeds time.
     * Offsets -100, -50, 0, 50 with time 10 give 2; a time at or past the last offset gives -1.
     */
    public int playbackSeekIndex(long time) {
        int i;
        for (i = 1; i < playbackOffset.length; i++)
            if (playbackOffset[i] > time)
                return i - 1;
        return -1;
    }

    /**
     * Negative indexes, such as -1 from playbackSeekIndex, read row 0; indexes past the end give
     * "".
     */
    public String getPlaybackData(int index) {
        if (index <= 0) {
            index = 0;
        }
        if (index >= 0 && index < playbackOffset.length)
            return playbackData[index];
        return "";
    }

    public long playbackGetLength() {
        return playbackOffset[playbackOffset.length - 1];
    }

    /**
     * The first line is skipped. Each later line's text before its first comma becomes its offset,
     * stored after the padding, so with 100 padding rows at -5000..-50 the first recorded row
     * lands at index 100.
     */
    public void loadPlaybackData(String data) {
        String[] dataSource = data.split("\n");
        playbackOffset = new int[dataSource.length - 1 + max_entries()];
        playbackData = new String[dataSource.length - 1 + max_entries()];
        for (int i = 0; i < max_entries(); i++) {
            playbackOffset[i] = -50 * (max_entries() - i);
            playbackData[i] = String.valueOf(playbackOffset[i]);
        }
        for (int i = 1; i < dataSource.length; i++) {
            playbackOffset[(max_entries() - 1) + i] = Integer.parseInt(dataSource[i].split(",")[0]);
            playbackData[(max_entries() - 1) + i] = dataSource[i];
        }
    }

    int max_entries() {
        return 100;
    }

    public abstract void stop();

    public abstract void updateFromString(String data);
}
