/*
 * Shows a live dashboard of device sensors: line charts for motion, magnetic field, light, sound,
 * proximity, steps and network traffic, plus a GPS map trail, a compass, a barometer dial and text
 * tiles. onCreate builds each chart with fixed axes and empty data sets, and asks for the map
 * asynchronously. onMapReady then adds the circle, marker and polyline that later updates move.
 * loadHistoricData reads the sample lists held by the application object and appends only samples
 * newer than lastUpdate to the fast charts; its slowUpdate flag gates the map, the text tiles and
 * the step and network charts. Tapping a tile opens a detail screen, using a shared-element
 * transition where the platform supports it.
 */
package com.fenletra.sensorlab;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenletra.sensorlab.helpers.Utilities;
import com.fenletra.sensorlab.sensors.BatteryLevel;
import com.fenletra.sensorlab.sensors.GPSMeter;
import com.fenletra.sensorlab.sensors.HumidityMeter;
import com.fenletra.sensorlab.sensors.MemoryUsageMeter;
import com.fenletra.sensorlab.sensors.SignalStrength;
import com.fenletra.sensorlab.sensors.TemperatureMeter;

import java.util.LinkedList;
import java.util.Locale;

/**
 * The map arrives through OnMapReadyCallback. Until onMapReady runs, mMap is null and every map
 * update is skipped.
 */
public class FullscreenActivity extends SensorActivity implements OnMapReadyCallback {
    /**
     * Each chart is bound to its layout view by a setup method during onCreate. Its data sets are
     * filled later by addChartEntry, and the data set indexes used there follow the order in which
     * the sets were added.
     */
    private LineChart mChartAccelerometer;
    private LineChart mChartMagneticField;
    private LineChart mChartLightMeter;
    private LineChart mChartSound;
    private LineChart mChartGyroscopeMeter;
    private LineChart mChartProximityMeter;
    private LineChart mChartCPU;
    private LineChart mChartStepCounter;
    private LineChart mChartNetworkUsage;

    /**
     * These map overlays are created once in onMapReady and are only moved or updated afterwards,
     * so they are non-null once mMap is.
     */
    private Circle locationCircle;
    private Polyline polyLine;
    private Marker locationMarker;
    private GoogleMap mMap;

    /**
     * Counts calls with slowUpdate set; tiles that rarely change only refresh when this count
     * modulo 5 equals 2, so on the 2nd, 7th, 12th call and so on.
     */
    private int slowUpdateCount = 0;
    /**
     * Shows either the wall-clock time or, during playback, the time of the sample being replayed.
     */
    private TextView textViewTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the setup methods below.
        setContentView(R.layout.activity_fullscreen);

        textViewTime = (TextView)findViewById(R.id.textViewAdditionalTime);

        // Each setup method looks up its chart, applies the shared defaults and adds empty data
        // sets. loadHistoricData later relies on those sets existing at indexes 0, 1 and 2.
        setupAccelerometer();
        setupSoundMeter();
        setupMagneticFieldMeter();
        setupLightMeter();
        setupGyroscopeMeter();
        setupProximityMeter();
        setupStepCounterMeter();
        setupNetworkUsageMeter();

        // The map fragment comes from the layout. getMapAsync delivers the map later to
        // onMapReady, so the first updates may run without a map.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        setupAds();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the overlays are added; loadHistoricData checks this field to know the
        // overlays exist.
        mMap = googleMap;

        // The starting center and radius are replaced with the latest fix on the next slow update.
        // The fill uses alpha 100 out of 255, so it is semi-transparent.
        locationCircle = mMap.addCircle(new CircleOptions()
                .center(new LatLng(-33.90001, 18.85579))
                .radius(5.6)
                .strokeWidth(0)
                .strokeColor(Color.WHITE)
                .fillColor(Color.argb(100, 43, 156, 255)));

