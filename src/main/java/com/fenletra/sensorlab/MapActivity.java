/*
 * Shows the device's GPS track on a Google map, with the latest fix, its accuracy and a text
 * summary. onCreate requests the map asynchronously. onMapReady stores the map, adds the circle,
 * marker and polyline that later updates move, disables gestures and clicks, and draws once.
 * loadHistoricData then redraws from the application's gpsService list, on slow updates only. It
 * uses the last fix for the circle, marker and text, and every fix for the line and the camera
 * bounds. Calls made before the map is ready do nothing, because mMap stays null until onMapReady.
 */
package com.fenletra.sensorlab;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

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
import com.fenletra.sensorlab.sensors.GPSMeter;

import java.util.LinkedList;
import java.util.Locale;

public class MapActivity extends SensorActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady. loadHistoricData checks it before using the circle, marker and
     * polyline, which are created there right after it is set.
     */
    private GoogleMap mMap;
    private Circle locationCircle;
    private Marker locationMarker;
    private Polyline polyLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowTitle = "Map";
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, on this activity.
        mapFragment.getMapAsync(this);

        setupAds();
    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {
        // Runs only on a slow update, after the map is ready and with at least one fix; otherwise
        // it leaves the map and text unchanged.
        if ( slowUpdate && (mMap != null) && (((MyApplication) getApplication()).gpsService.gpsMeters.size() > 0) ) {

            // The circle centres on the newest fix. Its radius is that fix's accuracy plus 30, so
            // an accuracy of 10 draws a 40 m circle.
            locationCircle.setCenter(new LatLng(((MyApplication) getApplication()).gpsService.gpsMeters.getLast().lat,
                    ((MyApplication) getApplication()).gpsService.gpsMeters.getLast().lng));
            locationCircle.setRadius(((MyApplication) getApplication()).gpsService.gpsMeters.getLast().accuracy + 30);

            LinkedList<LatLng> points = new LinkedList<LatLng>();
            // The boxed Doubles start as null to mean no point seen yet. The first fix sets all
            // four bounds, and later fixes widen them through max and min.
            Double largestLat = null;
            Double smallestLat = null;
            Double largestLng = null;
            Double smallestLng = null;
            for (int i=0; i<((MyApplication) getApplication()).gpsService.gpsMeters.size(); i++) {
                GPSMeter tmpMeter = ((MyApplication) getApplication()).gpsService.gpsMeters.get(i);
                LatLng tmpPoint = new LatLng(tmpMeter.lat, tmpMeter.lng);
                points.add(tmpPoint);

                if(largestLat != null) largestLat = Math.max(tmpPoint.latitude, largestLat);
                else largestLat = tmpPoint.latitude;
                if(smallestLat != null) smallestLat = Math.min(tmpPoint.latitude, smallestLat);
                else smallestLat = tmpPoint.latitude;
                if(largestLng != null) largestLng = Math.max(tmpPoint.longitude, largestLng);
                else largestLng = tmpPoint.longitude;
                if(smallestLng != null) smallestLng = Math.min(tmpPoint.longitude, smallestLng);
                else smallestLng = tmpPoint.longitude;
            }

            // Zoom is capped at 15, which also limits how close newLatLngBounds zooms when all the
            // fixes lie near each other.
            mMap.setMaxZoomPreference(15);
            if (points.size() > 0 && largestLat != null) {

                // The bounds come from opposite corners, the largest latitude and longitude and
                // the smallest, so they cover every fix. The camera fits them with 48 pixels of
                // padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(largestLat, largestLng));
                builder.include(new LatLng(smallestLat, smallestLng));

                polyLine.setPoints(points);
                try {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 48));
                }catch(IllegalStateException exception){
                    // map not laid out yet
                }
            }

            // The newest fix drives the marker and the text below.
            GPSMeter tmpGPSMeter = ((MyApplication) getApplication()).gpsService.gpsMeters.getLast();

            locationMarker.setPosition(new LatLng(tmpGPSMeter.lat, tmpGPSMeter.lng));
            locationMarker.setVisible(true);

            // The text view is looked up on every update and skipped when it is not found.
            TextView textViewGPS = (TextView) findViewById(R.id.textViewGps);
            if(textViewGPS != null){
            // Speed is divided by 1000 and multiplied by 3600, the factor from metres per second
            // to km/h, so 10 gives 36. All four figures are rounded to whole numbers.
            textViewGPS.setText(String.format(Locale.US, "Speed: %dkm/h\nAccuracy: %dm\nAltitude: %dm\nSatellites: %d",
                    Math.round(tmpGPSMeter.speed/1000*60*60),
                    Math.round(tmpGPSMeter.accuracy),
                    Math.round(tmpGPSMeter.altitude),
                    tmpGPSMeter.satellitesInUse));}
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The circle and marker start at a fixed position, and loadHistoricData moves them to the
        // latest fix. The marker stays hidden until then.
        locationCircle = mMap.addCircle(new CircleOptions()
                .center(new LatLng(-33.90001,18.85579))
                .radius(5.6)
                .strokeWidth(0f)
                .strokeColor(Color.WHITE)
                .fillColor(Color.argb(100, 43, 156, 255)));

        locationMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(-33.90001,18.85579))
                .visible(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bluecircle))
                .anchor(0.5f, 0.5f));

        polyLine = mMap.addPolyline(new PolylineOptions().color(Color.rgb(172, 134, 44)));

        // With all gestures off, the camera moves only when loadHistoricData moves it.
        mMap.getUiSettings().setAllGesturesEnabled(false);

        // consume marker clicks so the map does nothing
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return  true;
            }
        });

        // This empty click listener makes map taps do nothing.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

        // The map style is read from a JSON string resource.
        mMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));

        // Draws once as soon as the map exists, holding the application's syncObject. Reading the
        // fix list is thereby serialized with any other code that locks the same object.
        synchronized (((MyApplication) getApplication()).syncObject) {
            loadHistoricData(true);
        }
    }
}
