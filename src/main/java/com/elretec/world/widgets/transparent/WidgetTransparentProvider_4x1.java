/*
 * Draws a single-row transparent weather widget showing the bound location's name, the date, local
 * time, current conditions and today's high and low. drawWidget resolves the address for the
 * widget id, picks a layout by screen type, fills it from cached weather and pushes it to
 * AppWidgetManager. With no address, it substitutes the view from buildErrorView. When cached
 * weather is missing, or is at least 30 minutes old, and the device has network, it calls
 * startWidgetService to fetch fresh data for the address. Taps on the refresh icon send the
 * refresh action built by createActionIntent, and taps on the body open SettingActivity.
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
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.widgets.WidgetDataSource;
import com.elretec.world.widgets.WidgetStateStore;
import com.elretec.world.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {
    @Override
    public int getRowCount() {
        // Reports one row to the base provider; all drawing goes through drawWidget.
        return 1;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The data source is created on the first draw and reused for later widget ids.
        if (helper == null) {
            helper = new WidgetDataSource();
        }
        int position = WidgetStateStore.loadWidgetAddressPosition(context, widgetId);
        Address address = helper.getAddressForWidget(context, position, widgetId);
        // The first matching screen check wins, in the order isNote8Layout, isS8Layout,
        // isHighLayout; otherwise the plain 4x1 layout is used.
        int layoutID = R.layout.view_widget_transparent_4x1;
        if (isNote8Layout(context))
            layoutID = R.layout.view_widget_transparent_4x1_note8;
        else if (isS8Layout(context))
            layoutID = R.layout.view_widget_transparent_4x1_s8;
        else if (isHighLayout(context))
            layoutID = R.layout.view_widget_transparent_4x1_hl;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutID);
        if (address == null) {
            // Without a resolved address, the whole layout is replaced by the error view, which
            // wires no refresh button.
            views = buildErrorView(context, widgetId);
        } else {
            // The key is used only to check whether a fetch for these coordinates was already
            // requested.
            String addressID = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            // Set when a first fetch starts in this draw, so the refresh animation shows whatever
            // isRefreshing reports.
            boolean needReloadWeather = false;
            WeatherEntity weatherEntity = helper.loadWeather(context, address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());


            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            if (weatherEntity != null) {
                // parsedOffset holds the weather data's hour offset in milliseconds; for example,
                // "-3" gives -10800000. It is the fallback if anything below throws, and it stays
                // 0 if the parse itself fails.
                int parsedOffset = 0;
                int offset;
                try {
                    parsedOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // The current location uses the device's zone, and other locations use the
                    // zone id named in the weather data. Both add DST savings when that zone is in
                    // daylight time now, for example a raw 3600000 plus 3600000 in summer.
                    if (address.isCurrentAddress) {
                        offset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) offset += TimeZone.getDefault().getDSTSavings();
                    } else {
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        offset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) offset += timeZone.getDSTSavings();
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    // Fall back to the offset reported with the weather data
                    offset = parsedOffset;
                }
                // The date line uses device time, not the location's offset.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_summary, WeatherFormatter.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                if (tempUnit.equals("C")) {
                    // Converts the Fahrenheit value, then rounds: 74.4 becomes 23.6, shown as 24.
                    // The first daily entry is taken as today.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                }
                // 12h splits the hours and minutes from the AM/PM marker across two views, while
                // 24h clears the marker view.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatWithOffset(offset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Refetches when the cached data is at least 1800000 ms (30 minutes) old and the
                // network is up. This draw still shows the older values.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, address);
                }
            } else {
                // fetchedAddressKeys stops repeated first-time fetches for the same coordinates.
                // When offline, only dashes and device time are shown.
                if (!WidgetStateStore.fetchedAddressKeys.contains(addressID) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, address);
                    needReloadWeather = true;
                }

                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    // Without weather there is no location offset, so device local time is shown.
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // The refresh icon sends this widget's refresh action. The icon and its animation are
            // toggled so that only one is visible.
            PendingIntent pendingIntentRefresh = createActionIntent(context, widgetId, "com.elretec.worldWIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefresh);
            if (WidgetStateStore.isRefreshing(widgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Overrides the isRefreshing result above when a first fetch was started in this draw.
            if (needReloadWeather) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's PendingIntent distinct, since
            // request code 0 is shared and Intent.filterEquals compares actions but not extras.
            // FLAG_UPDATE_CURRENT then replaces the stored extras.
            intent.setAction(String.valueOf(widgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        // Runs for both the normal view and the error view, replacing the widget's whole content.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Builds a placeholder with dashes, a cloudy icon, device date and time, and a tap into
     * SettingActivity.
     */
    public RemoteViews buildErrorView(Context context, int widgetId) {
        int layoutID = R.layout.view_widget_transparent_4x2;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutID);

        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        // The same clock split as the normal view, always in device time.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        // Unlike the normal view, this intent carries the widget id extra instead of a location
        // name, and it omits FLAG_ACTIVITY_CLEAR_TASK.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return views;
    }
}
