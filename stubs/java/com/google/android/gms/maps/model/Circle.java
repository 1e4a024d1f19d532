// Stand-in for Google Maps' Circle: keeps its centre and radius.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;

    /**
     * Setters change the caller's options object; library circles don't.
     */
    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public void setCenter(LatLng center) {
        options.center = center;
    }

    public double getRadius() {
        return options.radius;
    }

    public void setRadius(double radius) {
        options.radius = radius;
    }
}
