/*
 * Registers one listener for each SensorManager sensor the phone has, and records per service
 * whether that sensor exists. It copies each reading into that service's live entry under
 * app.syncObject. The compass has no sensor of its own: every accelerometer or magnetic reading
 * recomputes the heading from the newest pair, once both have arrived. onCreate registers all the
 * listeners and then starts the application's other sensors. onDestroy undoes both, in the same
 * order.
 */
package com.fenletra.sensorlab;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Feeds the SensorManager-based services of MyApplication from the phone's sensors, works out the
 * compass heading from the accelerometer and magnetic field, and starts the other sensors.
 */
public class SensorService extends Service implements SensorEventListener {
    private MyApplication app;
    private SensorManager sensorManager;
    /**
     * Copies of the latest readings; each stays null until its first event, and the compass waits
     * for both.
     */
    private float[] gravity;
    private float[] geomagnetic;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (MyApplication) getApplication();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // start is called even when listen finds no sensor; supported tells the service which case
        // it is in.
        app.accelerometerService.supported = listen(Sensor.TYPE_ACCELEROMETER);
        app.accelerometerService.start();
        app.magneticFieldService.supported = listen(Sensor.TYPE_MAGNETIC_FIELD);
        app.magneticFieldService.start();
        app.lightService.supported = listen(Sensor.TYPE_LIGHT);
        app.lightService.start();
        app.gyroscopeMeterService.supported = listen(Sensor.TYPE_GYROSCOPE);
        app.gyroscopeMeterService.start();
        app.proximityMeterService.supported = listen(Sensor.TYPE_PROXIMITY);
        app.proximityMeterService.start();
        app.pressureMeterService.supported = listen(Sensor.TYPE_PRESSURE);
        app.pressureMeterService.start();
        app.stepCounterService.supported = listen(Sensor.TYPE_STEP_COUNTER);
        app.stepCounterService.start();
        app.temperatureService.supported = listen(Sensor.TYPE_AMBIENT_TEMPERATURE);
        app.temperatureService.start();
        app.humidityService.supported = listen(Sensor.TYPE_RELATIVE_HUMIDITY);
        app.humidityService.start();
        // The compass is supported only when both of its inputs exist, and it needs no listener.
        app.compassService.supported = app.accelerometerService.supported && app.magneticFieldService.supported;

        // Runs after every listener is registered, so the other sensors start alongside these.
        app.startSensors();
    }

    /**
     * Listens to the phone's sensor of this type; false when the phone has none.
     */
    private boolean listen(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor == null) {
            return false;
        }
        // SENSOR_DELAY_GAME asks for a fast rate, so events arrive much more often than the
        // screens draw.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Same lock that screens take to draw and that Playback takes to feed rows, so a reading
        // never lands halfway through either.
        synchronized (app.syncObject) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    app.accelerometerService.liveEntry.update(event);
                    // The framework may reuse an event's values array for later events, so the
                    // compass keeps a copy.
                    gravity = event.values.clone();
                    updateCompass();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    app.magneticFieldService.liveEntry.update(event);
                    geomagnetic = event.values.clone();
                    updateCompass();
                    break;
                case Sensor.TYPE_LIGHT:
                    app.lightService.liveEntry.update(event);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    app.gyroscopeMeterService.liveEntry.update(event);
                    break;
                case Sensor.TYPE_PROXIMITY:
                    app.proximityMeterService.liveEntry.update(event);
                    break;
                case Sensor.TYPE_PRESSURE:
                    app.pressureMeterService.liveEntry.update(event);
                    break;
                case Sensor.TYPE_STEP_COUNTER:
                    app.stepCounterService.liveEntry.update(event);
                    app.stepCounterService.latestEntrySaved = false;
                    break;
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    app.temperatureService.liveEntry.update(event);
                    break;
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    app.humidityService.liveEntry.update(event);
                    break;
                // Any other sensor type is ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Azimuth in whole degrees, -180 to 180, from the latest accelerometer and magnetic readings.
     */
    private void updateCompass() {
        if (gravity == null || geomagnetic == null) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings give no usable matrix, such as in free
        // fall. The heading then keeps its last value.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            // orientation[0] is the azimuth in radians, from -π to π. For example, 1.5708 becomes
            // 90.0002 degrees, which rounds to 90.
            SensorManager.getOrientation(rotation, orientation);
            app.compassService.liveEntry.update((int) Math.round(Math.toDegrees(orientation[0])));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops any further readings from reaching the services while they
        // stop.
        sensorManager.unregisterListener(this);
        app.stopSensors();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }
}
