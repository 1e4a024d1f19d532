/*
 * Samples battery state on each update. Charge percent, voltage, temperature and the charging flag
 * come from the sticky battery-changed broadcast, and average and instant current come from
 * BatteryManager where the platform provides it. Each sample is appended to batteryLevels, which
 * only loadDefault empties.
 */
package com.fenletra.sensorlab.sensorservices;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.fenletra.sensorlab.sensors.BatteryLevel;

import java.util.LinkedList;

public class BatteryLevelService extends BaseSensorService {
    private BatteryManager mBatteryManager;
    private final Context context;

    public final LinkedList<BatteryLevel> batteryLevels = new LinkedList<>();

    public BatteryLevelService(Context context) {
        this.context = context;
        supported = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // BatteryManager properties need API 21, so on older releases mBatteryManager stays
            // null and update reports -1 for both currents.
            mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        }
    }

    public void start() {
    }

    public void stop() {
    }

    public void update(long time) {
        BatteryLevel e = new BatteryLevel();
        e.time = time;

        int batLevel;
        long currentAverage;
        long currentNow;

        currentAverage = -1;
        currentNow = -1;
        if (mBatteryManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentAverage = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
            currentNow = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        }

        // Registering a null receiver only returns the last sticky battery intent; with no intent,
        // every field below falls back to 0.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : 0;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : 0;
        int temp = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) : 0;
        int voltage = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) : 0;
        int plugged = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : 0;
        // A missing plugged extra reads as -1 and so counts as charging.
        boolean isCharging = plugged != 0;

        // A scale of 0 is replaced by 1 to avoid dividing by zero; level 45 on scale 100 gives 45.
        batLevel = Math.round(((float) level / (float) (scale != 0 ? scale : 1)) * 100);
        // The temperature extra is in tenths of a degree, so 285 becomes 28.5.
        e.update(batLevel, voltage, ((float) temp) / 10, currentAverage, currentNow,
                isCharging);
        batteryLevels.add(e);
    }

    public void updateFromString(String data) {
        BatteryLevel a = new BatteryLevel();
        a.updateFromString(data);
        batteryLevels.add(a);
    }

    public void loadDefault() {
        batteryLevels.clear();
    }
}
