// Stand-in for Google Maps' GoogleMap: keeps the shapes added to it, the camera bounds it was
// moved to and its settings; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private LatLngBounds cameraBounds;
    private float maxZoom = 21f;

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Takes a style as a JSON array; returns false when the style does not parse. */
    public boolean setMapStyle(MapStyleOptions style) {
        // A null style throws here, though the library takes null to clear the style.
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    /**
     * Keeps the bounds as given and ignores the padding and the view's shape, which the library's
     * camera fits the bounds to.
     */
    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.getBounds();
    }

    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** A tap on the map's view: it reaches the map-click listener at the camera's centre. */
    void click() {
        // Always reports the camera's centre, or 0,0 before any camera move, not the tapped point
        // as the library does.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(cameraBounds != null ? cameraBounds.getCenter() : new LatLng(0, 0));
        }
    }
}
