/*
 * Reads the place list, takes its first entry and looks up that entry's cached weather by
 * coordinates, posts it, then either stops or fetches. The fetch answers through onSuccess or
 * onError, and both stop the service. The address field carries the place from onStartCommand to
 * onSuccess, which saves the parsed weather under the same coordinates so the next start finds it
 * fresh.
 */
package com.elretec.world.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.elretec.world.MainActivity;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.Currently;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.WeatherCallback;
import com.elretec.world.request.WeatherFetcher;
import com.elretec.world.utils.NotificationHelper;
import com.elretec.world.utils.WeatherFormatter;

import java.util.List;

/**
 * Keeps the ongoing notification with the weather of the first place (the current place while
 * current location is on). Woken by its 30-minute alarm and when the place changes: it posts the
 * cached weather at once and, when that is 15 minutes old or missing, fetches and posts it anew.
 */
public class NotificationService extends Service implements WeatherCallback {

    private Address address;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<Address> addressList = ApplicationModules.getAddressList(this);
        // An empty list, or a current place not yet located (an empty Address without geometry),
        // leaves nothing to show, so the service stops without touching the notification.
        if (addressList.isEmpty() || addressList.get(0).getGeometry() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        address = addressList.get(0);
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(this, lat, lng);
        showNotification(weather);
        // 900000 ms is 15 minutes: weather saved 600000 ms (10 minutes) ago is reused; older or
        // missing weather starts a fetch, and the service keeps running until its callback.
        if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
            stopSelf();
        } else {
            new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, this).getWeatherData(lat, lng, 0L);
        }
        return START_NOT_STICKY;
    }

    private void showNotification(WeatherEntity weather) {
        // With no cached weather nothing is posted yet; the first notification then comes from
        // onSuccess.
        if (weather == null) {
            return;
        }
        Currently currently = weather.getCurrently();
        String summary = WeatherFormatter.translateSummary(currently.getSummary(), this);
        // The forecast is in °F: it is converted and rounded for °C, so 68°F gives 20°C, and that
        // text is replaced by the rounded °F text when the setting asks for °F.
        String temperature = Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) + "°C (" + summary + ")";
        if (WeatherFormatter.isFahrenheit(this)) {
            temperature = Math.round(currently.getTemperature()) + "°F (" + summary + ")";
        }
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with NEW_TASK brings back a running MainActivity and closes what is above it
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(address.getFormatted_address())
                .setContentText(temperature)
                .setSmallIcon(WeatherFormatter.getWeatherIcon(currently.getIcon()))
                .setOngoing(true);
        // The fixed id makes each post replace the previous notification instead of adding one.
        NotificationManagerCompat.from(this).notify(NotificationHelper.ONGOING_NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        WeatherEntity weather = WeatherFormatter.parseWeatherEntity(response);
        if (weather != null) {
            // Stamped with the clock so the 15-minute check in onStartCommand treats it as fresh.
            weather.setUpdatedTime(System.currentTimeMillis());
            weather.setAddressFormatted(address.getFormatted_address());
            ApplicationModules.getInstance().saveWeatherData(this, address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), weather);
            showNotification(weather);
        }
        // Stops whether or not the reply parsed; a reply that does not parse leaves the old
        // notification and cache as they were.
        stopSelf();
    }

    @Override
    public void onError(RequestType type, int code, String message) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
