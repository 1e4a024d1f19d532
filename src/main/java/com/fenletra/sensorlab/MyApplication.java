/*
 * Acts as the process-wide hub for the sensor readings, the recording and playback state, and the
 * pro-version purchase flag. A single Timer ticks every TIMEOUT_INTERVAL ms while sensors run. On
 * each tick it updates the fast sensor services, and it updates the slow group once
 * SLOW_TIMEOUT_INTERVAL ms have passed. It then advances playback, appends each sensor's latest
 * reading to the recorder when recording, and sends a local SENSOR_UPDATE_INTENT broadcast. On
 * creation the billing client connects, looks up the "sensorlab_pro" product and restores owned
 * purchases. The pro flag lives in shared preferences and each change is announced with
 * PRO_VERSION_INTENT.
 */
package com.fenletra.sensorlab;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.fenletra.sensorlab.sensorservices.AccelerometerService;
import com.fenletra.sensorlab.sensorservices.BatteryLevelService;
import com.fenletra.sensorlab.sensorservices.CPUStrengthService;
import com.fenletra.sensorlab.sensorservices.CompassService;
import com.fenletra.sensorlab.sensorservices.GpsService;
import com.fenletra.sensorlab.sensorservices.GyroscopeMeterService;
import com.fenletra.sensorlab.sensorservices.HumidityService;
import com.fenletra.sensorlab.sensorservices.LightService;
import com.fenletra.sensorlab.sensorservices.MagneticFieldService;
import com.fenletra.sensorlab.sensorservices.MemoryUsageService;
import com.fenletra.sensorlab.sensorservices.NetworkUsageService;
import com.fenletra.sensorlab.sensorservices.PressureMeterService;
import com.fenletra.sensorlab.sensorservices.ProximityMeterService;
import com.fenletra.sensorlab.sensorservices.SignalStrengthService;
import com.fenletra.sensorlab.sensorservices.SoundMeterService;
import com.fenletra.sensorlab.sensorservices.StepCounterService;
import com.fenletra.sensorlab.sensorservices.TemperatureService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application {
    /**
     * Both objects are built in field initializers, so they receive this application before
     * onCreate has run.
     */
    public final Recorder recorder = new Recorder(this);
    public final Playback playback = new Playback(this);
    /**
     * Lock held by loadDefaultValues, startRecording, stopRecording and while the timer is
     * scheduled; the timer task body does not take it.
     */
    public final Object syncObject = new Object();
    /**
     * The same id lets stopRecording cancel exactly the notification that startRecording posted.
     */
    public final static int RECORD_NOTIFICATION_ID = 123;
    private final static String PREF_FILE = "com.fenletra.preferencesfile";

    /**
     * Base for elapsed time; each tick measures milliseconds since this instant, and
     * loadDefaultValues moves it to now.
     */
    private long timerStart;
    /**
     * Elapsed ms of the last tick that was processed; newTime passes it on to every update and is
     * not reset by loadDefaultValues.
     */
    private long newTime = 0;
    /**
     * Elapsed ms at the last slow update; resetting it to 0 means the next slow update waits until
     * elapsed time reaches 1000 ms.
     */
    private long slowUpdateTime = 0;

    private Timer updateTimer;

    /**
     * Timer period in ms; with SLOW_TIMEOUT_INTERVAL at 1000 the slow group runs about once every
     * 20 processed ticks.
     */
    public final static int TIMEOUT_INTERVAL = 50;
    public final static int SLOW_TIMEOUT_INTERVAL = 1000;

    public final AccelerometerService accelerometerService = new AccelerometerService();
    public final MagneticFieldService magneticFieldService = new MagneticFieldService();
    public final CompassService compassService = new CompassService();
    public final LightService lightService = new LightService();
    public final ProximityMeterService proximityMeterService = new ProximityMeterService();
    public final GyroscopeMeterService gyroscopeMeterService = new GyroscopeMeterService();
    public final PressureMeterService pressureMeterService = new PressureMeterService();
    public final StepCounterService stepCounterService = new StepCounterService();
    public final TemperatureService temperatureService = new TemperatureService();
    public final HumidityService humidityService = new HumidityService();
    /**
     * These services take a Context, so they are built in onCreate and are null before it runs.
     */
    public GpsService gpsService;
    public SignalStrengthService signalStrengthService;
    public BatteryLevelService batteryLevelService;
    public CPUStrengthService cpuStrengthService;
    public MemoryUsageService memoryUsageService;
    public NetworkUsageService networkUsageService;
    public SoundMeterService soundMeterService;

    /**
     * Reused template for the tick broadcast; its extras are overwritten on each tick, and a copy
     * is sent.
     */
    private Intent intent;
    /**
     * Set to true after each tick broadcast; while it stays true and no recording is running,
     * ticks return before updating sensors or broadcasting.
     */
    public boolean busy = false;
    public static final String SENSOR_UPDATE_INTENT = "com.fenletra.sensorlab.sensors.accelation";
    public static final String PRO_VERSION_INTENT = "com.fenletra.sensorlab.sensors.pro";
    /**
     * When false, isProVersion always returns false and setProVersion changes nothing.
     */
    public static boolean ALLOW_IN_APP_PURCHASES = true;

    public BillingClient billingClient;
    /**
     * Stays null until the product details query returns at least one product.
     */
    public ProductDetails proVersionDetails = null;
    /**
     * Guards startSensors and stopSensors, so repeated calls to either do nothing.
     */
    public boolean sensorsRunning = false;

    private final String TAG = "sensorlab";

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener field is initialized before onCreate, so purchases finished in a purchase
        // flow are routed to it.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        intent = new Intent(SENSOR_UPDATE_INTENT);
        // Built from the application context here rather than as fields, since the context is not
        // usable during field initialization.
        gpsService = new GpsService(getApplicationContext());
        signalStrengthService = new SignalStrengthService(getApplicationContext());
        batteryLevelService = new BatteryLevelService(getApplicationContext());
        cpuStrengthService = new CPUStrengthService(getApplicationContext());
        memoryUsageService = new MemoryUsageService(getApplicationContext());
        networkUsageService = new NetworkUsageService(getApplicationContext());
        soundMeterService = new SoundMeterService(getApplicationContext());

        // Must follow the constructors above, because it calls loadDefault on these Context-based
        // services too.
        loadDefaultValues();

        // The connection is asynchronous; a disconnect is ignored, so nothing reconnects or
        // re-queries afterwards.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product lookup and the purchase restore both run only after a successful
                // setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                   Log.d(TAG, "onBillingSetupFinished");

                    // Asks for a single in-app product whose id is the same one that isProPurchase
                    // checks for.
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId("sensorlab_pro")
                                                            .setProductType(BillingClient.ProductType.INAPP)
                                                            .build()))
                                    .build();

                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> productDetailsList) {
                                    Log.d(TAG, "onProductDetailsResponse");
                                    // Only the first result is kept; an empty list leaves
                                    // proVersionDetails null.
                                    if (productDetailsList.size() > 0) {
                                        Log.d(TAG, productDetailsList.get(0).getDescription());
                                        proVersionDetails = productDetailsList.get(0);
                                    }
                                }
                            }
                    );

                    // Restores the flag from purchases the account already owns, for example after
                    // reinstalling.
                    queryPurchases();
                }
            }
        });
    }

    /**
     * Scans the owned in-app purchases and sets the pro flag if any of them qualifies. It never
     * sets the flag to false, so a stored true value stays even if no qualifying purchase is
     * returned.
     */
    private void queryPurchases() {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                            Log.d(TAG, "__PURCHASESX__");
                            boolean owned = false;
                            // The list is raw, so each item is type-checked before the cast.
                            for (Object item : list) {
                                if (item instanceof Purchase && isProPurchase((Purchase) item)) {
                                    owned = true;
                                }
                            }
                            if (owned) {
                                Log.d(TAG, "USER BAUGHT sensorlab_pro");
                                setProVersion(true);
                            }

                            Log.d(TAG, list.toString());
                        }
                    }
            );
        }
    }

    /**
     * Receives results from the purchase flow. With OK and a non-null list, each qualifying
     * purchase sets the pro flag, possibly more than once. Cancellations and all other codes are
     * only logged.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (
                    billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                for (Purchase purchase : purchases) {
                    Log.d(TAG, "===received purchase===");

                    if (isProPurchase(purchase)) {
                        setProVersion(true);
                    }
                }
            } else if (billingResult.getResponseCode() ==
                    BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                Log.d(TAG, "===purchases canceled===");
            } else {
                Log.d(TAG, "===no purchases===");
            }
        }
    };

    /**
     * A purchase counts only if it is in the PURCHASED state, so pending purchases are excluded,
     * and only if its product list contains the pro id.
     */
    private static boolean isProPurchase(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getProducts().contains("sensorlab_pro");
    }

    /**
     * Reads the stored flag; it defaults to false when the flag was never written.
     */
    public boolean isProVersion() {
        if (ALLOW_IN_APP_PURCHASES == false) return false;

        return getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                .getBoolean("sensorlab_pro", false);
    }

    /**
     * Writes the flag asynchronously with apply, then broadcasts PRO_VERSION_INTENT so receivers
     * can re-read isProVersion. A false value is stored and broadcast the same way.
     */
    public void setProVersion(boolean value) {
        if (ALLOW_IN_APP_PURCHASES == false) return;

        Log.d(TAG, "Setting pro version: " + String.valueOf(value));
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("sensorlab_pro", value).apply();

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(PRO_VERSION_INTENT));
    }

    /**
     * Starts only the services that have start methods here, then creates a new Timer. The
     * accelerometer, gyroscope and similar services are only polled on each tick.
     */
    public void startSensors() {
        if (sensorsRunning) return;

        sensorsRunning = true;

        soundMeterService.start();
        gpsService.start(100);
        signalStrengthService.start();
        batteryLevelService.start();
        cpuStrengthService.start();
        memoryUsageService.start();
        networkUsageService.start();
        compassService.start();

        startTimers();
    }

    /**
     * The updateTimer.cancel call below cannot hit null, because sensorsRunning becomes true only
     * in startSensors, which always calls startTimers.
     */
    public void stopSensors() {
        if (!sensorsRunning) return;
        soundMeterService.stop();

        sensorsRunning = false;
        gpsService.stop();
        signalStrengthService.stop();
        batteryLevelService.stop();
        cpuStrengthService.stop();
        memoryUsageService.stop();
        networkUsageService.stop();
        compassService.stop();

        updateTimer.cancel();
    }

    /**
     * Resets the time base and every service's data under the lock. The next tick then measures
     * elapsed time from near zero, and the first slow update comes once 1000 ms have passed.
     */
    public void loadDefaultValues() {
        synchronized (syncObject) {
            timerStart = System.currentTimeMillis();
            slowUpdateTime = 0;

            accelerometerService.loadDefault();
            soundMeterService.loadDefault();
            magneticFieldService.loadDefault();
            lightService.loadDefault();
            gyroscopeMeterService.loadDefault();
            proximityMeterService.loadDefault();
            pressureMeterService.loadDefault();
            temperatureService.loadDefault();
            stepCounterService.loadDefault();
            gpsService.loadDefault();
            signalStrengthService.loadDefault();
            humidityService.loadDefault();
            batteryLevelService.loadDefault();
            cpuStrengthService.loadDefault();
            memoryUsageService.loadDefault();
            networkUsageService.loadDefault();
            compassService.loadDefault();
        }
    }

    /**
     * Stops the recorder, removes the ongoing notification and then saves the data, all under the
     * same lock used by startRecording.
     */
    public void stopRecording() {
        synchronized (syncObject) {
            recorder.stop();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(RECORD_NOTIFICATION_ID);

            recorder.saveDataToFile();
        }
    }

    /**
     * Writes one CSV header line per channel right after starting, so each channel's first row
     * names its columns. These channel keys must match the ones the timer task appends to.
     */
    public void startRecording() {
        synchronized (syncObject) {
            recorder.start();

            recorder.addData("accelerometer", "time,x,y,z");
            recorder.addData("soundlevel", "time,dB(SPL)");
            recorder.addData("gyroscope", "time,x,y,z");
            recorder.addData("magneticfield", "time,x,y,z");
            recorder.addData("light", "time,lx");
            recorder.addData("proximity", "time,distance");
            recorder.addData("steps", "time,steps");
            recorder.addData("pressure", "time,hPa");
            recorder.addData("humidity", "time,relative humidity");
            recorder.addData("temperature", "time,ambient temperature(C)");
            recorder.addData("gps", "time,lat,lng,accuracy,altitude,speed,satellites in view,satellites in use");
            recorder.addData("signalstrength", "time,strength,level,source");
            recorder.addData("batterylevel", "time,level,voltage(mV),temperature(C),current(avg),current(instantaneous),charging");
            recorder.addData("cpu", "time,USER,SYSTEM,IOW,IRQ");
            recorder.addData("memory", "time,available,total");
            recorder.addData("compass", "time,azimuth");
            recorder.addData("network", "time,total received,total sent,mobile received,mobile sent");
        }

        // Posted outside the lock; from API 26 on a channel is required, and creating an existing
        // channel with the same values again has no effect.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder notification;
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("recording",
                    "Recording", NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, "recording");
        } else {
            notification = new Notification.Builder(this);
        }
        // Marked ongoing so the user cannot swipe it away while recording runs.
        notificationManager.notify(RECORD_NOTIFICATION_ID, notification
                .setSmallIcon(R.drawable.bluecircle)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Recording sensor data")
                .setOngoing(true)
                .build());
    }

    /**
     * Schedules the tick at a fixed rate with no initial delay; the lock covers only the
     * scheduling call.
     */
    private void startTimers() {
        updateTimer = new Timer();

        synchronized (syncObject) {
            updateTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Treats playback and recording at the same time as an invalid state and
                    // throws on the timer thread.
                    if (playback.playback && recorder.recording) {
                        throw new RuntimeException("Cannot be playback and recording simultaneously");
                    }

                    long time = System.currentTimeMillis() - timerStart;
                    // Drops ticks that come less than 25 ms after the last processed one, as
                    // fixed-rate catch-up runs do. For example, if the last tick was at 1000 ms
                    // and this one is at 1010 ms, it is skipped.
                    if (Math.abs(time - newTime) < 25) {
                        Log.d("xx", "Skipping due to too small time delta");
                        return;
                    }
                    newTime = time;

                    boolean slowUpdate = false;
                    // update at a slower interval for the slow things (gps, battery, lower sensors, etc)
                    if (newTime - slowUpdateTime >= SLOW_TIMEOUT_INTERVAL) {
                        slowUpdate = true;
                        slowUpdateTime = newTime;
                    }

                    // Checked after the slow slot is claimed, so a slow tick skipped here is not
                    // retried until another 1000 ms have passed.
                    if (busy && !recorder.recording) {
                        return;
                    }

                    // During playback the live sensors are not polled.
                    if (!playback.playback) {
                        if (soundMeterService.supported) {
                            soundMeterService.update(newTime);
                        }

                        if (accelerometerService.supported) {
                            accelerometerService.update(newTime);
                        }

                        if (magneticFieldService.supported) {
                            magneticFieldService.update(newTime);
                        }

                        if (lightService.supported) {
                            lightService.update(newTime);
                        }

                        if (gyroscopeMeterService.supported) {
                            gyroscopeMeterService.update(newTime);
                        }

                        if (proximityMeterService.supported) {
                            proximityMeterService.update(newTime);
                        }

                        if (compassService.supported) {
                            compassService.update(newTime);
                        }

                        if (slowUpdate) {
                            if (gpsService.supported) {
                                gpsService.update(newTime);
                            }

                            if (pressureMeterService.supported) {
                                pressureMeterService.update(newTime);
                            }

                            if (signalStrengthService.supported) {
                                signalStrengthService.update(newTime);
                            }

                            if (batteryLevelService.supported) {
                                batteryLevelService.update(newTime);
                            }

                            if (stepCounterService.supported) {
                                stepCounterService.update(newTime);
                            }

                            if (temperatureService.supported) {
                                temperatureService.update(newTime);
                            }

                            if (humidityService.supported) {
                                humidityService.update(newTime);
                            }

                            if (cpuStrengthService.supported) {
                                cpuStrengthService.update(newTime);
                            }

                            if (memoryUsageService.supported) {
                                memoryUsageService.update(newTime);
                            }

                            if (networkUsageService.supported) {
                                networkUsageService.update(newTime);
                            }
                        }
                    }

                    // Extras are reset on every tick, so mustReload is true only on the tick where
                    // the seek reported it.
                    intent.putExtra("mustReload", false);
                    intent.putExtra("slowUpdate", slowUpdate);
                    if (playback.playback) {
                        // A paused playback returns here, so no recording append and no broadcast
                        // happen on that tick.
                        if (playback.paused) {
                            return;
                        }

                        // The playback position is wall-clock time since playback.startTime, not
                        // since timerStart.
                        boolean mustReload = playback.seekToTime(System.currentTimeMillis() - playback.startTime);
                        if (mustReload) {
                            Log.d("app", "must load all accelerometerData");
                            intent.putExtra("mustReload", true);
                        }
                    }

                    // Appends each supported sensor's newest reading as one row. GPS is appended
                    // only once it holds at least one reading.
                    if (recorder.recording) {
                        if (accelerometerService.supported) {
                            recorder.addData("accelerometer", accelerometerService.accelerometers.getLast().toDataString());
                        }

                        if (soundMeterService.supported) {
                            recorder.addData("soundlevel", soundMeterService.soundMeters.getLast().toDataString());
                        }

                        if (magneticFieldService.supported) {
                            recorder.addData("magneticfield", magneticFieldService.magneticFields.getLast().toDataString());
                        }

                        if (gyroscopeMeterService.supported) {
                            recorder.addData("gyroscope", gyroscopeMeterService.gyroscopeMeters.getLast().toDataString());
                        }

                        if (lightService.supported) {
                            recorder.addData("light", lightService.lightMeters.getLast().toDataString());
                        }

                        if (proximityMeterService.supported) {
                            recorder.addData("proximity", proximityMeterService.proximityMeters.getLast().toDataString());
                        }

                        if (compassService.supported) {
                            recorder.addData("compass", compassService.compassMeters.getLast().toDataString());
                        }

                        if (slowUpdate) {
                            if (gpsService.supported && gpsService.gpsMeters.size() > 0) {
                                recorder.addData("gps", gpsService.gpsMeters.getLast().toDataString());
                            }

                            if (pressureMeterService.supported) {
                                recorder.addData("pressure", pressureMeterService.pressureMeters.getLast().toDataString());
                            }

                            // The saved flag is set after writing, so one signal-strength entry is
                            // written only once until the flag becomes false again; step counts
                            // below work the same way.
                            if (!signalStrengthService.latestEntrySaved && signalStrengthService.supported) {
                                recorder.addData("signalstrength", signalStrengthService.signalStrengths.getLast().toDataString());
                                signalStrengthService.latestEntrySaved = true;
                            }

                            if (batteryLevelService.supported) {
                                recorder.addData("batterylevel", batteryLevelService.batteryLevels.getLast().toDataString());
                            }

                            if (!stepCounterService.latestEntrySaved && stepCounterService.supported) {
                                recorder.addData("steps", stepCounterService.stepCounters.getLast().toDataString());
                                stepCounterService.latestEntrySaved = true;
                            }

                            if (temperatureService.supported) {
                                recorder.addData("temperature", temperatureService.temperatureMeters.getLast().toDataString());
                            }

                            if (humidityService.supported) {
                                recorder.addData("humidity", humidityService.humidityMeters.getLast().toDataString());
                            }

                            if (cpuStrengthService.supported) {
                                recorder.addData("cpu", cpuStrengthService.cpuStrengths.getLast().toDataString());
                            }

                            if (memoryUsageService.supported) {
                                recorder.addData("memory", memoryUsageService.memoryUsageMeters.getLast().toDataString());
                            }

                            if (networkUsageService.supported) {
                                recorder.addData("network", networkUsageService.networkUsageMeters.getLast().toDataString());
                            }
                        }
                    }

                    // busy is set before the broadcast. A copy of the template is sent so that
                    // changes to its extras on the next tick cannot affect the intent being
                    // delivered.
                    busy = true;
                    LocalBroadcastManager.getInstance(MyApplication.this.getApplicationContext()).sendBroadcast(new Intent(intent));
                }
            }, 0, TIMEOUT_INTERVAL);
        }
    }
}
