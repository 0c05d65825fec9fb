/*
 * Renders the transparent 4x4 weather widget into RemoteViews and pushes them through
 * AppWidgetManager. drawWidget resolves the address saved for this widget, picks a device-specific
 * layout, and then fills it either from cached weather or with "--". It starts the widget service
 * when weather is missing or older than thirty minutes. It reads the inherited helper, tempUnit
 * and timeFormat, and uses the shared WidgetStateStore to decide whether the refresh button or its
 * animation shows. Beyond current conditions it shows humidity, UV, moon phase, precipitation and
 * wind, and wires the hourly and daily lists. When no address resolves, createPlaceholderViews
 * supplies a "location not found" view instead.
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

public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The helper is inherited and may not exist yet, so it is created on first draw; every
        // later address and weather lookup here goes through it.
        if (helper == null) {
            helper = new WidgetDataSource();
        }
        String keyAddress;
        Address adress;

        // Get the address position saved for this widget
        int addressPosition = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        adress = helper.getAddressForWidget(context, addressPosition, appWidgetId);
        int layoutId = R.layout.view_widget_transparent_4x4;
        // Note8 is tested first, then S8, then the high layout. A device that matches both Note8
        // and S8 gets the Note8 layout, and one that matches none keeps the default 4x4 layout.
        if (isNote8Layout(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_note8;
        } else {
            if (isS8Layout(context)) {
                layoutId = R.layout.view_widget_transparent_4x4_s8;
            } else if (isHighLayout(context)) {
                layoutId = R.layout.view_widget_transparent_4x4_hl;
            }
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
        // With no resolved address, the chosen layout is thrown away and the placeholder view is
        // pushed as it is, with no refresh button, list templates or address extra.
        if (adress == null) {
            rv = createPlaceholderViews(context, appWidgetId);
        } else {
            // The coordinate key is only read when no weather is cached, to check whether a fetch
            // for this location is already recorded in fetchedAddressKeys.
            keyAddress = WeatherFormatter.coordinateKey(adress.getGeometry().getLocation().getLat(), adress.getGeometry().getLocation().getLng());
            WeatherEntity weatherModel = helper.loadWeather(context, adress.getGeometry().getLocation().getLat(), adress.getGeometry().getLocation().getLng());

            rv.setTextViewText(R.id.tv_address_name, adress.getFormatted_address());
            boolean isDrawLoading = false;

            if (weatherModel != null) {
                int offset = 0;
                // The displayed time uses the device or location time zone; the parsed offset is only a fallback
                int deviceOffset;
                try {
                    // The offset string is in hours and becomes milliseconds; for example, "5.5"
                    // gives 5.5 * 3,600,000 = 19,800,000. deviceOffset, not this value, drives the
                    // clock unless something below throws.
                    offset = (int) (Float.parseFloat(weatherModel.getOffset()) * 60 * 60 * 1000);
                    // For the device's own location, the device zone is used: raw offset plus DST
                    // savings when in daylight time, for example 3,600,000 + 3,600,000 =
                    // 7,200,000.
                    if (adress.isCurrentAddress) {
                        deviceOffset = TimeZone.getDefault().getRawOffset();

                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            deviceOffset = deviceOffset + TimeZone.getDefault().getDSTSavings();
                        }
                        if (offset == deviceOffset) {
                            offset = deviceOffset;
                        }
                    } else {
                        // Other locations use the zone ID from the weather data;
                        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a
                        // bad ID shows GMT time rather than failing.
                        TimeZone timezone = TimeZone.getTimeZone(weatherModel.getTimezone());
                        deviceOffset = timezone.getRawOffset();

                        if (timezone.inDaylightTime(Calendar.getInstance().getTime())) {
                            deviceOffset = deviceOffset + timezone.getDSTSavings();
                        }
                        if (offset == deviceOffset) {
                            offset = deviceOffset;
                        }
                    }
                } catch (Exception e) {
                    // If parsing the offset threw, offset is still 0, so the clock shows GMT. If a
                    // later step threw, the parsed offset is used. deviceOffset must be assigned
                    // here because the time lines below read it.
                    deviceOffset = offset;
                    DebugLog.loge(e);
                }
                rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                rv.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherModel.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction; for example, 0.63 is shown as "63%".
                rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherModel.getCurrently().getHumidity() * 100.0)) + "%");
                rv.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(context, weatherModel.getCurrently().getUvIndex()));
                rv.setImageViewResource(R.id.iv_summary, WeatherFormatter.getWeatherIcon(weatherModel.getCurrently().getIcon()));
                // The first daily entry must exist and its moon phase must be numeric text. These
                // calls sit outside any try, so a failure here ends the draw before
                // updateAppWidget.
                rv.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherModel.getDaily().getData().get(0).getMoonPhase())));
                // Temperatures arrive in Fahrenheit and are rounded to whole degrees after
                // conversion.
                if (tempUnit.equals("C")) {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherModel.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherModel.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherModel.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(weatherModel.getCurrently().getTemperature())));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMax())));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMin())));
                }

                // Only "12h" selects the 12-hour clock, with the AM/PM marker in its own view. Any
                // other value shows 24-hour time and blanks that view.
                if (timeFormat.equals("12h")) {
                    // The clock is formatted with the offset resolved above, so a remote location
                    // shows its own local time.
                    rv.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(deviceOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, TimeFormatter.formatWithOffset(deviceOffset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(deviceOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }

                StringBuilder rainProbability = new StringBuilder();
                rainProbability.append("(")
                        .append(WeatherFormatter.getPrecipTypeName(context, weatherModel.getCurrently().getPrecipType())).append(")");
                try {
                    // A null probability counts as zero and an unparsable one appends " 0", so the
                    // text always ends as " N%"; for example, "0.5" gives 50.
                    String precipProbability = weatherModel.getCurrently().getPrecipProbability() == null ? "0" : weatherModel.getCurrently().getPrecipProbability();
                    rainProbability.append(" ").append((int) (Float.parseFloat(precipProbability) * 100));
                } catch (NumberFormatException e) {
                    rainProbability.append(" 0");
                }
                rainProbability.append("%");
                rv.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());


                StringBuilder windSpeed = new StringBuilder();
                // The unit preference defaults to km/h. Only the exact km/h or m/s strings convert
                // the value. Any other stored value shows the raw mph figure, labelled with the
                // miles string.
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    windSpeed.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(weatherModel.getCurrently().getWindSpeed()))));
                    windSpeed.append(" ").append(context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    windSpeed.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(weatherModel.getCurrently().getWindSpeed()))));
                    windSpeed.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    windSpeed.append(String.valueOf(Math.round(weatherModel.getCurrently().getWindSpeed())));
                    windSpeed.append(" ").append(context.getString(R.string.distance_mi));
                }
                rv.setTextViewText(R.id.tv_wind, windSpeed.toString());

                // Reload weather when it is older than thirty minutes
                if (System.currentTimeMillis() - weatherModel.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, adress);
                }
                // The list adapters are attached only when weather exists. WeatherFormatter is
                // then told that this widget id's data changed.
                setRemoteAdapters(context, rv, appWidgetId);
                WeatherFormatter.notifyWidgetDataChanged(context, appWidgetId);
            } else {
                // Without cached weather, the service is started at most once per coordinate key
                // and only while online. isDrawLoading records that a fetch began during this
                // draw.
                if ((!WidgetStateStore.fetchedAddressKeys.contains(keyAddress)) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, adress);
                    isDrawLoading = true;
                }
                rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                rv.setTextViewText(R.id.tv_summary, "--");
                rv.setTextViewText(R.id.tv_temp, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");
                rv.setTextViewText(R.id.tv_wind, "--");
                rv.setTextViewText(R.id.tv_rain_probability, "--");
                rv.setTextViewText(R.id.tv_humidity, "--");
                rv.setTextViewText(R.id.tv_uv_index, "--");
                rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                // With no weather there is no resolved offset, so the clock falls back to
                // device-local time.
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }
            }

            /*---------------------------------------------------------------------------------------------------
            Add onclick event for widget
             --------------------------------------------------------------------------------------------------*/

            // Create pending intent to update widget displayed
            PendingIntent refreshWidget = createActionIntent(context, appWidgetId, "com.elretec.worldWIDGET_REFRESH");
            // The lists get pending intent templates instead of click intents, because collection
            // items can only fill in a template. Hourly and daily item taps go to separate
            // actions.
            PendingIntent hourlyNextPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.world.WIDGET_HOURLY_NEXT");
            PendingIntent dailyNextPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.world.WIDGET_DAILY_NEXT");
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWidget);
            rv.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNextPendingIntent);
            rv.setPendingIntentTemplate(R.id.widget_daily_list, dailyNextPendingIntent);

            // The refresh icon and its animation are kept opposite: one is GONE while the other is
            // VISIBLE.
            if (WidgetStateStore.isRefreshing(appWidgetId)) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Weather is loading => Draw refresh animation widget
            if (isDrawLoading) {
                // This runs after the isRefreshing check, so a fetch started in this draw shows
                // the animation even when the store flag says otherwise.
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Open the settings screen when the widget is tapped
            Intent currentWeatherIntent;
            currentWeatherIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's PendingIntent distinct,
            // because intent matching ignores extras. With request code 0 and FLAG_UPDATE_CURRENT,
            // widgets that shared an action would share one intent and overwrite each other's
            // address extra.
            currentWeatherIntent.setAction(String.valueOf(appWidgetId));
            currentWeatherIntent.putExtra("KEY_LOCATION_WIDGET", adress.getFormatted_address());
            // NEW_TASK together with CLEAR_TASK wipes any existing task before the settings screen
            // starts.
            currentWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent currentWeatherPendingIntent = PendingIntent.getActivity(context, 0, currentWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.rl_widget, currentWeatherPendingIntent);
        }

        //Update widget
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Builds a "location not found" view on the transparent 4x2 layout, with "--" in every weather
     * field and device-local time. Its tap intent carries the widget id as EXTRA_APPWIDGET_ID
     * rather than an address, and it sets no refresh or list intents.
     */
    public RemoteViews createPlaceholderViews(Context context, int appWidgetId) {

        RemoteViews placeholderViews = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_transparent_4x2);

        placeholderViews.setTextViewText(R.id.tv_address_name,
                context.getString(R.string.lbl_location_not_found));
        placeholderViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        placeholderViews.setTextViewText(R.id.tv_summary, "--");
        placeholderViews.setTextViewText(R.id.tv_temp, "--");
        placeholderViews.setTextViewText(R.id.tv_temp_max, "--");
        placeholderViews.setTextViewText(R.id.tv_temp_min, "--");
        placeholderViews.setTextViewText(R.id.tv_wind, "--");
        placeholderViews.setTextViewText(R.id.tv_rain_probability, "--");
        placeholderViews.setTextViewText(R.id.tv_humidity, "--");
        placeholderViews.setTextViewText(R.id.tv_uv_index, "--");
        placeholderViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (timeFormat.equals("12h")) {
            placeholderViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            placeholderViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            placeholderViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            placeholderViews.setTextViewText(R.id.tv_time_type, "");
        }
        // Open the settings screen when the widget is tapped
        Intent currentWeatherIntent;
        currentWeatherIntent = new Intent(context, SettingActivity.class);
        currentWeatherIntent.setAction(String.valueOf(appWidgetId));
        currentWeatherIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // These flags leave out CLEAR_TASK, so the existing task is kept and only activities above
        // a running settings screen are cleared.
        currentWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent currentWeatherPendingIntent = PendingIntent.getActivity(context, 0, currentWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        placeholderViews.setOnClickPendingIntent(R.id.rl_widget, currentWeatherPendingIntent);

        return placeholderViews;
    }
}
