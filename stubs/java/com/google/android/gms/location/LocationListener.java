// Stand-in for Play services' location.LocationListener (play-services-location 15.0.x, not usable here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
