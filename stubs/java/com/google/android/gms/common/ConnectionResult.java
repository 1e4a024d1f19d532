// Stand-in for Play services' ConnectionResult: why a client could not connect. The stand-in
// client always connects, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
