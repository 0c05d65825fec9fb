/*
 * Builds the contents of a 5x4 transparent weather widget and pushes them to the AppWidgetManager.
 * drawWidget picks a layout variant from device checks, resolves the address saved for the widget,
 * and loads cached weather for its coordinates. With weather it fills current conditions, the
 * local time at that place, rain, wind and two lists; without weather it shows "--" placeholders
 * and may start a fetch. The inherited fields helper, tempUnit and timeFormat and the shared
 * WidgetStateStore (saved positions, fetched keys, refreshing flags) steer the output. When no
 * address is found, buildNotFoundViews supplies the whole view instead.
 */
package com.elretec.world.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.elretec.world.R;
import com.elretec.world.activities.SettingActivity;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.widgets.WidgetDataSource;
import com.elretec.world.widgets.WidgetStateStore;
import com.elretec.world.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Widget provider for the 5x4 size; BaseWidgetProvider supplies the device checks, service start,
 * adapter binding and action intents used below.
 */
public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {
    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager widgetManager, int widgetId) {
        // The data source is created on first draw and kept in the inherited field for later
        // draws.
        if (helper == null) {
            helper = new WidgetDataSource();
        }

        // The per-widget position selects which saved address this widget shows.
        int addressPosition = WidgetStateStore.loadWidgetAddressPosition(context, widgetId);
        Address address = helper.getAddressForWidget(context, addressPosition, widgetId);
        int layout = R.layout.view_widget_transparent_5x4;

        // Device checks run in a fixed order and the first match wins, so a device passing both
        // the Note8 and S8 checks gets the Note8 layout.
        if (isNote8Layout(context)) {
            layout = R.layout.view_widget_transparent_5x4_note8;
        } else if (isS8Layout(context)) {
            layout = R.layout.view_widget_transparent_5x4_s8;
        } else if (isHighLayout(context)) {
            layout = R.layout.view_widget_transparent_5x4_hl;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);

        // The 5x4 views built above are discarded here; the not-found views use the 4x2 layout.
        if (address == null) {
            remoteViews = buildNotFoundViews(context, widgetId);
        } else {
            // The coordinate key is only read when no cached weather exists, to tell whether a
            // fetch for this place was already made.
            String addressKey = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WeatherEntity weatherEntity = helper.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            // Set when this call starts a fetch, so the refresh animation shows even before the
            // store reports the widget as refreshing.
            boolean working = false;

            if (weatherEntity != null) {
                int offsetFromData = 0;
                int timeZoneOffset;

                try {
                    // The offset is hours as text, turned into milliseconds; for example "5.5"
                    // gives 5.5 × 3600 × 1000 = 19,800,000.
                    offsetFromData = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0F * 60.0F * 1000.0F);
                    // The device location uses the device's default zone, while other places use
                    // the zone id from the data; in both, the DST saving is added when that zone
                    // is in daylight time now.
                    if (address.isCurrentAddress) {
                        TimeZone timeZone = TimeZone.getDefault();
                        timeZoneOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneOffset += timeZone.getDSTSavings();
                        }

                        if (offsetFromData == timeZoneOffset) {
                            timeZoneOffset = offsetFromData;
                        }
                    } else {
                        // An id that TimeZone does not know yields GMT, so the offset then becomes
                        // zero plus no DST.
                        TimeZone calendarGMT = TimeZone.getTimeZone(weatherEntity.getTimezone());

                        timeZoneOffset = calendarGMT.getRawOffset();
                        if (calendarGMT.inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneOffset += calendarGMT.getDSTSavings();
                        }

                        if (offsetFromData == timeZoneOffset) {
                            timeZoneOffset = offsetFromData;
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                    timeZoneOffset = offsetFromData;
                }

                //Draw view
                remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction scaled to a whole percent; 0.63 becomes "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));

                remoteViews.setImageViewResource(R.id.iv_summary, WeatherFormatter.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                // The moon phase comes from the first daily entry and is parsed from text into a
                // double.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // Stored temperatures are in Fahrenheit: the C branch converts them and the other
                // branch shows them as they are. The value is rounded after conversion.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                }

                // In 12h mode the AM/PM marker goes into its own view; in 24h mode that view is
                // blanked so text from an earlier draw does not linger.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(timeZoneOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatWithOffset(timeZoneOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(timeZoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }


                // The rain text has the form "(type) NN%", for example a probability of "0.5"
                // yields "(type) 50%".
                StringBuilder desRain = new StringBuilder();
                desRain.append("(").append(WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");

                try {
                    // A null probability counts as "0", and the int cast truncates rather than
                    // rounds.
                    desRain.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100.0F));
                } catch (NumberFormatException e) {
                    // Non-numeric probability text also shows as 0.
                    desRain.append(" ").append("0");
                }

                desRain.append("%");

                remoteViews.setTextViewText(R.id.tv_rain_probability, desRain.toString());

                StringBuilder desWind = new StringBuilder();
                // The unit preference defaults to Kmh; Kmh and Ms pass the speed through mphToKmh
                // or mphToMs, and any other stored value shows the raw speed with the mi label.
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    desWind.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(weatherEntity.getCurrently().getWindSpeed()))));
                    desWind.append(" ").append(context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    desWind.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(weatherEntity.getCurrently().getWindSpeed()))));
                    desWind.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    desWind.append(String.valueOf(Math.round(weatherEntity.getCurrently().getWindSpeed())));
                    desWind.append(" ").append(context.getString(R.string.distance_mi));
                }

                remoteViews.setTextViewText(R.id.tv_wind, desWind.toString());

                // data older than 30 minutes is refreshed
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        startWidgetService(context, address);
                    }
                }

                // Adapters are bound first and then both lists are told their data changed, so
                // they reload for this widget id.
                bindRemoteAdapters(context, remoteViews, widgetId);
                WeatherFormatter.notifyHourlyListChanged(context, widgetId);
                WeatherFormatter.notifyDailyListChanged(context, widgetId);
            } else {
                // Without cached weather a fetch starts only for a place not yet in
                // fetchedAddressKeys and only when online, so repeated redraws do not keep
                // requesting the same location.
                if (!WidgetStateStore.fetchedAddressKeys.contains(addressKey)) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        startWidgetService(context, address);
                        working = true;
                    }
                }

                // All fields get placeholders so no values from an earlier draw remain on screen.
                remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");

                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");

                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                // With no offset available, the time shown is the device's own time.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // template intent to refresh weather
            PendingIntent refreshIntent = createActionIntent(context, widgetId, "com.elretec.worldWIDGET_REFRESH");

            // template intent to show the next hourly page
            PendingIntent openHourly = createActionIntent(context, widgetId, "com.elretec.world.WIDGET_HOURLY_NEXT");

            // template intent to show the next daily page
            PendingIntent openNext = createActionIntent(context, widgetId, "com.elretec.world.WIDGET_DAILY_NEXT");

            // The refresh icon gets a direct click, while the two lists get templates that their
            // rows fill in.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, openHourly);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, openNext);

            // The static refresh icon and its animated twin are shown one at a time, depending on
            // whether this widget is marked as refreshing.
            if (WidgetStateStore.isRefreshing(widgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A fetch started in this call forces the animation on even when the store does not
            // flag the widget yet.
            if (working) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent setting = new Intent(context, SettingActivity.class);
            // The widget id as action keeps intents of different widgets apart, since all use
            // request code 0 and PendingIntent matching compares actions but not extras.
            setting.setAction(String.valueOf(widgetId));
            setting.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // CLEAR_TASK is added here, unlike the not-found path, so the settings screen opens in
            // a fresh task.
            setting.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
            // the address name stays current.
            PendingIntent openAppSettingIntent = PendingIntent.getActivity(context, 0, setting, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, openAppSettingIntent);
        }

        // Runs for both the found and not-found paths, publishing whichever view was built.
        widgetManager.updateAppWidget(widgetId, remoteViews);
    }

    //WIDGET_NOT_FOUND
    public RemoteViews buildNotFoundViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);

        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");

        remoteViews.setTextViewText(R.id.tv_wind, "--");
        remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
        remoteViews.setTextViewText(R.id.tv_humidity, "--");
        remoteViews.setTextViewText(R.id.tv_uv_index, "--");

        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        // Same time handling as the weather path, using the device clock since no place is known.
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }

        Intent setting = new Intent(context, SettingActivity.class);
        setting.setAction(String.valueOf(widgetId));
        // The widget id travels in the standard app-widget extra so the settings screen can tell
        // which widget asked.
        setting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setting.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent openAppSettingIntent = PendingIntent.getActivity(context, 0, setting, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, openAppSettingIntent);

        return remoteViews;
    }
}
