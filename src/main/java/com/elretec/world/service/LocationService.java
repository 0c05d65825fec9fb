/*
 * Handles a started service that gets one fresh location fix and resolves it to an address.
 * onStartCommand reconnects the Play Services client, and onConnected asks the fused provider for
 * a single high-accuracy update. onLocationChanged stores the fix in lastLocation and starts
 * FetchAddressIntentService, whose reply reaches LocationResultReceiver. An empty or non-zero
 * reply falls back to a Volley geocode request, which is handled in onSuccess or the error
 * callbacks. Both the receiver and onSuccess read coordinates from lastLocation, so it must be set
 * before any address request is started.
 */
package com.elretec.world.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.CurrentLocation.AddressLocation;
import com.elretec.world.models.CurrentLocation.Components;
import com.elretec.world.models.CurrentLocation.CurrentLocation;
import com.elretec.world.models.GeoPlace;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.Location.Geometry;
import com.elretec.world.request.RequestHelper;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.UrlBuilder;
import com.elretec.world.request.WeatherCallback;
import com.elretec.world.utils.AddressStore;
import com.elretec.world.utils.NotificationHelper;
import com.elretec.world.utils.WeatherFormatter;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps the device's current place up to date. Each new location is turned into an address, first
 * through FetchAddressIntentService and then through a network geocode if that fails. The address
 * is saved and announced with a "com.elretec.world.location.service" broadcast. Failures
 * send the same action with DETECT_LOCATION set to false.
 */
