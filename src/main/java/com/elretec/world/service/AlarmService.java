/*
 * Handles scheduled daily weather alerts. Each intent carries the hour it was scheduled for. The
 * service acts only when the current hour matches, within the first five minutes, and only once
 * per date and hour, which it tracks with a stored flag string. It then picks a location, shows a
 * notification from cached weather at once, and when the cache is 15 minutes old or more and the
 * network is up it requests fresh data. onSuccess parses that data, shows the notification again
 * and saves the data with a new timestamp. The error callbacks do nothing, so a failed request
 * leaves the cached notification shown.
 */
package com.elretec.world.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elretec.world.MainActivity;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.Preference;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.Currently;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.WeatherCallback;
import com.elretec.world.request.WeatherFetcher;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherCallback {

    /**
     * The last weather loaded from cache or network; showWeatherNotification reads it.
     */
    private WeatherEntity weather;
    /**
     * Set by fetchWeather and read again in onSuccess to save the fetched data under these
     * coordinates.
     */
    private Address location = new Address();
    /**
     * Becomes the notification title.
     */
    private String formattedAddress;

    public AlarmService() {
        super("com.elretec.world.service.AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        DebugLog.loge("AlarmService - onHandleIntent");

        // Intents without the HOUR_OF_DAY extra are ignored.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("HOUR_OF_DAY")) {
                int hour = intent.getExtras().getInt("HOUR_OF_DAY");

                // "HH" gives the hour on a 24-hour clock, 00 to 23, so it can be compared directly
                // with the scheduled hour.
                int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
                int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

                DebugLog.loge("hour: " + hour);
                DebugLog.loge("currentHour: " + currentHour);
                DebugLog.loge("currentMinutes: " + currentMinutes);

                String currentDate = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
                // The flag joins the date and the hour, so a second trigger in the same hour on
                // the same day is skipped, while another hour or another day passes.
                String flag = currentDate + " " + hour;

                DebugLog.loge("CurrentDate: " + currentDate);
                DebugLog.loge("flag: " + flag);
                DebugLog.loge("old flag: " + SharedPreference.getString(this, "com.elretec.world.DAILY_NOTIFICATION_FLAG", ""));

                // Notify once per day and hour, within the first minutes of that hour
                if (hour == currentHour && currentMinutes <= 5 && !SharedPreference.getString(this, "com.elretec.world.DAILY_NOTIFICATION_FLAG", "").equals(flag)) {
                    // The flag is stored before fetching, so a fetch that fails is not retried
                    // within that hour.
                    SharedPreference.setString(this, "com.elretec.world.DAILY_NOTIFICATION_FLAG", flag);
                    fetchWeather();
                }
            }
        }
    }

    private void showWeatherNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Nothing is shown while no weather is available.
        if (weather != null) {
            Currently cur = weather.getCurrently();
            // By default the text is built in Celsius from the stored temperature; it is replaced
            // by the rounded raw value with a °F label only when the KEY_TEMPERATURE string parses
            // as true. Boolean.parseBoolean treats null or any other text as false.
            String temperature = Math.round(WeatherFormatter.fahrenheitToCelsius(cur.getTemperature())) + "°C (" + WeatherFormatter.translateSummary(cur.getSummary(), this) + ")";

            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this))) {
                temperature = Math.round(cur.getTemperature()) + "°F (" + WeatherFormatter.translateSummary(cur.getSummary(), this) + ")";
            }

            int icon = WeatherFormatter.getWeatherIcon(cur.getIcon());

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification;
            // Below Jelly Bean the support builder is used and otherwise the platform builder;
            // both set the same content.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                notification = new NotificationCompat.Builder(this)
                        .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentTitle(formattedAddress)
                        .setContentText(temperature)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(icon)
                        .build();
            else
                notification = new Notification.Builder(this)
                        .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentTitle(formattedAddress)
                        .setContentText(temperature)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(icon).build();

            // The fixed id 1100 makes each notification replace the previous one, and fetchWeather
            // cancels that same id when there is no location.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1100, notification);
        }
    }

    private void fetchWeather() {

        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {
        }.getType();

        // Reset so that a location from an earlier intent is not reused.
        location = null;
        if (isCurrentLocation) {
            location = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else {
            // Without current-location mode, the first saved address is used.
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0)
                location = Preference.getAddressList(this).get(0);
        }

        if (location == null)
            NotificationManagerCompat.from(this).cancel(1100);

        if (location != null && location.getGeometry() != null && location.getGeometry().getLocation() != null) {

            formattedAddress = location.getFormatted_address();
            double lat = location.getGeometry().getLocation().getLat();
            double lng = location.getGeometry().getLocation().getLng();
            // Cached data is shown first even when stale; a later successful fetch replaces that
            // notification because it uses the same id.
            weather = ApplicationModules.getInstance().getWeatherData(this, lat, lng);
            showWeatherNotification();

            // Cached data younger than 15 minutes is used as is
            if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }
            // When the network is off, the stale cached notification stays.
            if (WeatherFormatter.isNetworkAvailable(this))
                new WeatherFetcher(RequestType.NOTIFI_WEATHER, this).getWeatherData(lat, lng, 0L);
        }
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        // Only the notification weather request is handled.
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            weather = WeatherFormatter.parseWeatherEntity(response);
            showWeatherNotification();

            // Save data to db
            if (weather != null) {

                // The new timestamp lets the next run within 15 minutes use this data without a
                // request.
                weather.setUpdatedTime(System.currentTimeMillis());

                if (location != null) {
                    weather.setAddressFormatted(location.getFormatted_address());
                    // The coordinates are saved as strings, which the store call expects.
                    String latitude = String.valueOf(location.getGeometry().getLocation().getLat());
                    String longitude = String.valueOf(location.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstance().saveWeatherData(this, latitude, longitude, weather);
                }
            }
        }
    }

    /**
     * Errors are ignored; whatever notification is already shown stays.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String message) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
