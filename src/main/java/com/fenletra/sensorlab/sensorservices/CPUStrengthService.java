/*
 * Samples CPU load by running top once on a worker thread and parsing the User, System, IOW and
 * IRQ percentages from its first non-empty output line into liveEntry. update records the current
 * liveEntry into a fixed-length history and starts the next parse only once the previous one has
 * finished. So at most one top run is pending, and ticks in between are skipped. newEntryReady
 * carries that handshake, and start must set it before update does anything. Parsing and changes
 * to the flag hold the application's syncObject.
 */
package com.fenletra.sensorlab.sensorservices;

import android.content.Context;
import android.util.Log;

import com.fenletra.sensorlab.MyApplication;
import com.fenletra.sensorlab.sensors.CPUStrength;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CPUStrengthService extends BaseSensorService {
    private final CPUStrength liveEntry = new CPUStrength();
    public final LinkedList<CPUStrength> cpuStrengths = new LinkedList<>();
    private final Context context;

    /**
     * True when no top run is pending; start and the worker set it, and update clears it.
     */
    private boolean newEntryReady = false;

    public CPUStrengthService(Context context) {
        this.context = context;
        supported = true;
    }

    private void updateCpuUsageStatistic() {
        String topData = executeTop();
        // With no output, every pattern below fails to match and each field is set to -1.
        if (topData == null) topData = "";
        Matcher m;
        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
            // The reluctant prefix finds the first "User N%" in the line.
            Pattern p = Pattern.compile(".*?User\\s+(\\d+)%.*");
            // matches() needs the whole string, hence the trailing .*; a line such as "User 5%,
            // System 3%, IOW 0%, IRQ 0%" gives user 5, system 3, iow 0 and irq 0.
            m = p.matcher(topData);
            if (m.matches()) {
                liveEntry.user = Long.parseLong(m.group(1));
            } else {
                liveEntry.user = -1;
            }

            p = Pattern.compile(".*?System\\s+(\\d+)%.*");
            m = p.matcher(topData);
            if (m.matches()) {
                liveEntry.system = Long.parseLong(m.group(1));
            } else {
                liveEntry.system = -1;
            }

            p = Pattern.compile(".*?IOW\\s+(\\d+)%.*");
            m = p.matcher(topData);
            if (m.matches()) {
                liveEntry.iow = Long.parseLong(m.group(1));
            } else {
                liveEntry.iow = -1;
            }

            p = Pattern.compile(".*?IRQ\\s+(\\d+)%.*");
            m = p.matcher(topData);
            if (m.matches()) {
                liveEntry.irq = Long.parseLong(m.group(1));
            } else {
                liveEntry.irq = -1;
            }
        }
    }

    private String executeTop() {
        java.lang.Process p = null;
        BufferedReader in = null;
        String returnString = null;
        try {
            // Reading stops at the first non-empty line, and the finally block then closes the
            // reader and destroys the process.
            p = Runtime.getRuntime().exec("top -n 1");
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Ends on a non-empty line, at the end of the stream (null) or on an exception.
            do {
                returnString = in.readLine();
            } while (returnString != null && returnString.contentEquals(""));
        } catch (IOException e) {
            Log.e("executeTop", "error in getting first line of top");
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (p != null) {
                    p.destroy();
                }
            } catch (IOException e) {
                Log.e("executeTop", "error in closing and destroying top process");
                e.printStackTrace();
            }
        }
        return returnString;
    }

    public void start() {
        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
            this.started = true;
            newEntryReady = true;
        }
    }

    public void stop() {
        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
        }
    }

    public void update(long time) {
        if (!newEntryReady)
            return;
        newEntryReady = false;
        // The entry recorded now holds the values from the last completed top run, or liveEntry's
        // initial values before any run has finished.
        CPUStrength e = liveEntry.makeClone();
        e.time = time;
        cpuStrengths.add(e);
        cpuStrengths.removeFirst();

        // The worker overwrites liveEntry and then reopens the gate, so the next update records
        // the new values.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                updateCpuUsageStatistic();

                synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
                    newEntryReady = true;
                }
            }
        });
        t.start();
    }

    public void updateFromString(String data) {
        CPUStrength a = new CPUStrength();
        a.updateFromString(data);
        cpuStrengths.add(a);
        cpuStrengths.removeFirst();
    }

    public void loadDefault() {
        cpuStrengths.clear();
        for (int i = 1; i <= CPUStrength.MAX_ENTRIES; i++) {
            CPUStrength cpuStrength = new CPUStrength();
            // Placeholder times step back by 1000 from 0 for the last entry.
            cpuStrength.time = -1 * (CPUStrength.MAX_ENTRIES - i) * 1000;
            cpuStrengths.add(cpuStrength);
        }
    }
}