        // The marker starts hidden and only becomes visible once a GPS fix has been drawn.
        locationMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(-33.90001, 18.85579))
                .visible(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bluecircle))
                .anchor(0.5f,0.5f));


        // Starts with no points; setPoints replaces the whole path on each slow update.
        polyLine = mMap.addPolyline(new PolylineOptions().color(Color.rgb(172, 134, 44)));


        // The map works as a static preview: gestures are off, and any tap goes to mapClick
        // instead.
        mMap.getUiSettings().setAllGesturesEnabled(false);

        mMap.setOnMarkerClickListener(
                new GoogleMap.OnMarkerClickListener() {
                    // Returning true consumes the marker tap, so the map's default marker handling
                    // does not also run.
                    public boolean onMarkerClick(Marker marker) {
                    mapClick();
                    return true;
                }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mapClick();
            }
        });

        // The map style JSON is read from a string resource.
        mMap.setMapStyle(new MapStyleOptions(getResources()
                .getString(R.string.style_json)));


    }

    /**
     * Opens the accelerometer detail screen. On API 21 and up, if the chart view exists, it is
     * passed as a shared element under its transition name. Otherwise an empty options bundle is
     * passed.
     */
    public void accelerometerClick(View view){

        Intent intent = new Intent(getApplicationContext(), AccelerometerActivity.class);
        View sharedView = findViewById(R.id.chartmain);

        Bundle transitionActivityOptions = new Bundle();

        // Scene transitions need API 21, so older devices always get the empty bundle.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);

    }

    /**
     * For six sensors, clears the tile's note when the service reports support and shows the
     * not-supported message otherwise. loadHistoricData calls this only on every fifth slow
     * update.
     */
    private void drawUnsupportedLabels(){

        TextView textViewAccelerometerUnsupported = (TextView) findViewById(R.id.textViewAccelerometerUnsupported);
        // Each sensor's supported flag is read from its service on the application object on every
        // call, so a change in support shows up on the next refresh.
        if (((MyApplication)this.getApplication()).accelerometerService.supported){
            textViewAccelerometerUnsupported.setText("");
        } else {
            textViewAccelerometerUnsupported.setText(R.string.notSupportedMessage);
        }

        TextView textViewLightMeterUnsupported = (TextView) findViewById(R.id.textViewLightMeterUnsupported);
        if (((MyApplication)this.getApplication()).lightService.supported){
            textViewLightMeterUnsupported.setText("");
        } else {
            textViewLightMeterUnsupported.setText(R.string.notSupportedMessage);
        }

        TextView textViewSoundMeterUnsupported = (TextView) findViewById(R.id.textViewSoundMeterUnsupported);
        if (((MyApplication)this.getApplication()).soundMeterService.supported){
            textViewSoundMeterUnsupported.setText("");
        } else {
            textViewSoundMeterUnsupported.setText(R.string.notSupportedMessage);
        }

        TextView textViewGyroscopeUnsupported = (TextView) findViewById(R.id.textViewGyroscopeUnsupported);
        if (((MyApplication)this.getApplication()).gyroscopeMeterService.supported){
            textViewGyroscopeUnsupported.setText("");
        } else {
            textViewGyroscopeUnsupported.setText(R.string.notSupportedMessage);
        }

        TextView textViewMagneticFieldUnsupported = (TextView) findViewById(R.id.textViewMagneticFieldUnsupported);
        if (((MyApplication)this.getApplication()).magneticFieldService.supported){
            textViewMagneticFieldUnsupported.setText("");
        }
        else {
            textViewMagneticFieldUnsupported.setText(R.string.notSupportedMessage);
        }

        TextView textViewProximityUnsupported = (TextView) findViewById(R.id.textViewProximityMeterUnsupported);
        if (((MyApplication)this.getApplication()).proximityMeterService.supported){
            textViewProximityUnsupported.setText("");
        }
        else {
            textViewProximityUnsupported.setText(R.string.notSupportedMessage);
        }
    }

    /**
     * Appends only samples newer than lastUpdate to the fast charts, and when slowUpdate is set
     * also refreshes the slower tiles. Every sensor list is read at indexes 0 to 99, so each list
     * must hold at least 100 entries.
     */
    @Override
    protected void loadHistoricData(boolean slowUpdate) {
        // Index of the first sample to append. It stays 0 when no already-drawn sample is found,
        // which redraws the whole window.
        int from = 0;

        // Index 99 holds the newest sample. If its time already equals lastUpdate, nothing new has
        // arrived and the whole update is skipped, slow part included.
        if (((MyApplication)this.getApplication()).accelerometerService.accelerometers.get(99).time == lastUpdate){
            return;
        }

        // start right after the newest sample that was already drawn
        for (int i = 99; i > 0; i--){

            // Scans from newest to oldest and never tests index 0. Example: if the time at index
            // 96 equals lastUpdate, from becomes 97 and only indexes 97 to 99 are appended.
            if (((MyApplication)this.getApplication()).accelerometerService.accelerometers.get(i).time <= lastUpdate){
                from = i + 1;
                break;
            }
        }

        // from reaches 100 only when index 99 itself is older than lastUpdate. In that case the
        // window restarts at 0 instead of reading past the list.
        if (from > 99){
            from = 0;
            Log.d("xx", "Reloading from 0");
        }

        // The slow block refreshes the map, the text tiles and the step and network charts. Those
        // two charts are replotted in full each time rather than appended.
        if (slowUpdate) {

            slowUpdateCount++;
            if (slowUpdateCount % 5 == 2) {

                drawUnsupportedLabels();

            }

            // Needs both the map and at least one GPS fix, because getLast below requires a
            // non-empty list.
            if (mMap != null && ((MyApplication)this.getApplication()).gpsService.gpsMeters.size() > 0){
                locationCircle.setCenter(new LatLng(((MyApplication)this.getApplication()).gpsService.gpsMeters.getLast().lat, ((MyApplication)this.getApplication()).gpsService.gpsMeters.getLast().lng));
                // The radius in metres is the fix's accuracy plus 30; for example, an accuracy of
                // 12 gives a circle of 42.
                locationCircle.setRadius((((MyApplication)this.getApplication()).gpsService.gpsMeters.getLast().accuracy+30f));

                // Every stored fix becomes a polyline point, and the loop tracks the smallest and
                // largest latitude and longitude for the camera bounds. The four Double values
                // start as null so that the first point seeds all of them.
                LinkedList<LatLng> points = new LinkedList<LatLng>();
                Double maxLat = null;
                Double maxLng = null;
                Double minLat = null;
                Double minLng = null;

                for (int i = 0; i < ((MyApplication)this.getApplication()).gpsService.gpsMeters.size(); i++){

                    GPSMeter gpsmeter = ((MyApplication)this.getApplication()).gpsService.gpsMeters.get(i);

                    LatLng tmpLatLng = new LatLng(gpsmeter.lat,gpsmeter.lng);

                    points.add(tmpLatLng);

                    // Each of the four bounds uses the same pattern: start from this point's
                    // value, then widen it against the value carried so far, if there is one.
                    double bound = tmpLatLng.latitude;
                    if (maxLat != null){
                        bound = Math.max(bound, maxLat);
                    }
                    maxLat = bound;

                    bound = tmpLatLng.latitude;
                    if (minLat != null){
                        bound = Math.min(bound, minLat);
                    }
                    minLat = bound;

                    bound = tmpLatLng.longitude;
                    if (maxLng != null){
                        bound = Math.max(bound, maxLng);
                    }
                    maxLng = bound;

                    bound = tmpLatLng.longitude;
                    if (minLng != null){
                        bound = Math.min(bound, minLng);
                    }
                    minLng = bound;

                }

                // Caps zoom-in, which limits the camera when all fixes coincide and the bounds
                // have zero size.
                mMap.setMaxZoomPreference(15.0f);

                // maxLat is set whenever points is non-empty, so these two checks pass or fail
                // together.
                if (points.size() > 0 && maxLat != null) {

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    // Two opposite corners are enough for the builder to span every point.
                    builder.include(new LatLng(maxLat,maxLng));
                    builder.include(new LatLng(minLat,minLng));


                    // Replaces the trail with every stored fix, oldest first.
                    polyLine.setPoints(points);

                    try{
                        // Fits the bounds with 48 pixels of padding. newLatLngBounds can throw
                        // IllegalStateException before the map has been laid out; the exception is
                        // caught, so the camera stays where it was and the rest of the update
                        // still runs.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 48));
                    } catch (IllegalStateException ise){

                    }


                }

                // The marker moves to the newest fix and stays visible from the first fix onward.
                GPSMeter latestGpsMeter = ((MyApplication)this.getApplication()).gpsService.gpsMeters.getLast();

                locationMarker.setPosition(new LatLng(latestGpsMeter.lat,latestGpsMeter.lng));
                locationMarker.setVisible(true);

                TextView tv = ((TextView)findViewById(R.id.textViewGps));
                if (tv != null){
                    // Dividing by 1000 and multiplying by 60 twice multiplies the speed by 3.6, so
                    // 10 shows as 36 km/h. All four values are rounded to whole numbers.
                    tv.setText(String.format(Locale.US, "Speed: %dkm/h\nAccuracy: %dm\nAltitude: %dm\nSatellites: %d", Math.round(latestGpsMeter.speed/1000*60*60), Math.round(latestGpsMeter.accuracy), Math.round(latestGpsMeter.altitude), latestGpsMeter.satellitesInUse));
                }
            }

            ImageView imageViewBarometerPoint = ((ImageView)findViewById(R.id.imageViewBarometerPoint));
            TextView textViewPressure = ((TextView)findViewById(R.id.textViewPressure));
            // When pressure is unsupported, the dial is hidden and the text set to N/A. When it is
            // supported but has no readings yet, both views keep their previous state.
            if (((MyApplication)this.getApplication()).pressureMeterService.supported) {

                if (((MyApplication) this.getApplication()).pressureMeterService.pressureMeters.size() > 0) {

                    if (textViewPressure != null)
                        textViewPressure.setText(String.format(Locale.US, "%.2fhPa", ((MyApplication) this.getApplication()).pressureMeterService.pressureMeters.getLast().hPa));

                    if (imageViewBarometerPoint != null && ((MyApplication) this.getApplication()).pressureMeterService.pressureMeters.size() > 0) {

                        imageViewBarometerPoint.setVisibility(View.VISIBLE);

                        // The needle angle is (1015 - hPa) * 90 / 33, negated. So 1015 hPa gives 0
                        // degrees, 1048 gives 90 and 982 gives -90, and each 33 hPa turns it a
                        // quarter turn.
                        imageViewBarometerPoint.setRotation(((1015f - ((MyApplication) this.getApplication()).pressureMeterService.pressureMeters.getLast().hPa) * 90f) / 33f * -1f);

                    }
                }
            } else {

                imageViewBarometerPoint.setVisibility(View.INVISIBLE);
                textViewPressure.setText("N/A");
            }

              // Each text value below defaults to N/A and is replaced only when its list has at
              // least one reading. Only the newest reading is shown.
              String memoryUsage = "N/A";
            if (((MyApplication)this.getApplication()).memoryUsageService.memoryUsageMeters.size() > 0){
                MemoryUsageMeter memoryUsageMeter = ((MyApplication)this.getApplication()).memoryUsageService.memoryUsageMeters.getLast();
                // bytesToHuman formats the byte total from totalUsed for display.
                memoryUsage = String.format(Locale.US,"%s", Utilities.bytesToHuman(memoryUsageMeter.totalUsed()));

            }

            String batteryLevel = "N/A";
            String batteryTemperature = "N/A";
            if (((MyApplication)this.getApplication()).batteryLevelService.batteryLevels.size() > 0){
                BatteryLevel batteryLevelMeter = ((MyApplication)this.getApplication()).batteryLevelService.batteryLevels.getLast();
                // The doubled percent sign prints a literal percent sign after the level.
                batteryLevel = String.format(Locale.US,"%d%%", batteryLevelMeter.level);
                batteryTemperature = String.format(Locale.US,"%.1f°C", batteryLevelMeter.temperature);
            }

            String signalStrength = "N/A";
            if (((MyApplication)this.getApplication()).signalStrengthService.signalStrengths.size() > 0){
                SignalStrength signalStrengthMeter = ((MyApplication)this.getApplication()).signalStrengthService.signalStrengths.getLast();
                // The calculated level is read as a value out of 4, so 3 shows as 75% and 4 as
                // 100%.
                signalStrength = String.format(Locale.US,"%d%%", Math.round(((double)signalStrengthMeter.getCalculatedLevel()*100/4)));
            }

            String temperature = "N/A";
            if (((MyApplication)this.getApplication()).temperatureService.temperatureMeters.size() > 0){
                TemperatureMeter meter = ((MyApplication)this.getApplication()).temperatureService.temperatureMeters.getLast();
                temperature = String.format(Locale.US,"%.1f°C", meter.degrees);
            }

            String humidity = "N/A";
            if (((MyApplication)this.getApplication()).humidityService.humidityMeters.size() > 0){
                HumidityMeter meter = ((MyApplication)this.getApplication()).humidityService.humidityMeters.getLast();
                humidity = String.format(Locale.US,"%.1f%%", meter.relativeHumidity);
            }

            // The step chart is rebuilt from scratch: its last data set is removed, a new filled
            // set is added, and every stored count is plotted again.
            LineData data = mChartStepCounter.getData();
            if (((MyApplication)this.getApplication()).stepCounterService.supported){
                if (data != null && ((MyApplication)this.getApplication()).stepCounterService.stepCounters.size() > 0){
                    // The chart holds one set from setupStepCounterMeter, so after this removal
                    // and the add below it again holds exactly one.
                    data.removeDataSet(data.getDataSetByIndex(data.getDataSetCount()-1));
                    mChartStepCounter.notifyDataSetChanged();
                    mChartStepCounter.invalidate();

                    LineDataSet set = createSet("steps", "steps", Color.rgb(117, 37, 26));
                    set.setDrawFilled(true);
                    set.setFillColor(Color.argb(200, 240, 99, 99));
                    set.setFillAlpha(50);
                    data.addDataSet(set);
                    mChartStepCounter.notifyDataSetChanged();
                    mChartStepCounter.invalidate();

                    // Adds a point at x 0, y 0 before the stored counts are plotted.
                    addChartEntry(0, 0, 0, mChartStepCounter, 100);

                    // The first non-zero count becomes the baseline, so both the chart and the
                    // tile show steps counted since then. Zero counts are skipped entirely.
                    long firstStepCount = 0;
                    for (int i = 0; i < ((MyApplication)this.getApplication()).stepCounterService.stepCounters.size(); i++){

                        if (((MyApplication)this.getApplication()).stepCounterService.stepCounters.get(i).stepCount == 0){
                            continue;
                        }
                        else if (firstStepCount == 0){
                            firstStepCount = ((MyApplication)this.getApplication()).stepCounterService.stepCounters.get(i).stepCount;
                        } else {

                            long time = ((MyApplication)this.getApplication()).stepCounterService.stepCounters.get(i).time;
                            // Each counted sample adds two points: the previous count just before
                            // this time, then the new count at this time, which draws a staircase.
                            // Example: counts 120, 125 and 130 give a baseline of 120, then points
                            // (t2-1, 0), (t2, 5), (t3-1, 5) and (t3, 10).
                            if (i > 0)
                                addChartEntry(time-1, ((MyApplication)this.getApplication()).stepCounterService.stepCounters.get(i-1).stepCount - firstStepCount, 0, mChartStepCounter, 100);

                            addChartEntry(time, ((MyApplication)this.getApplication()).stepCounterService.stepCounters.get(i).stepCount - firstStepCount, 0, mChartStepCounter, 100);
                        }

                    }
                    // The tile shows the newest count minus the baseline. If no non-zero count was
                    // found, the baseline is 0 and the raw count is shown.
                    String stepCounterStr = String.valueOf(((MyApplication)this.getApplication()).stepCounterService.stepCounters.getLast().stepCount - firstStepCount);
                    ((TextView)findViewById(R.id.textViewStepCounter)).setText(stepCounterStr);
                }
            } else {
                // N/A is written only on the same 2-mod-5 slow calls that refresh the unsupported
                // labels.
                if (slowUpdateCount % 5 == 2)
                    ((TextView)findViewById(R.id.textViewStepCounter)).setText("N/A");
            }

            TextView textViewAdditional = ((TextView)findViewById(R.id.textViewAdditional));
            // The bold tags are rendered by Html.fromHtml below; the string is not shown as plain
            // text.
            String textViewStyleString = String.format(Locale.US, "<b>Memory Usage:</b> %s <b>Signal:</b> %s  <b>Battery:</b> %s(%s)  <b>Temp:</b> %s  <b>Humidity:</b> %s",memoryUsage, signalStrength, batteryLevel, batteryTemperature, temperature, humidity);
            if (textViewAdditional != null) {
                textViewAdditional.setText(Html.fromHtml(textViewStyleString));
            }

            // Plots bytes received per interval for indexes 1 to 99, replotting the whole window
            // on every slow update. The window size is 99 because each pass adds 99 points.
            for (int i = 1; i < 100; i++) {

                long time = ((MyApplication)this.getApplication()).networkUsageService.networkUsageMeters.get(i).time;
                long bytesFrom = (((MyApplication)this.getApplication()).networkUsageService.networkUsageMeters.get(i).totalReceived);
                long bytesTo = (((MyApplication)this.getApplication()).networkUsageService.networkUsageMeters.get(i-1).totalReceived);
                // A previous total of 0 is treated as equal to the current one, giving a delta of
                // 0 instead of a jump up from zero.
                if (bytesTo == 0){
                    bytesTo = bytesFrom;
                }

                if (bytesTo > 0) {
                    long bytes = bytesFrom - bytesTo;
                    // The service's maxUsage is raised whenever a delta exceeds it. Example:
                    // totals of 1000 then 1500 give 500, which is stored if it is above the
                    // current maxUsage.
                    if (bytes > ((MyApplication) this.getApplication()).networkUsageService.maxUsage) {
                        ((MyApplication) this.getApplication()).networkUsageService.maxUsage = bytes;
                    }
                }


                // The y value is the same delta tested above; the point is added even when bytesTo
                // is not positive.
                addChartEntry(time, bytesFrom - bytesTo, 0, mChartNetworkUsage, 99);
            }

            // Only the two charts rebuilt in the slow block are redrawn here; the fast charts are
            // redrawn at the end.
            invalidateChart(mChartStepCounter);
            invalidateChart(mChartNetworkUsage);
        }

        // Runs on every call, not only slow ones. With more than 4 readings, the stored
        // lowPassAzimuth is blended in turn with the three newest azimuths, newest first, using
        // factor 0.08, then rounded and stored back. Otherwise the newest azimuth is used
        // directly.
        if (((MyApplication)this.getApplication()).compassService.supported){
            ImageView imageViewCompass = ((ImageView)findViewById(R.id.imageViewCompass));
            if (((MyApplication)this.getApplication()).compassService.compassMeters.size() > 4){

                float avg = ((MyApplication)this.getApplication()).compassService.lowPassAzimuth;

                for (int i = 1; i < 4; i++){
                    // For i from 1 to 3 this reads the readings at size-1, size-2 and size-3.
                    int a = ((MyApplication)this.getApplication()).compassService.compassMeters.get(((MyApplication)this.getApplication()).compassService.compassMeters.size()-i).azimuth;
                    avg = ((MyApplication)this.getApplication()).compassService.get_avg_with_dampning(avg, a, 0.08f);
                }

                ((MyApplication)this.getApplication()).compassService.lowPassAzimuth = Math.round(avg);
            } else {
                ((MyApplication) this.getApplication()).compassService.lowPassAzimuth = ((MyApplication) this.getApplication()).compassService.compassMeters.getLast().azimuth;
            }

            // Negated so the image turns against the heading; a heading of 90 rotates it by -90
            // degrees.
            imageViewCompass.setRotation(((MyApplication)this.getApplication()).compassService.lowPassAzimuth * -1);

            TextView textViewCompass = ((TextView)findViewById(R.id.textViewCompass));
            // The text shows the same smoothed value used for the rotation.
            textViewCompass.setText(String.valueOf(((MyApplication)this.getApplication()).compassService.lowPassAzimuth)+"°");
        } else {
            // On fast calls slowUpdateCount does not change, so N/A is rewritten on every call
            // while the count sits at a value that is 2 mod 5.
            if (slowUpdateCount % 5 == 2)
                ((TextView) findViewById(R.id.textViewCompass)).setText("N/A");
        }

        // Defaults to the current wall-clock time.
        String currentTimeStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date()).toString();

        if (((MyApplication)this.getApplication()).playback.playback){
            // During playback the shown time is the playback start plus the current playback
            // position, which is the moment of the replayed sample.
            final Long currentSystemTimestamp = ((MyApplication)this.getApplication()).playback.getPlaybackStartTimestamp() + ((MyApplication)this.getApplication()).playback.getPlaybackCurrentTime();
            currentTimeStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date(currentSystemTimestamp)).toString();

        }

         // Null when the layout has no such view, in which case the time is not shown.
         if (textViewTime != null)
            textViewTime.setText(currentTimeStr);

        // The fast charts append indexes from to 99 and keep 100 points each. The same from, found
        // from accelerometer times, is applied to every sensor list by index, and the sound chart
        // also takes its x values from the accelerometer's times.
        for (int i = from; i < 100; i++) {
            float time = ((MyApplication)this.getApplication()).accelerometerService.accelerometers.get(i).time;
            // The two sound sets mirror each other around zero: 50 dB gives 30 on set 0 and -30 on
            // set 1, and the two filled sets form a band.
            addChartEntry(time, (float) ((MyApplication)this.getApplication()).soundMeterService.soundMeters.get(i).db - 20, 0, mChartSound, 100);
            addChartEntry(time, (float) ((MyApplication)this.getApplication()).soundMeterService.soundMeters.get(i).db * -1 + 20, 1, mChartSound, 100);
        }

        for (int i = from; i < 100; i++) {
            // Uses a long time here, unlike the float times of the other loops, because lastUpdate
            // is assigned from it below.
            long time = ((MyApplication)this.getApplication()).accelerometerService.accelerometers.get(i).time;
            addChartEntry(time, (((MyApplication)this.getApplication()).accelerometerService.accelerometers.get(i).x), 0, mChartAccelerometer, 100);
            addChartEntry(time, (((MyApplication)this.getApplication()).accelerometerService.accelerometers.get(i).y), 1, mChartAccelerometer, 100);
            addChartEntry(time, (((MyApplication)this.getApplication()).accelerometerService.accelerometers.get(i).z), 2, mChartAccelerometer, 100);
            // After the loop, lastUpdate holds the time at index 99, which the next call compares
            // against. In this class it advances only here.
            lastUpdate = time;
        }

        for (int i = from; i < 100; i++) {
            // Magnetic x, y and z go to sets 0, 1 and 2, in the order setupMagneticFieldMeter
            // added them.
            float time = ((MyApplication)this.getApplication()).magneticFieldService.magneticFields.get(i).time;
            addChartEntry(time, ((MyApplication)this.getApplication()).magneticFieldService.magneticFields.get(i).x, 0, mChartMagneticField, 100);
            addChartEntry(time, ((MyApplication)this.getApplication()).magneticFieldService.magneticFields.get(i).y, 1, mChartMagneticField, 100);
            addChartEntry(time, ((MyApplication)this.getApplication()).magneticFieldService.magneticFields.get(i).z, 2, mChartMagneticField, 100);
        }

        for (int i = from; i < 100; i++) {
            // Gyroscope x, y and z go to sets 0, 1 and 2 on its -5 to 5 axis.
            float time = ((MyApplication)this.getApplication()).gyroscopeMeterService.gyroscopeMeters.get(i).time;
            addChartEntry(time, ((MyApplication)this.getApplication()).gyroscopeMeterService.gyroscopeMeters.get(i).x, 0, mChartGyroscopeMeter, 100);
            addChartEntry(time, ((MyApplication)this.getApplication()).gyroscopeMeterService.gyroscopeMeters.get(i).y, 1, mChartGyroscopeMeter, 100);
            addChartEntry(time, ((MyApplication)this.getApplication()).gyroscopeMeterService.gyroscopeMeters.get(i).z, 2, mChartGyroscopeMeter, 100);
        }

        for (int i = from; i < 100; i++) {
            float time = ((MyApplication)this.getApplication()).lightService.lightMeters.get(i).time;
            // normalizedLux values are plotted on the 0 to 4.8 axis set in setupLightMeter.
            addChartEntry(time, ((MyApplication)this.getApplication()).lightService.lightMeters.get(i).normalizedLux(), 0, mChartLightMeter, 100);
        }

        for (int i = from; i < 100; i++) {
            // Proximity distance is plotted on the -5 to 30 axis set in setupProximityMeter.
            float time = ((MyApplication)this.getApplication()).proximityMeterService.proximityMeters.get(i).time;
            addChartEntry(time, ((MyApplication)this.getApplication()).proximityMeterService.proximityMeters.get(i).distance, 0, mChartProximityMeter, 100);
        }



        // The fast charts are redrawn once, after all their entries have been added.
        invalidateChart(mChartAccelerometer);
        invalidateChart(mChartSound);
        invalidateChart(mChartMagneticField);
        invalidateChart(mChartLightMeter);
        invalidateChart(mChartGyroscopeMeter);
        invalidateChart(mChartProximityMeter);
    }

    /**
     * Notifies the chart and its data of the new entries and redraws. The sequence is run twice in
     * a row.
     */
    private void invalidateChart(LineChart chart){
        chart.notifyDataSetChanged();
        chart.getData().notifyDataChanged();
        chart.invalidate();
        chart.notifyDataSetChanged();
        chart.getData().notifyDataChanged();
        chart.invalidate();
    }

    /**
     * Builds an empty line set in the given color, plotted against the left axis, with no point
     * circles or value labels. The label is set separately from the constructor's description.
     */
    private LineDataSet createSet(String label, String description, int color){
        LineDataSet set = new LineDataSet(null, description);
        set.setLineWidth(1.3f);
        set.setLabel(label);
        set.setDrawCircles(false);
        set.setColor(color);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        return set;
    }

    /**
     * Shared look for every chart: no grid, legend, description or x labels, and every touch
     * interaction turned off.
     */
    private void setupChartDefaults(LineChart chart){
        chart.setDrawGridBackground(false);

        // This text appears while a chart has no data to draw.
        chart.setNoDataText("Not supported on your device.");


        chart.setDescription("");
        chart.getXAxis().setDrawLabels(false);
        chart.getXAxis().setDrawGridLines(false);

        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisRight().setDrawGridLines(false);

        // A left viewport offset of -40 pulls the plot area past the chart's left edge.
        chart.setViewPortOffsets(-40, 0, 0, 0);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setHighlightPerTapEnabled(false);

        chart.setPinchZoom(false);
        chart.setScaleXEnabled(false);

        chart.getLegend().setEnabled(false);
    }

    /**
     * The accelerometer axis is fixed from -12 to 18 with right-axis labels off. Sets 0, 1 and 2
     * receive x, y and z from loadHistoricData.
     */
    private void setupAccelerometer(){
        mChartAccelerometer = (LineChart) findViewById(R.id.chartmain);

        setupChartDefaults(mChartAccelerometer);

        YAxis leftAxis = mChartAccelerometer.getAxisLeft();
        leftAxis.setAxisMaxValue(18f);
        leftAxis.setAxisMinValue(-12f);
        leftAxis.setDrawLabels(false);
        leftAxis.setXOffset(0);
        mChartAccelerometer.getAxisRight().setEnabled(false);
        // Shows at most 120 x units at a time.
        mChartAccelerometer.setVisibleXRangeMaximum(120);

        // The data object must exist before sets are added, and addChartEntry does nothing while
        // it is null.
        mChartAccelerometer.setData(new LineData());
        mChartAccelerometer.setDrawGridBackground(false);
        mChartAccelerometer.setDrawMarkerViews(false);
        mChartAccelerometer.setDrawBorders(false);

        LineData data = mChartAccelerometer.getData();

        LineDataSet set1 = createSet("distance", "distance", Color.rgb(240, 99, 99));
        LineDataSet set2 = createSet("y", "y", Color.rgb(99, 240, 99));
        LineDataSet set3 = createSet("z", "z", Color.rgb(99, 99, 240));

        data.addDataSet(set1);
        data.addDataSet(set2);
        data.addDataSet(set3);

        mChartAccelerometer.invalidate();


    }

    /**
     * Two filled sets: index 0 takes the positive half and index 1 the mirrored half plotted in
     * loadHistoricData. The -100 to 100 axis fits both halves.
     */
    private void setupSoundMeter(){
        mChartSound= (LineChart) findViewById(R.id.chartSound);

        setupChartDefaults(mChartSound);

        YAxis leftAxis = mChartSound.getAxisLeft();
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(-100f);
        leftAxis.setDrawLabels(false);
        mChartSound.getAxisRight().setEnabled(false);
        mChartSound.setVisibleXRangeMaximum(120);

        mChartSound.setData(new LineData());

        mChartSound.setGridBackgroundColor(Color.rgb(240, 99, 99));

        LineData data = mChartSound.getData();
        LineDataSet set1 = createSet("dbplus", "dbplus", Color.rgb(240, 99, 99));
        set1.setDrawFilled(true);
        set1.setFillColor(Color.rgb(240, 99, 99));
        data.addDataSet(set1);

        set1 = createSet("dbminus", "dbminus", Color.rgb(240, 99, 99));
        set1.setDrawFilled(true);
        set1.setFillColor(Color.rgb(240, 99, 99));
        data.addDataSet(set1);

        mChartSound.invalidate();


    }

    /**
     * Same three-set x, y, z layout as the accelerometer, on a -100 to 100 axis.
     */
    private void setupMagneticFieldMeter(){
        mChartMagneticField= (LineChart) findViewById(R.id.chartMagnet);

        setupChartDefaults(mChartMagneticField);

        YAxis leftAxis = mChartMagneticField.getAxisLeft();
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(-100f);
        leftAxis.setDrawLabels(false);
        mChartMagneticField.getAxisRight().setEnabled(false);
        mChartMagneticField.setVisibleXRangeMaximum(120);

        mChartMagneticField.setData(new LineData());

        LineData data = mChartMagneticField.getData();

        LineDataSet set1 = createSet("x", "x", Color.rgb(240, 99, 99));
        LineDataSet set2 = createSet("y", "y", Color.rgb(99, 240, 99));
        LineDataSet set3 = createSet("z", "z", Color.rgb(99, 99, 240));

        data.addDataSet(set1);
        data.addDataSet(set2);
        data.addDataSet(set3);

        mChartMagneticField.invalidate();


    }

    /**
     * A single set on a fixed 0 to 4.8 axis; no visible x range limit is set here, unlike the
     * other fast charts.
     */
    private void setupLightMeter(){
        mChartLightMeter= (LineChart) findViewById(R.id.chartLightMeter);

        setupChartDefaults(mChartLightMeter);

        mChartLightMeter.setDescriptionPosition(200f, 44f);

        YAxis leftAxis = mChartLightMeter.getAxisLeft();
        leftAxis.setAxisMaxValue(4.8f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setDrawLabels(false);
        mChartLightMeter.getAxisRight().setEnabled(false);

        mChartLightMeter.setData(new LineData());

        LineData data = mChartLightMeter.getData();

        LineDataSet set1 = createSet("x", "x", Color.rgb(240, 99, 99));

        data.addDataSet(set1);

        mChartLightMeter.invalidate();


    }

    /**
     * A single set of distance values on a -5 to 30 axis.
     */
    private void setupProximityMeter(){
        mChartProximityMeter= (LineChart) findViewById(R.id.chartProximity);

        setupChartDefaults(mChartProximityMeter);

        YAxis leftAxis = mChartProximityMeter.getAxisLeft();
        leftAxis.setAxisMaxValue(30f);
        leftAxis.setAxisMinValue(-5f);
        leftAxis.setDrawLabels(false);
        mChartProximityMeter.getAxisRight().setEnabled(false);
        mChartProximityMeter.setVisibleXRangeMaximum(120);

        mChartProximityMeter.setData(new LineData());

        LineData data = mChartProximityMeter.getData();

        LineDataSet set1 = createSet("proximity", "proximity", Color.rgb(240, 99, 99));

        data.addDataSet(set1);

        mChartProximityMeter.invalidate();


    }

    /**
     * No axis limits are set, so the y range follows the plotted deltas.
     */
    private void setupNetworkUsageMeter(){
        mChartNetworkUsage = (LineChart) findViewById(R.id.chartNetwork);

        setupChartDefaults(mChartNetworkUsage);

        YAxis leftAxis = mChartNetworkUsage.getAxisLeft();
        leftAxis.setDrawLabels(false);
        mChartNetworkUsage.getAxisRight().setEnabled(false);
        mChartNetworkUsage.setVisibleXRangeMaximum(120);

        mChartNetworkUsage.setData(new LineData());

        LineData data = mChartNetworkUsage.getData();

        LineDataSet set1 = createSet("network", "network", Color.rgb(99, 99, 240));
        set1.setDrawFilled(true);
        set1.setFillColor(Color.rgb(99, 99, 240));
        data.addDataSet(set1);

        mChartNetworkUsage.invalidate();


    }

    /**
     * Starts with one unfilled set. Each slow update swaps it for a filled replacement.
     */
    private void setupStepCounterMeter(){
        mChartStepCounter = (LineChart) findViewById(R.id.chartStepCounter);

        setupChartDefaults(mChartStepCounter);



        YAxis leftAxis = mChartStepCounter.getAxisLeft();
        leftAxis.setDrawLabels(false);
        mChartStepCounter.getAxisRight().setEnabled(false);

        mChartStepCounter.setData(new LineData());

        LineData data = mChartStepCounter.getData();

        LineDataSet set1 = createSet("steps", "steps", Color.rgb(240, 99, 99));

        data.addDataSet(set1);

        mChartStepCounter.invalidate();


    }

    private void setupCPUMeter(){
        mChartCPU = (LineChart) findViewById(R.id.chartCpu);

        setupChartDefaults(mChartCPU);

        YAxis leftAxis = mChartCPU.getAxisLeft();
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setDrawLabels(false);
        mChartCPU.getAxisRight().setEnabled(false);
        mChartCPU.setVisibleXRangeMaximum(120);

        mChartCPU.setData(new LineData());

        LineData data = mChartCPU.getData();

        LineDataSet set1 = createSet("cpu", "cpu", Color.rgb(240, 99, 99));
        set1.setDrawFilled(true);
        set1.setFillColor(Color.rgb(240, 99, 99));
        data.addDataSet(set1);

        mChartCPU.invalidate();


    }

    /**
     * Gyroscope chart with x, y and z sets on a -5 to 5 axis.
     */
    private void setupGyroscopeMeter(){

        mChartGyroscopeMeter= (LineChart) findViewById(R.id.chartGyroscope);

        setupChartDefaults(mChartGyroscopeMeter);

        YAxis leftAxis = mChartGyroscopeMeter.getAxisLeft();
        leftAxis.setAxisMaxValue(5f);
        leftAxis.setAxisMinValue(-5f);
        leftAxis.setDrawLabels(false);
        mChartGyroscopeMeter.getAxisRight().setEnabled(false);
        mChartGyroscopeMeter.setVisibleXRangeMaximum(120);

        mChartGyroscopeMeter.setData(new LineData());

        LineData data = mChartGyroscopeMeter.getData();

        LineDataSet set1 = createSet("x", "x", Color.rgb(240, 99, 99));
        LineDataSet set2 = createSet("y", "y", Color.rgb(99, 240, 99));
        LineDataSet set3 = createSet("z", "z", Color.rgb(99, 99, 240));

        data.addDataSet(set1);
        data.addDataSet(set2);
        data.addDataSet(set3);

        mChartGyroscopeMeter.invalidate();

    }

    /**
     * Adds one point to a set. If the set already holds maxValues entries, its oldest entry is
     * removed first, so the set never grows past maxValues. With no chart data nothing happens,
     * and dataSetIndex must name a set that exists.
     */
    private void addChartEntry(float x, float y, int dataSetIndex, LineChart chart, int maxValues){

        LineData chartData = chart.getData();

        if (chartData != null){
            ILineDataSet lineset = chartData.getDataSetByIndex(dataSetIndex);

            if (lineset.getEntryCount() >= maxValues){
                lineset.removeFirst();
                chartData.addEntry(new Entry(x, y), dataSetIndex);
            } else {
                chartData.addEntry(new Entry(x, y), dataSetIndex);
            }

        }

    }

    /**
     * Same pattern as accelerometerClick, with the compass image as the shared element.
     */
    public void compassClick(View view){
        Intent intent = new Intent(getApplicationContext(), CompassActivity.class);
        View sharedView = findViewById(R.id.imageViewCompass);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Opens the gyroscope screen, sharing the gyroscope chart when transitions are available.
     */
    public void gyroscopeClick(View view){
        Intent intent = new Intent(getApplicationContext(), GyroscopeActivity.class);
        View sharedView = findViewById(R.id.chartGyroscope);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Opens the magnetic field screen, sharing the magnet chart when transitions are available.
     */
    public void magneticFieldClick(View view){
        Intent intent = new Intent(getApplicationContext(), MagneticFieldActivity.class);
        View sharedView = findViewById(R.id.chartMagnet);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Opens the light meter screen, sharing the light chart when transitions are available.
     */
    public void lightMeterClick(View view){
        Intent intent = new Intent(getApplicationContext(), LightMeterActivity.class);
        View sharedView = findViewById(R.id.chartLightMeter);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Opens the sound meter screen, sharing the sound chart when transitions are available.
     */
    public void soundMeterClick(View view){
        Intent intent = new Intent(getApplicationContext(), SoundMeterActivity.class);
        View sharedView = findViewById(R.id.chartSound);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Opens the proximity screen, sharing the proximity chart when transitions are available.
     */
    public void proximityClick(View view){
        Intent intent = new Intent(getApplicationContext(), ProximityActivity.class);
        View sharedView = findViewById(R.id.chartProximity);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Opens the barometer screen, sharing the barometer image rather than the needle view.
     */
    public void barometerClick(View view){
        Intent intent = new Intent(getApplicationContext(), BarometerActivity.class);
        View sharedView = findViewById(R.id.imageViewBarometer);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Opens the CPU screen, sharing the CPU chart view when it exists and transitions are
     * available.
     */
    public void cpuClick(View view){
        Intent intent = new Intent(getApplicationContext(), CpuActivity.class);
        View sharedView = findViewById(R.id.chartCpu);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Opens the network screen, sharing the network chart when transitions are available.
     */
    public void networkClick(View view){
        Intent intent = new Intent(getApplicationContext(), NetworkActivity.class);
        View sharedView = findViewById(R.id.chartNetwork);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Opens the step counter screen, sharing the step chart when transitions are available.
     */
    public void stepCounterClick(View view){
        Intent intent = new Intent(getApplicationContext(), StepCounterActivity.class);
        View sharedView = findViewById(R.id.chartStepCounter);

        Bundle transitionActivityOptions = new Bundle();

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (sharedView != null) {

                transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName()).toBundle();

            }
        }

        navigateToSensorActivity(intent, transitionActivityOptions);
    }

    /**
     * Called from both map listeners. It opens the map screen with an empty options bundle, so no
     * shared-element transition is used.
     */
    public void mapClick(){

        Intent intent = new Intent(getApplicationContext(), MapActivity.class);
        Bundle transitionActivityOptions = new Bundle();
        navigateToSensorActivity(intent, transitionActivityOptions);
    }
}
