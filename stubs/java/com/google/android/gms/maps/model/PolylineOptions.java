// Stand-in for Google Maps' PolylineOptions.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    int color = 0xFF000000;

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