public class LocationService extends Service implements Response.ErrorListener,
        WeatherCallback, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Stays null when the Play Services availability check does not return SUCCESS;
     * restartApiConnection and disconnectApiClient both check for null before using it.
     */
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Set by requestAddressFetch and cleared when LocationResultReceiver gets any reply; while it
     * is still true, onConnected starts the fetch again.
     */
    protected boolean addressPending = false;
    private Context appContext;
    /**
     * The newest non-null fix; saved addresses take their coordinates from here rather than from
     * the geocode reply.
     */
    protected Location lastLocation;
    /**
     * Built in onCreate with a Handler on the thread running onCreate, so onReceiveResult runs on
     * that thread.
     */
    private LocationResultReceiver addressReceiver;

    /**
     * When GPS has just been enabled, a reconnect triggers a fresh single fix; otherwise the
     * stored fix is resolved again, and nothing happens if there is none yet.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                restartApiConnection();
            } else {
                fetchLastLocationAddress();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        addressReceiver = new LocationResultReceiver(new Handler());
        buildApiClient();
        // Unregistered in onDestroy, which pairs with this unconditional registration.
        registerReceiver(providerReceiver,
                new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * If Play Services is unavailable without an exception, apiClient just stays null and no
     * failure is broadcast; only an exception from the check or the builder sends the failure
     * broadcast.
     */
    protected synchronized void buildApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(appContext)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            // No client exists, so listeners are told the lookup failed.
            broadcastLocationFailure();
        }
    }

    /**
     * Disconnecting first makes connect start a new session, so onConnected runs again and issues
     * a new one-shot location request; a client that could not be built earlier is retried here.
     */
    private void restartApiConnection() {
        disconnectApiClient();
        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command produces one new location request through the reconnect.
        restartApiConnection();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectApiClient();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // All work is wrapped in a catch-all, so a failing request or fetch leaves no trace beyond
        // the missing broadcast.
        if (appContext != null) {
            try {
                if (hasLocationPermission(appContext)) {
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // The interval is 10 seconds and the fastest interval 1 second, in
                    // milliseconds, but with one update allowed, only the first fix is delivered.
                    mLocationRequest.setInterval(10000L);
                    mLocationRequest
                            .setFastestInterval(1000L);
                    // The provider stops after one fix, so the next fix needs another reconnect
                    // from onStartCommand or the provider receiver.
                    mLocationRequest.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, this);
                } else {
                    DebugLog.loge("Location permission not granted");
                }
                // A fetch still marked pending, for example one started before a reconnect, is
                // sent again with the current lastLocation.
                if (addressPending) {
                    requestAddressFetch();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted; for example, coarse alone
     * gives false, and onConnected then requests no update.
     */
    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        boolean fineLocation = true;
        boolean coarseLocation = true;

        int fl = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int cl = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if(fl != PackageManager.PERMISSION_GRANTED)
            fineLocation = false;
        if(cl != PackageManager.PERMISSION_GRANTED)
            coarseLocation = false;

        return fineLocation && coarseLocation;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting at once makes onConnected request a fix again when the connection returns.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // The client is dropped and listeners get the DETECT_LOCATION=false broadcast.
        disconnectApiClient();
        broadcastLocationFailure();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so the previous lastLocation stays in place.
        if (location != null) {
            lastLocation = location;
            requestAddressFetch();
        }
    }

    /**
     * Used when GPS is switched off: it resolves the last known fix again without asking for a new
     * one.
     */
    private void fetchLastLocationAddress() {
        if (lastLocation != null) {
            requestAddressFetch();
        }
    }

    /**
     * Checks only the GPS provider; any exception from the lookup yields false.
     */
    public boolean isGpsEnabled() {
        boolean isgpsEnabled = false;
        try {
            LocationManager locationManager = (LocationManager) appContext.getSystemService(LOCATION_SERVICE);
            isgpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        return isgpsEnabled;
    }

    /**
     * The network fallback for address lookup. It sends a request only when a network is
     * available, and the reply comes back through onSuccess, onError or onErrorResponse tagged
     * ADDRESS_DETAILS.
     */
    private void fetchAddress(final double lat, final double lng) {
        try {
            if (WeatherFormatter.isNetworkAvailable(LocationService.this)) {
                final RequestHelper requestHelper = new RequestHelper();
                final String url = UrlBuilder.geocodeLatLngUrl(lat, lng);
                requestHelper.requestTyped(url, "GET_ADDRESS_FROM_LAT_LNG", true, LocationService.this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationFailure();
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        // Other request types and empty bodies are ignored. An unparseable body or an empty result
        // list sends the failure broadcast.
        if (type == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            final CurrentLocation currentLocation = parseLocationJson(response);
            if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
                try {
                    String address = currentLocation.getResults().get(0).getFormatted_address();
                    final String smallAddress = buildAddressString(currentLocation.getResults().get(0));
                    // The full formatted address of the first result is kept only when the
                    // full-address preference is on; otherwise the region-and-country string is
                    // saved.
                    if (!WeatherFormatter.isFullAddress(appContext)) {
                        address = smallAddress;
                    }
                    final Address addressObj = new Address();
                    // Coordinates come from the fix that started the lookup, so a null
                    // lastLocation throws here and ends in the failure broadcast.
                    final Geometry geometry = new Geometry(new com.elretec.world.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    addressObj.setFormatted_address(address);
                    addressObj.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(addressObj, "KEY_OBJECT_ADDRESS", appContext);
                    // The notification is refreshed before listeners hear of the new address.
                    updateAddressNotification();
                    final Intent intent = new Intent("com.elretec.world.location.service");
                    sendBroadcast(intent);
                    // Rounds to at most four decimals without trailing zeros; for example,
                    // 12.345678 becomes "12.3457" and 10.5 stays "10.5".
                    final DecimalFormat formatter = new DecimalFormat("#.####");
                    final GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = formatter.format(lastLocation.getLatitude());
                    geoPlace.longitude = formatter.format(lastLocation.getLongitude());
                    // The stored place always keeps both the full and the short name, whatever the
                    // preference says.
                    geoPlace.full_address_name = currentLocation.getResults().get(0).getFormatted_address();
                    geoPlace.short_address_name = smallAddress;
                    AddressStore.saveGeoPlace(LocationService.this, geoPlace);
                } catch (Exception e) {
                    broadcastLocationFailure();
                }
            } else {
                broadcastLocationFailure();
            }
        }
    }

    /**
     * Joins the first-level administrative area and the country in list order; for example,
     * components "California" and "United States" give "California, United States". A null input
     * or an empty component list gives "", and an exception while walking the list falls back to
     * the full formatted address.
     */
    private String buildAddressString(final AddressLocation addressLocation) {
        if (addressLocation == null)
            return "";
        try {
            final StringBuilder builder = new StringBuilder();
            final ArrayList<Components> components = addressLocation.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    builder.append(", ").append(components.get(i).long_name);
                }
            }
            return builder.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return addressLocation.getFormatted_address();
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        // Only address-lookup errors are reported; errors for other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationFailure();
        }
    }

    /**
     * Differs from the success broadcast only by the DETECT_LOCATION extra set to false.
     */
    private void broadcastLocationFailure() {
        final Intent intent = new Intent("com.elretec.world.location.service");
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    /**
     * Receives FetchAddressIntentService results under the RESULT_DATA_KEY extra.
     */
    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared first, so onConnected will not resend a request that has already been
            // answered.
            LocationService.this.addressPending = false;
            final String address = resultData.getString("com.elretec.world.RESULT_DATA_KEY");
            // Without a stored fix the reply is dropped, since there are no coordinates to save or
            // to geocode.
            if (lastLocation != null)
                if (resultCode == 0) {
                    if (address != null && !address.isEmpty()) {
                        final Address addressObj = new Address();
                        addressObj.setFormatted_address(address);
                        Geometry geometry = new Geometry(new com.elretec.world.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        addressObj.setGeometry(geometry);
                        PreferenceHelper.saveObjectSPR(addressObj, "KEY_OBJECT_ADDRESS", appContext);
                        final Intent intent = new Intent("com.elretec.world.location.service");
                        sendBroadcast(intent);
                        updateAddressNotification();
                    } else {
                        fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + address);
                    fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
        }

    }

    /**
     * Parses the body into a JsonObject and then into CurrentLocation; any parse error returns
     * null, which onSuccess turns into a failure broadcast.
     */
    private CurrentLocation parseLocationJson(String response) {
        CurrentLocation currentLoc = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            com.google.gson.JsonObject obj = gson.fromJson(response, com.google.gson.JsonObject.class);
            Type collectionType = new com.google.gson.reflect.TypeToken<CurrentLocation>() {
            }.getType();
            currentLoc = gson.fromJson(obj, collectionType);
        } catch (Exception e) {
        }
        return currentLoc;
    }

    /**
     * Marking the fetch as pending before starting it lets onConnected resend it if no reply
     * arrives.
     */
    public void requestAddressFetch() {
        addressPending = true;
        startFetchService();
    }

    /**
     * Passes the result receiver and the current lastLocation as extras. A failed start is
     * swallowed and leaves addressPending true.
     */
    protected void startFetchService() {
        try {
            final Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.elretec.world.RECEIVER", addressReceiver);
            intent.putExtra("com.elretec.world.LOCATION_DATA_EXTRA", lastLocation);
            appContext.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Always cancels the ongoing notification, then schedules it again only when the
     * KEY_NOTIFICATION_ONGOING preference is true.
     */
    public void updateAddressNotification() {
        NotificationHelper.cancelOngoingNotification(appContext);
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", LocationService.this)) {
            scheduleNotificationService();
        }
    }

    /**
     * FLAG_CANCEL_CURRENT with request code 0 replaces any earlier PendingIntent for
     * NotificationService, so repeated calls keep a single alarm. The first alarm fires now, and
     * the service is also started straight away.
     */
    private void scheduleNotificationService() {
        Intent intent = new Intent(LocationService.this, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(LocationService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // repeats every 30 minutes
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        startService(new Intent(LocationService.this, NotificationService.class));
    }

}
