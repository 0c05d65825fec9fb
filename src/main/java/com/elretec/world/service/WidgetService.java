/*
 * Each start reads the Address from the intent and fetches its forecast with a callback that
 * closes over the address, its coordinates and the startId, so overlapping starts each finish
 * their own fetch. The shared state is WidgetStateStore: fetched removes the address from the
 * pending widget addresses and records its coordinate key.
 */
package com.elretec.world.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elretec.world.database.ApplicationModules;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.WeatherCallback;
import com.elretec.world.request.WeatherFetcher;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.widgets.WidgetStateStore;

/**
 * Started by the widgets with the address they show ("ADDRESS_ENTITY"): fetches its forecast,
 * saves it in the weather cache under the address's lat and lng, and redraws all widgets. Each
 * start is one fetch; either way the address counts as fetched and the redraw stops its refresh
 * spinners. A failed fetch redraws only when its address was not yet fetched: the redraw of a
 * widget with stale weather starts a fetch again, and its failure then redraws nothing.
 */
public class WidgetService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The address must carry a geometry, because its coordinates are read at once.
        final Address address = (Address) intent.getSerializableExtra("ADDRESS_ENTITY");
        final double lat = address.getGeometry().getLocation().getLat();
        final double lng = address.getGeometry().getLocation().getLng();
        new WeatherFetcher(RequestType.WIDGET_WEATHER, new WeatherCallback() {
            @Override
            public void onSuccess(RequestType requestType, String response, String extra) {
                WeatherEntity weather = WeatherFormatter.parseWeatherEntity(response);
                // Marked as fetched before parsing, so even a reply that does not parse ends the
                // address's pending state.
                fetched(lat, lng);
                if (weather != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    weather.setUpdatedTime(System.currentTimeMillis());
                    // Saved with the coordinates as text; String.valueOf gives the same form as
                    // the doubles NotificationService passes, so both use one cache entry.
                    ApplicationModules.getInstance().saveWeatherData(WidgetService.this, String.valueOf(lat), String.valueOf(lng), weather);
                    WeatherFormatter.updateAllWidgets(WidgetService.this);
                }
                // stopSelf(startId) stops the service only when this was the latest start, so a
                // fetch for another widget that is still running is not cut short.
                stopSelf(startId);
            }

            @Override
            public void onError(RequestType requestType, int errorCode, String message) {
                if (fetched(lat, lng)) {
                    WeatherFormatter.updateAllWidgets(WidgetService.this);
                }
                stopSelf(startId);
            }
        }).getWeatherData(lat, lng, 0L);
        return START_NOT_STICKY;
    }

    /** Returns whether the address was not yet fetched; it is kept once in fetchedAddressKeys. */
    private static boolean fetched(double lat, double lng) {
        String key = WeatherFormatter.coordinateKey(lat, lng);
        WidgetStateStore.clearWidgetAddress(key);
        // contains guards add, so a second call with the same key returns false: the first failure
        // for 10.5,-3.25 redraws, a later one does not.
        return !WidgetStateStore.fetchedAddressKeys.contains(key) && WidgetStateStore.fetchedAddressKeys.add(key);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
