/*
 * Starts SensorService each time a broadcast reaches this receiver, without looking at the
 * intent's action or extras.
 */
package com.fenletra.sensorlab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartSensorsReceiver extends BroadcastReceiver {

    public static final String START_SENSORS = "com.fenletra.sensorlab.START_SENSORS";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("xx", "StartSensorsReceiver.onReceive");
        Intent i = new Intent(context, SensorService.class);
        context.startService(i);

    }
}
