/*
 * Draws the four-row weather widget. It picks a layout variant from the stored host height and
 * resolves the widget's current address through WidgetDataSource. With cached weather it fills the
 * location's clock, temperatures, precipitation and humidity and binds the hourly and daily lists.
 * Without weather it shows placeholders and may start the update service. Button and list taps are
 * sent as broadcasts that the base class's onReceive handles, and tapping the body opens
 * SettingActivity. With no address at all, an empty layout replaces everything.
 */
package com.elretec.world.widgets.hourly;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetProvider_4x4 extends BaseWidgetProvider {

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (helper == null) helper = new WidgetDataSource();
        // The stored position is resolved to an address per widget. The address may be null, which
        // selects the empty layout below.
        int currentAddressPosition = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        Address address = helper.getAddressForWidget(context, currentAddressPosition, appWidgetId);
        RemoteViews remoteViews;
        int resLayout = R.layout.view_widget_4x4;

        // The checks go from the highest thresholds to the lowest, so the most specific match
        // wins. A stored four-row height of 500 fails the note8 check (500 < 560), passes the S8
        // check (500 >= 468) and gets the S8 layout.
        if (isNote8Layout(context)) {
            resLayout = R.layout.view_widget_4x4_note8;
        } else if (isS8Layout(context)) {
            resLayout = R.layout.view_widget_4x4_s8;
        } else if (isHighLayout(context)) {
            resLayout = R.layout.view_widget_4x4_hl;
        }
        remoteViews = new RemoteViews(context.getPackageName(), resLayout);

        // The layout chosen above is discarded here. Only the final updateAppWidget call runs
        // after this branch.
        if (address == null) {
            remoteViews = createEmptyViews(context, appWidgetId);
        } else {
            // Used only to check whether this address already had a fetch started.
            String formatted_address_id = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WeatherEntity weather = helper.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            boolean isLoading = false;

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, " + WeatherFormatter.getDatePattern(context));
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

            // Device-local time is shown first and is overwritten with the location's time when
            // weather exists. The AM/PM view is cleared so a stale value does not remain in
            // 24-hour mode.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            remoteViews.setTextViewText(R.id.tv_widget_date, currentDateandTime);

            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
            if (weather != null) {
                // A missing or unparsable offset leaves 0. For example, "-5.5" gives -19,800,000
                // ms.
                int offset = 0;
                try {
                    // Offset is given in hours; convert to milliseconds
                    offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatWithOffset(offset, "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatWithOffset(offset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatWithOffset(offset, "a"));
                }

                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(weather.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(weather.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(weather.getCurrently().getIcon()));

                // Today's max and min come from the first daily entry, so this branch needs a
                // non-empty daily list.
                if (tempUnit.equals("C")) {
                    // Stored temperatures are Fahrenheit. Each value is converted, then rounded,
                    // e.g. 71.6 becomes 22. The first daily entry supplies today's max and min.
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMin()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weather.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                // Clears any bitmap previously set on this view.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder precipitation = new StringBuilder();
                precipitation.append("(").append(WeatherFormatter.getPrecipTypeName(context, weather.getCurrently().getPrecipType())).append(")");
                try {
                    // A null probability counts as "0". The fraction is scaled and truncated, so
                    // "0.37" gives 37 and the text reads "(type name) 37%". Non-numeric text falls
                    // back to 0.
                    String percent = String.valueOf((int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100));
                    precipitation.append(" ").append(percent);
                } catch (NumberFormatException nfe) {
                    precipitation.append(" ").append("0");
                }
                precipitation.append("%");
                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, precipitation.toString());
                // Humidity is a fraction that is rounded after scaling, so 0.645 shows as 65%.
                remoteViews.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");

                // 1000 * 60 * 30 is 1,800,000 ms, so data 31 minutes old triggers a fetch when the
                // network is up. Data 29 minutes old does not.
                if (System.currentTimeMillis() - weather.getUpdatedTime() >= (1000 * 60 * 30) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, address);
                }
                // The lists are bound only when weather exists. The notify call then asks them to
                // reload their rows.
                bindRemoteAdapters(context, remoteViews, appWidgetId);
                WeatherFormatter.notifyWidgetDataChanged(context, appWidgetId);
            } else {
                // The key check keeps repeated redraws from starting a service each time.
                // isLoading swaps the refresh button for its animation further down.
                if (!WidgetStateStore.fetchedAddressKeys.contains(formatted_address_id) && UtilsLib.isNetworkConnect(context)) {
                    isLoading = true;
                    startWidgetService(context, address);
                }
                remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
                WeatherFormatter.notifyWidgetDataChanged(context, appWidgetId);
            }

            // createActionIntent makes each of these distinct per widget and per action.
            PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.worldWIDGET_NEXT");
            PendingIntent previousPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.worldWIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.worldWIDGET_REFRESH");
            PendingIntent hourlyPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.world.WIDGET_HOURLY_NEXT");
            PendingIntent dailyPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.world.WIDGET_DAILY_NEXT");

            remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

            // Any list row's click fills in this template. A tap on an hourly or daily row
            // therefore sends the page-request broadcast.
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyPendingIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyPendingIntent);
            // locationCount comes from onUpdate. Zero or one saved location hides both arrows.
            if (locationCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            if (WidgetStateStore.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A fetch started in this draw overrides the refreshing state checked just above.
            if (isLoading) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent intent = new Intent(context, SettingActivity.class);
            // The widget id as the action keeps each widget's activity PendingIntent distinct,
            // since the request code is 0 and FLAG_UPDATE_CURRENT replaces extras on a match.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);
        }
        // Pushes whichever view was built, the weather layout or the empty layout.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Shows the time in a single view, "hh:mm a" or "HH:mm", chosen by timeFormat. Unlike the main
     * layout's settings intent, this one carries the widget id extra and omits
     * FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherFormatter.getDatePattern(context)));
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);

        return remoteViews;
    }
}
