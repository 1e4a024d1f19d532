// Stand-in for Play services' LocationServices: the fused provider's API hands on to the
// platform LocationManager's GPS provider.
package com.google.android.gms.location;

public final class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
