/*
 * Renders the 5x3 weather widget into RemoteViews for one widget id. drawWidget asks
 * WidgetDataSource for the widget's address and picks a layout variant. It then fills clock, date,
 * current conditions, sunrise and sunset, temperatures, rain and wind from the cached
 * WeatherEntity, or shows dashes while no data exists. It starts a background fetch through
 * startWidgetService when data is stale or missing, and wires click actions for the arrows, the
 * refresh button, the root view and the hourly and daily list items. When the widget has no
 * address at all, createEmptyViews supplies a reduced layout that opens SettingActivity.
 */
package com.elretec.world.widgets;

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
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_5x3 extends BaseWidgetProvider {

    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        boolean refreshingWidget = false;
        // The data source is created on the first draw and reused for later draws on the same
        // provider instance.
        if (helper == null) {
            helper = new WidgetDataSource();
        }

        // The stored position may be -1 or stale; getAddressForWidget clamps it and saves the
        // result before anything is drawn.
        int addPosition = WidgetStateStore.loadWidgetAddressPosition(context, widgetId);
        Address address = helper.getAddressForWidget(context, addPosition, widgetId);
        int resId = R.layout.view_widget_5x3;
        // The layout checks run in order, so a device that passes the Note8 test never gets the S8
        // or high layout even if it would pass those tests too. Every variant is filled through
        // the same view ids below.
        if (isNote8Layout(context)) {
            resId = R.layout.view_widget_5x3_note8;
        } else if (isS8Layout(context)) {
            resId = R.layout.view_widget_5x3_s8;
        } else if (isHighLayout(context)){
            resId = R.layout.view_widget_5x3_hl;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), resId);
        // Without an address, the views built above are discarded and only the empty layout's own
        // click action is attached; none of the actions set further down apply.
        if (address == null) {
            rv = createEmptyViews(context, widgetId);
        } else {


            // Stays 0 if parsing the entity's offset throws before a zone offset is assigned.
            int timeOffset = 0;
            String addressId = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WeatherEntity entity = helper.loadWeather(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            String currentDay = WeatherFormatter.formatTime(System.currentTimeMillis(), "EEE, ") + TimeFormatter.formatDate(context, System.currentTimeMillis());

            // The clock is first set from device time, in 24-hour form by default, or as hh:mm
            // plus an AM/PM marker for "12h". When weather data exists, these values are
            // overwritten with the location's offset time.
            rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            rv.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                rv.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            rv.setTextViewText(R.id.tv_widget_date, currentDay);
            rv.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // An empty icon key selects the default background until the current icon is known.
            rv.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(""));
            if (entity != null) {
                // The first daily entry is taken as today and supplies sunrise and sunset.
                DataDay dataDay = entity.getDaily().getData().get(0);

                // Use the current UTC offset of the device (current address) or of the location's time zone
                try {
                    // The offset string is read as hours, so "5.5" becomes 19,800,000 ms. Either
                    // branch then replaces it with the zone's raw offset, plus DST savings when
                    // daylight time is in effect now. So once the parse succeeds, the zone-derived
                    // value is the one used: a +1 h zone in daylight time with 1 h savings gives
                    // 7,200,000 ms.
                    timeOffset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
                    // The device's default zone is used for the current-location address, and the
                    // zone named by the weather data for any other address.
                    if (address.isCurrentAddress) {
                        int myTimeOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            myTimeOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (timeOffset != myTimeOffset) {
                            timeOffset = myTimeOffset;
                        }
                    } else {
                        TimeZone timeZone = TimeZone.getTimeZone(entity.getTimezone());

                        int myTimeOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            myTimeOffset += timeZone.getDSTSavings();
                        }
                        if (timeOffset != myTimeOffset) {
                            timeOffset = myTimeOffset;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                // Humidity arrives as a fraction and is shown as a rounded percentage: 0.634
                // becomes 63%.
                rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(entity.getCurrently().getHumidity() * 100.0)) + "%");
                rv.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(context, entity.getCurrently().getUvIndex()));
                rv.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                rv.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(entity.getCurrently().getSummary(), context));

                rv.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(entity.getCurrently().getIcon()));
                rv.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(entity.getCurrently().getIcon()));

                if (timeFormat.equals("12h")) {
                    // Sunrise and sunset are epoch seconds; multiplying by 1000L turns them into
                    // milliseconds in long arithmetic before the offset is applied.
                    rv.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dataDay.getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                    rv.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dataDay.getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatWithOffset(timeOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatWithOffset(timeOffset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dataDay.getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dataDay.getSunsetTime() * 1000L, timeOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatWithOffset(timeOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Source temperatures are shown unchanged under "F" and converted only for "C".
                // The value is converted, then rounded: 71.6 becomes 22.
                if (tempUnit.equals("C")) {
                    rv.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(entity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_widget_temp_unit, "C");

                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(entity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(entity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    rv.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(entity.getCurrently().getTemperature())));
                    rv.setTextViewText(R.id.tv_widget_temp_unit, "F");

                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())));
                }
                rv.setImageViewBitmap(R.id.iv_background_widget, null);


                // Builds "(type) NN%". A null probability counts as "0" and an unparsable one
                // appends " 0", so the text always holds a number; "0.5" yields 50.
                StringBuilder rainBuilder = new StringBuilder();
                rainBuilder.append("(");
                rainBuilder.append(WeatherFormatter.getPrecipTypeName(context, entity.getCurrently().getPrecipType()));
                rainBuilder.append(")");
                try {
                    rainBuilder.append(" ");
                    rainBuilder.append((int) (Float.parseFloat(entity.getCurrently().getPrecipProbability() == null ? "0" : entity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainBuilder.append(" 0");
                }
                rainBuilder.append("%");
                rv.setTextViewText(R.id.tv_rain_probability, rainBuilder.toString());


                StringBuilder tempBuilder = new StringBuilder();

                // Km/h is the default when no unit is stored. The source speed is treated as mph:
                // it is converted for km/h and m/s, and shown unchanged with the mile label
                // otherwise.
                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    tempBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(entity.getCurrently().getWindSpeed()))));
                    tempBuilder.append(" ");
                    tempBuilder.append(context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    tempBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(entity.getCurrently().getWindSpeed()))));
                    tempBuilder.append(" ");
                    tempBuilder.append(context.getString(R.string.distance_ms));
                } else {
                    tempBuilder.append(String.valueOf(Math.round(entity.getCurrently().getWindSpeed())));
                    tempBuilder.append(" ");
                    tempBuilder.append(context.getString(R.string.distance_mi));
                }


                rv.setTextViewText(R.id.tv_wind, tempBuilder.toString());

                // Refresh data older than 30 minutes
                if (System.currentTimeMillis() - entity.getUpdatedTime() >= 30 * 60 * 1000 && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, address);
                }
                // List adapters are bound and their data invalidated only when weather exists, so
                // this draw does not bind the hourly and daily lists while dashes are shown.
                bindRemoteAdapters(context, rv, widgetId);
                WeatherFormatter.notifyWidgetDataChanged(context, widgetId);

            } else {
                // A fetch starts only for a key not already in fetchedAddressKeys, and only with a
                // network connection. Starting one also switches on the refresh animation below.
                if (!WidgetStateStore.fetchedAddressKeys.contains(addressId)) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        startWidgetService(context, address);
                        refreshingWidget = true;
                    }
                }

                // While no weather exists, every data field shows "--", including the address name
                // set earlier.
                rv.setTextViewText(R.id.tv_widget_address_name, "--");
                rv.setTextViewText(R.id.tv_widget_summary, "--");
                rv.setTextViewText(R.id.tv_humidity, "--");
                rv.setTextViewText(R.id.tv_uv_index, "--");
                rv.setTextViewText(R.id.tv_wind, "--");
                rv.setTextViewText(R.id.tv_rain_probability, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");
                rv.setTextViewText(R.id.tv_sunrise, "--");
                rv.setTextViewText(R.id.tv_sunset, "--");
                rv.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                rv.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(""));
                rv.setTextViewText(R.id.tv_widget_temperature, "--");
                rv.setTextViewText(R.id.tv_widget_temp_unit, "");




            }

            // Each action intent is tied to this widget id through createActionIntent. The hourly
            // and daily ones are templates that list items complete with their own fill-in
            // intents.
            PendingIntent nextPendingIntent = createActionIntent(context, widgetId, "com.elretec.worldWIDGET_NEXT");
            PendingIntent previousPendingIntent = createActionIntent(context, widgetId, "com.elretec.worldWIDGET_PREVIOUS");
            PendingIntent refreshOnClickPendingIntent = createActionIntent(context, widgetId, "com.elretec.worldWIDGET_REFRESH");

            PendingIntent hourlyNextPendingIntent = createActionIntent(context, widgetId, "com.elretec.world.WIDGET_HOURLY_NEXT");
            PendingIntent dailyNextPendingIntent = createActionIntent(context, widgetId, "com.elretec.world.WIDGET_DAILY_NEXT");

            rv.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            rv.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);

            rv.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshOnClickPendingIntent);
            rv.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNextPendingIntent);
            rv.setPendingIntentTemplate(R.id.widget_daily_list, dailyNextPendingIntent);

            // The arrows are hidden when locationCount is 0 or 1, since there is no other address
            // to step to.
            if (locationCount <= 1) {
                rv.setViewVisibility(R.id.iv_next_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                rv.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // The spinner replaces the refresh button while WidgetStateStore holds a non-empty
            // address key for this widget, or when this draw has just started a fetch.
            if (WidgetStateStore.isRefreshing(widgetId)) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (refreshingWidget) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent intent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps these intents distinct per widget. With
            // request code 0, PendingIntent matching compares the action, so without it all
            // widgets would share one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite the
            // others' location extra.
            intent.setAction(String.valueOf(widgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            rv.setOnClickPendingIntent(R.id.rl_widget,
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Pushes either the filled views or the empty layout to the host; nothing changes on
        // screen until this call.
        appWidgetManager.updateAppWidget(widgetId, rv);

    }

    /**
     * Builds the layout for a widget with no address: the current date and time in the chosen
     * format on a fixed background, with a tap opening SettingActivity for this widget id. Unlike
     * the full layout's intent, it does not clear the task.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        rv.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherFormatter.getDatePattern(context)));
        rv.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);

        if (timeFormat.equals("12h")) {
            rv.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            rv.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rv.setOnClickPendingIntent(R.id.ll_widget_empty,
                PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        return rv;
    }


}
