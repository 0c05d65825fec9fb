// Stand-in for Play services' location.FusedLocationProviderApi (play-services-location 15.0.x, not usable here);
// the real call returns a PendingResult that the app never reads, so this one returns nothing.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
