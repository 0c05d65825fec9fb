// Stand-in for Play services' location.LocationServices (play-services-location 15.0.x; the Play services host is
// absent here): the fused provider hands on the fixes of android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedProvider();

    private LocationServices() {
    }

    /**
     * High accuracy listens to GPS and network, other priorities to network only. The providers' last known
     * fix (GPS first) is handed on at once, as the fused provider does with a fresh one. A new request with
     * the same listener replaces the earlier one; a listener whose client has disconnected is dropped at its
     * next fix.
     */
    private static final class FusedProvider implements FusedLocationProviderApi {
        private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // Whether the client is connected is not checked here, where Play services throws
            // IllegalStateException for a client not yet connected.
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Forwarder earlier = forwarders.remove(listener);
            if (earlier != null) {
                manager.removeUpdates(earlier);
            }
            String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                    : new String[]{LocationManager.NETWORK_PROVIDER};
            Forwarder forwarder = new Forwarder(manager, client, listener, request.getNumUpdates());
            forwarders.put(listener, forwarder);
            List<String> present = manager.getAllProviders();
            for (String provider : providers) {
                if (present.contains(provider)) {
                    // Fixes always arrive on the main thread, where Play services calls the
                    // listener on the calling thread, which must have a looper.
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                for (String provider : providers) {
                    Location last = present.contains(provider) ? manager.getLastKnownLocation(provider) : null;
                    if (last != null) {
                        forwarder.onLocationChanged(last);
                        return;
                    }
                }
            });
        }

        private final class Forwarder implements android.location.LocationListener {
            private final LocationManager manager;
            private final GoogleApiClient client;
            private final LocationListener listener;
            private int updatesLeft;

            Forwarder(LocationManager manager, GoogleApiClient client, LocationListener listener, int numUpdates) {
                this.manager = manager;
                this.client = client;
                this.listener = listener;
                updatesLeft = numUpdates;
            }

            @Override
            public void onLocationChanged(Location location) {
                if (forwarders.get(listener) != this) {
                    return;
                }
                if (!client.isConnected()) {
                    stop();
                    return;
                }
                if (--updatesLeft == 0) {
                    stop();
                }
                listener.onLocationChanged(location);
            }

            private void stop() {
                manager.removeUpdates(this);
                forwarders.remove(listener);
            }
        }
    }
}
