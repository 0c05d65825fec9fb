/*
 * Draws the two-row transparent weather widget for one widget id and pushes it to the home screen
 * through AppWidgetManager. drawWidget resolves the address saved for the widget, loads cached
 * weather for its coordinates, and fills RemoteViews with date, local time, temperatures,
 * humidity, UV index, precipitation and wind, or with "--" placeholders when no weather is cached.
 * A missing address switches to buildNotFoundViews instead. Stale or absent weather starts
 * startWidgetService when the network is up, and the refresh icon or its animation is shown from
 * the widget's refresh state. The data helper, temperature unit and time format come from
 * inherited BaseWidgetProvider fields.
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
import com.elretec.world.utils.TimeFormatter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.widgets.WidgetDataSource;
import com.elretec.world.widgets.WidgetStateStore;
import com.elretec.world.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Provider for the 4x2 size; unlike the 4x3 provider it binds no list adapters or item click
 * templates.
 */
public class WidgetTransparentProvider_4x2 extends BaseWidgetProvider {

    /**
     * Fixed row count for this size; the 4x3 provider returns 3.
     */
    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Builds all views in one pass and publishes them with the single updateAppWidget call at the
     * end, so anything added to the widget must be set before that call. An exception thrown
     * outside the offset try block, such as a failed moon-phase parse, leaves drawWidget before
     * that call and the widget keeps its previous views.
     */
    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int id) {
        // Only assigned and read in the cached-weather branch.
        int gmtOffset;
        // Created lazily on the first draw and then reused by later draws on this instance.
        if (helper == null) {
            helper = new WidgetDataSource();
        }
        // Saved per widget id; together with the id it selects the address, and a null address
        // leads to the not-found views.
        int addressPosition = WidgetStateStore.loadWidgetAddressPosition(context, id);
        Address address = helper.getAddressForWidget(context, addressPosition, id);
        // Base layout, replaced by the first matching device variant, checked in the order Note8,
        // S8, high, so only one variant is ever chosen.
        int layout = R.layout.view_widget_transparent_4x2;
        if (isNote8Layout(context)) {
            layout = R.layout.view_widget_transparent_4x2_note8;
        } else if (isS8Layout(context)) {
            layout = R.layout.view_widget_transparent_4x2_s8;
        } else if (isHighLayout(context)) {
            layout = R.layout.view_widget_transparent_4x2_hl;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
        // The views built from the chosen layout are dropped here; the not-found views get no
        // refresh button handler.
        if (address == null) {
            remoteViews = buildNotFoundViews(context, id);
        } else {
            // Used only in the no-weather branch, to skip a fetch for coordinates already in
            // fetchedAddressKeys.
            String widgetKey = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WeatherEntity weatherEntity = helper.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Set when this draw starts a fetch, so the refresh animation is forced on further
            // down.
            boolean isFetching = false;
            if (weatherEntity != null) {
                // Starting at 0 means a parse failure below formats the time with a zero offset.
                gmtOffset = 0;
                try {
                    // The offset is hours as text, e.g. "5.5" gives 5.5 × 3600 × 1000 = 19,800,000
                    // ms; a null or non-numeric value throws here, before any zone lookup, leaving
                    // 0.
                    gmtOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
                    int zoneOffset;
                    // For the device's own location the default zone is used: raw offset plus DST
                    // savings while in DST, e.g. 3,600,000 + 3,600,000 = 7,200,000 ms.
                    if (address.isCurrentAddress) {
                        zoneOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (gmtOffset == zoneOffset) {
                            zoneOffset = gmtOffset;
                        }
                    } else {
                        // Other locations use the zone ID from the weather data;
                        // TimeZone.getTimeZone returns GMT for an unknown ID, which yields an
                        // offset of 0.
                        TimeZone tzObj = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        zoneOffset = tzObj.getRawOffset();
                        if (tzObj.inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += tzObj.getDSTSavings();
                        }
                        if (gmtOffset == zoneOffset) {
                            zoneOffset = gmtOffset;
                        }
                    }
                    // The zone-derived value replaces the parsed one whenever no exception
                    // occurred, so DST follows the zone rules for the current instant.
                    gmtOffset = zoneOffset;
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // Takes no offset, unlike the time fields below that use gmtOffset.
                remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction: 0.63 × 100 = 63, shown as "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0d)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, WeatherFormatter.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                // Needs at least one daily entry with a numeric moon phase string;
                // Double.parseDouble throws otherwise and is not inside the try.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // Temperatures are held in Fahrenheit and rounded after conversion: 71.6 °F
                // becomes 22 °C.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                }
                // Only "12h" gives "hh:mm" plus the AM/PM marker; any other value gives 24-hour
                // time with a blank marker.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(gmtOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatWithOffset(gmtOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(gmtOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
                // Produces "(type name) percent%": probability "0.5" gives 50, so the text ends "
                // 50%"; null is read as "0", an unparsable value appends " 0" via the catch, and
                // the int cast truncates, so 0.999 gives 99.
                StringBuilder rain = new StringBuilder();
                rain.append("(").append(WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    rain.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100.0f));
                } catch (NumberFormatException e) {
                    rain.append(" 0");
                }
                remoteViews.setTextViewText(R.id.tv_rain_probability, rain.append("%").toString());
                StringBuilder stringBuilderWind = new StringBuilder();
                // The preference defaults to Kmh, so an unset value converts to km/h; any value
                // other than Kmh or Ms reaches the last branch, which shows the stored speed
                // unconverted with the mi label.
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    stringBuilderWind.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(weatherEntity.getCurrently().getWindSpeed()))));
                    stringBuilderWind.append(" ").append(context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    stringBuilderWind.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(weatherEntity.getCurrently().getWindSpeed()))));
                    stringBuilderWind.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    stringBuilderWind.append(String.valueOf(Math.round(weatherEntity.getCurrently().getWindSpeed())));
                    stringBuilderWind.append(" ").append(context.getString(R.string.distance_mi));
                }
                remoteViews.setTextViewText(R.id.tv_wind, stringBuilderWind.toString());
                // 1,800,000 ms is 30 minutes; older data starts a background update while the
                // stale values are still drawn in this pass.
                long elapsedAfterUpdated = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                if (elapsedAfterUpdated >= 1800000 && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, address);
                }
            } else {
                // A fetch starts only if the coordinate key is not already in fetchedAddressKeys
                // and the network is up; otherwise placeholders are shown with no new fetch.
                if (!WidgetStateStore.fetchedAddressKeys.contains(widgetKey) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, address);
                    isFetching = true;
                }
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
                if (timeFormat.equals("12h")) {
                    // With no weather there is no offset, so the time is formatted from the
                    // current clock alone.
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Tapping the refresh icon fires the PendingIntent built by createActionIntent for
            // this widget id.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget,
                    createActionIntent(context, id, "com.elretec.worldWIDGET_REFRESH"));
            // The refreshing flag hides the button and shows the animation; isFetching below
            // forces the animation even when that flag is off.
            if (WidgetStateStore.isRefreshing(id)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (isFetching) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Setting the action to the widget id makes each widget's Intent differ under
            // filterEquals, so each gets its own PendingIntent despite request code 0, and
            // FLAG_UPDATE_CURRENT replaces the location extra for that id.
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(id));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK together with CLEAR_TASK clears any existing task before SettingActivity
            // starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Publishes whichever views were built, normal or not-found.
        appWidgetManager.updateAppWidget(id, remoteViews);
    }

    /**
     * Always inflates the base 4x2 layout, ignoring device variants, fills every value with "--"
     * and times from the current clock; a tap opens SettingActivity with the widget id in
     * EXTRA_APPWIDGET_ID and without CLEAR_TASK.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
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
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }

        // Action set to the widget id keeps this PendingIntent separate per widget, as in
        // drawWidget.
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }
}
