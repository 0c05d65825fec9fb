/*
 * Renders the one-row transparent weather widget into RemoteViews and pushes them through
 * AppWidgetManager. drawWidget resolves the address saved for the widget, picks a device-specific
 * layout, and then shows the place, date, local time, summary icon and temperatures from cached
 * weather, or "--" when none is cached. It starts the widget service when weather is missing or
 * older than thirty minutes. It relies on the inherited helper, tempUnit and timeFormat, and on
 * WidgetStateStore for the refresh state. A missing address is handled by createPlaceholderViews.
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
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.widgets.WidgetDataSource;
import com.elretec.world.widgets.WidgetStateStore;
import com.elretec.world.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The inherited helper is created on first use, and every address and weather lookup below
        // depends on it.
        if (helper == null){
            helper = new WidgetDataSource();
        }
        String keyAddress;
        Address adress;

        // Get the address position saved for this widget
        int addressPosition = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        adress = helper.getAddressForWidget(context, addressPosition, appWidgetId);
        int layoutId = R.layout.view_widget_transparent_5x1;
        // The layout checks run in a fixed order: Note8, then S8, then high. Only the first match
        // applies, and the plain 5x1 layout is kept when none matches.
        if (isNote8Layout(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_note8;
        } else {
            if (isS8Layout(context)) {
                layoutId = R.layout.view_widget_transparent_5x1_s8;
            }else if (isHighLayout(context)){
                layoutId = R.layout.view_widget_transparent_5x1_hl;
            }
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
        if (adress == null) {
            // With no address, the placeholder view replaces rv completely; no refresh intent or
            // address extra is set on it.
            rv = createPlaceholderViews(context, appWidgetId);
        } else {
            // This key is only consulted when weather is missing, to avoid restarting a fetch
            // already recorded for these coordinates.
            keyAddress = WeatherFormatter.coordinateKey(adress.getGeometry().getLocation().getLat(), adress.getGeometry().getLocation().getLng());
            WeatherEntity weatherModel = helper.loadWeather(context, adress.getGeometry().getLocation().getLat(), adress.getGeometry().getLocation().getLng());

            rv.setTextViewText(R.id.tv_address_name, adress.getFormatted_address());
            boolean isDrawLoading = false;

            if (weatherModel != null) {
                int offset = 0;
                // The displayed time uses the device or location time zone; the parsed offset is only a fallback
                int deviceOffset;
                try {
                    // Hours become milliseconds; for example, "-3.5" gives -12,600,000. This
                    // parsed value only drives the clock if the zone lookup below fails.
                    offset = (int) (Float.parseFloat(weatherModel.getOffset()) * 60 * 60 * 1000);
                    if (adress.isCurrentAddress) {
                        deviceOffset = TimeZone.getDefault().getRawOffset();

                        // The current location uses the device zone, adding DST savings in summer;
                        // for example, raw 0 plus 3,600,000 gives 3,600,000.
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            deviceOffset = deviceOffset + TimeZone.getDefault().getDSTSavings();
                        }
                        if (offset == deviceOffset) {
                            offset = deviceOffset;
                        }
                    } else {
                        // Remote locations use the zone ID from the weather data, and an
                        // unrecognised ID resolves to GMT.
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
                    // A parse failure leaves offset at 0, so the clock shows GMT time. A failure
                    // after parsing keeps the parsed hours.
                    deviceOffset = offset;
                    DebugLog.loge(e);
                }
                rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                rv.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherModel.getCurrently().getSummary(), context));
                rv.setImageViewResource(R.id.iv_summary, WeatherFormatter.getWeatherIcon(weatherModel.getCurrently().getIcon()));

                // Daily data must hold at least one entry for today's max and min. Fahrenheit is
                // converted to Celsius before it is rounded to whole degrees.
                if (tempUnit.equals("C")) {
                    // For example, 50°F becomes 10°C and shows "10"; 50.5°F would become 10.28 and
                    // still shows "10".
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherModel.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherModel.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherModel.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(weatherModel.getCurrently().getTemperature())));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMax())));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMin())));
                }

                // Only the exact value "12h" gives the 12-hour clock with a separate AM/PM view.
                // Other values give 24-hour time with that view blanked.
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(deviceOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, TimeFormatter.formatWithOffset(deviceOffset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(deviceOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }

                // Reload weather when it is older than thirty minutes
                if (System.currentTimeMillis() - weatherModel.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, adress);
                }
            } else {
                // The service starts only for coordinates not yet in fetchedAddressKeys and only
                // while online. That start is what turns on the loading animation below.
                if ((!WidgetStateStore.fetchedAddressKeys.contains(keyAddress)) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, adress);
                    isDrawLoading = true;
                }
                rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                rv.setTextViewText(R.id.tv_summary, "--");
                rv.setTextViewText(R.id.tv_temp, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");
                rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                // Without weather there is no resolved offset, so these times come from the device
                // clock.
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
            // Only the refresh button gets an action here; this layout has no lists, so no
            // templates are set.
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWidget);

            // Exactly one of the refresh icon and its animation is visible after this block.
            if (WidgetStateStore.isRefreshing(appWidgetId)) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Weather is loading => Draw refresh animation widget
            if (isDrawLoading) {
                // Placed after the isRefreshing check so that a fetch just started here still
                // shows the animation.
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Open the settings screen when the widget is tapped
            Intent currentWeatherIntent;
            currentWeatherIntent = new Intent(context, SettingActivity.class);
            // The widget id as action makes each widget's PendingIntent distinct, since extras do
            // not count when intents are matched. Otherwise, request code 0 with
            // FLAG_UPDATE_CURRENT would let widgets overwrite each other's address extra.
            currentWeatherIntent.setAction(String.valueOf(appWidgetId));
            currentWeatherIntent.putExtra("KEY_LOCATION_WIDGET", adress.getFormatted_address());
            currentWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent currentWeatherPendingIntent = PendingIntent.getActivity(context, 0, currentWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.rl_widget, currentWeatherPendingIntent);
        }

        //Update widget
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Fills the transparent 4x2 layout with "location not found", "--" weather fields and
     * device-local time. It passes the widget id as EXTRA_APPWIDGET_ID, without CLEAR_TASK, so the
     * settings screen opens without wiping the existing task.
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
        currentWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent currentWeatherPendingIntent = PendingIntent.getActivity(context, 0, currentWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        placeholderViews.setOnClickPendingIntent(R.id.rl_widget, currentWeatherPendingIntent);

        return placeholderViews;
    }
}
