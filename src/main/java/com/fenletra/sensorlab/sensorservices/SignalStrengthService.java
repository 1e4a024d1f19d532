/*
 * Listens for telephony signal-strength callbacks and records them as SignalStrength entries.
 * start registers the listener and stop unregisters it. Each callback reduces the platform reading
 * to a strength, a level and a type in the live entry, under the application's syncObject lock,
 * and marks it ready. update stores a time-stamped copy only when a new callback has arrived.
 * Unlike the fixed-window services, this list grows by one entry per stored reading and is emptied
 * by loadDefault.
 */
package com.fenletra.sensorlab.sensorservices;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenletra.sensorlab.MyApplication;
import com.fenletra.sensorlab.sensors.SignalStrength;

import java.util.LinkedList;

public class SignalStrengthService extends BaseSensorService {

    private final Context context;
    private final SignalStrength liveEntry = new SignalStrength();
    public final LinkedList<SignalStrength> signalStrengths = new LinkedList<>();
    private TelephonyManager mTelManager;
    private boolean newEntryReady = false;

    public SignalStrengthService(final Context context) {
        this.context = context;
        supported = true;
    }

    public void start() {
        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {

            // Create telephone manager and register listener for signal strength changes
            mTelManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            started = true;
        }
    }

    @Override
    public void stop() {
        synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
            // mTelManager is set only by start, so stop without an earlier start skips the
            // unregister call.
            if (mTelManager != null) mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    public void update(long timestamp) {
        // Without a fresh callback, a tick adds nothing, so the same reading is never stored
        // twice.
        if (!newEntryReady) return;
        newEntryReady = false;

        SignalStrength signalStrength = liveEntry.makeClone();
        signalStrength.time = timestamp;
        signalStrengths.add(signalStrength);
    }

    public void loadDefault() {
        signalStrengths.clear();
    }

    public void updateFromString(String line) {
        SignalStrength signalStrength = new SignalStrength();
        signalStrength.updateFromString(line);
        signalStrengths.add(signalStrength);
    }

    private final PhoneStateListener mSignalListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength) {

            // If neither EVDO nor CDMA reports a negative dBm, the reading stays at strength 0
            // with an empty type.
            int strength = 0;
            int dbm = -1;

            String type = "";

            if (signalStrength.isGsm()) {
                strength = signalStrength.getGsmSignalStrength();
                type = "gsm";
            }
            else {
                if (signalStrength.getEvdoDbm() < 0) {
                    dbm = signalStrength.getEvdoDbm();
                    type = "evdo";
                }
                else if (signalStrength.getCdmaDbm() < 0){
                    dbm = signalStrength.getCdmaDbm();
                    type = "cdma";
                }

                if (dbm < 0) {
                    // This maps dBm onto the same asu-style scale that getGsmSignalStrength
                    // returns; for example, -93 dBm gives (-93 + 113) / 2 = 10.
                    strength = Math.round((dbm+113)/2.f);
                }
            }

            int level = -1;
            // getLevel exists only from API 23, so older devices record level -1.
            if (Build.VERSION.SDK_INT >= 23) {
                level = signalStrength.getLevel();
            }

            synchronized (((MyApplication) context.getApplicationContext()).syncObject) {
                // Update meter values
                newEntryReady = true;
                ((MyApplication) context.getApplicationContext()).signalStrengthService.latestEntrySaved = false;
                liveEntry.update(strength, level, type);
            }

            super.onSignalStrengthsChanged(signalStrength);
        }
    };
}
