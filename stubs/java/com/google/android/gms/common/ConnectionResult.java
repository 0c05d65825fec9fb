// Stand-in for Play services' ConnectionResult (play-services-base 15.0.x; the Play services host is absent here).
package com.google.android.gms.common;

public final class ConnectionResult {
    /**
     * Only SUCCESS; the library also defines failure codes.
     */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
