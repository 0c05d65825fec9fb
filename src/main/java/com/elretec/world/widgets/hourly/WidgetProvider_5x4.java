/*
 * Renders the 5x4 weather widget: clock, date and address, current conditions, today's sunrise,
 * sunset and temperature range, plus location navigation, refresh and settings actions. drawWidget
 * resolves the widget's address and cached weather, picks a device-specific layout, fills it and
 * pushes it with updateAppWidget; with no address it pushes buildEmptyViews instead. Location
 * times use a millisecond offset taken from the address's time zone rather than the device clock.
 * When cached data is at least 30 minutes old, or missing and never fetched, it calls
 * startWidgetService, and the refresh button turns into its animation while a refresh is pending.
 * helper, timeFormat, tempUnit and locationCount are inherited from BaseWidgetProvider.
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
import com.elretec.world.models.WindSpeed;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.widgets.WidgetDataSource;
import com.elretec.world.widgets.WidgetStateStore;
import com.elretec.world.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_5x4 extends BaseWidgetProvider {

    /**
     * Reports 4 rows to the base provider.
     */
    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The inherited helper is created on first use and reused by later draws.
        if (helper == null) {
            helper = new WidgetDataSource();
        }

        int locationIndex = WidgetStateStore.loadWidgetAddressPosition(context, appWidgetId);
        Address address = helper.getAddressForWidget(context, locationIndex, appWidgetId);
        // The checks run in order, so a device passing isNote8Layout gets the Note 8 layout even
        // if it would also pass the S8 or high-layout check; otherwise the base 5x4 layout stays.
        int layoutId = R.layout.view_widget_5x4;
        if (isNote8Layout(context)) {
            layoutId = R.layout.view_widget_5x4_note8; // note 8
        } else if (isS8Layout(context)){
            layoutId = R.layout.view_widget_5x4_s8; // S8
        } else if (isHighLayout(context)) {
            layoutId = R.layout.view_widget_5x4_hl;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        // With no address the whole layout is replaced by the empty view; the updateAppWidget call
        // at the end still runs.
        if (address == null) {
            remoteViews = buildEmptyViews(context, appWidgetId);
        } else {
            String key_position_address = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat()
                    , address.getGeometry().getLocation().getLng());
            // Set only when a first fetch is started below; it later forces the refresh animation
            // on.
            boolean isNeedRefresh = false;
            WeatherEntity weatherData = helper.loadWeather(context
                    , address.getGeometry().getLocation().getLat()
                    , address.getGeometry().getLocation().getLng());

            // The date always comes from the device clock, not the location's time zone.
            String todayDate =
                    WeatherFormatter.formatTime(System.currentTimeMillis(), "EEE, ") + TimeFormatter.formatDate(context, System.currentTimeMillis());
            // The clock starts from device time as a fallback and is overwritten with the
            // location's time when weather data exists; in 24h mode the AM/PM field is blank.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            remoteViews.setTextViewText(R.id.tv_widget_date, todayDate);
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // Default background until weather data supplies a matching one.
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(""));

            if (weatherData != null) {
                // Entry 0 of the daily list serves as today for sunrise, sunset and the min/max
                // temperatures.
                DataDay dataDayTimeZone = weatherData.getDaily().getData().get(0);
                int timeZoneGap = 0;
                try {
                    // The offset string is in hours, converted to milliseconds; e.g. "5.5" gives
                    // 5.5 × 3,600,000 = 19,800,000.
                    timeZoneGap = (int) (Float.parseFloat(weatherData.getOffset()) * 60 * 60 * 1000);
                    // For the current location the device zone is used, adding DST savings when
                    // now is in daylight time; e.g. a raw -18,000,000 ms with 3,600,000 ms DST
                    // gives -14,400,000 (UTC-4).
                    if (address.isCurrentAddress) {
                        int offset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += TimeZone.getDefault().getDSTSavings();
                        }
                        // The zone-derived offset ends up in timeZoneGap whether or not it
                        // differs, so the parsed string only counts when this step is never
                        // reached.
                        if (timeZoneGap != offset) {
                            timeZoneGap = offset;
                        }
                    } else {
                        // Other locations use the weather's timezone ID; TimeZone.getTimeZone
                        // returns GMT for an unknown ID, giving offset 0.
                        TimeZone timeZoneTemp = TimeZone.getTimeZone(weatherData.getTimezone());
                        int offset = timeZoneTemp.getRawOffset();
                        if (timeZoneTemp.inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += timeZoneTemp.getDSTSavings();
                        }
                        if (timeZoneGap != offset) {
                            timeZoneGap = offset;
                        }
                    }
                } catch (Exception e) {
                    // On failure the gap keeps what was set before the throw: 0 if the offset
                    // string failed to parse or was null, the parsed value if only the zone lookup
                    // failed.
                    DebugLog.loge(e);
                }

                // Humidity is a fraction; e.g. 0.63 becomes "63%".
                String humidity = String.valueOf(Math.round(weatherData.getCurrently().getHumidity() * 100)) + "%";

                String uvIndex;
                uvIndex = WeatherFormatter.getUvIndexText(context, weatherData.getCurrently().getUvIndex());

                remoteViews.setTextViewText(R.id.tv_humidity, humidity);
                remoteViews.setTextViewText(R.id.tv_uv_index, uvIndex);
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

                String summary;
                summary = WeatherFormatter.translateSummary(weatherData.getCurrently().getSummary(), context);
                remoteViews.setTextViewText(R.id.tv_widget_summary, summary);
                remoteViews.setImageViewResource(R.id.iv_widget_summary,
                        WeatherFormatter.getWeatherIcon(weatherData.getCurrently().getIcon()));

                remoteViews.setImageViewResource(R.id.iv_default_background_widget,
                        WeatherFormatter.getBackgroundResource(weatherData.getCurrently().getIcon()));

                // Sunrise and sunset are scaled by 1000 and formatted with the location offset;
                // the fallback clock set earlier is overwritten with the location's time, keeping
                // the AM/PM field only for 12h.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dataDayTimeZone.getSunriseTime() * 1000, timeZoneGap, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dataDayTimeZone.getSunsetTime() * 1000, timeZoneGap, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatWithOffset(timeZoneGap, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatWithOffset(timeZoneGap, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dataDayTimeZone.getSunriseTime() * 1000, timeZoneGap, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dataDayTimeZone.getSunsetTime() * 1000, timeZoneGap, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatWithOffset(timeZoneGap, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Source temperatures are Fahrenheit. Each is converted first and then rounded to
                // whole degrees.
                if (tempUnit.equals("C")) {
                    // C
                    remoteViews.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(weatherData.getCurrently().getTemperature()))));
                    // Math.round rounds half up, so 21.5 shows 22 and -0.5 shows 0, not -1.
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(
                            Math.round(WeatherFormatter.fahrenheitToCelsius(
                                    weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(
                            Math.round(WeatherFormatter.fahrenheitToCelsius(
                                    weatherData.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(weatherData.getCurrently().getTemperature())));
                    // In F the stored values are only rounded, with no conversion.
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(
                            Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(
                            Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin())));
                }

                // Clears any bitmap on this background view.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder probPrecipitation;
                probPrecipitation = new StringBuilder();
                // Builds "(type) NN%"; e.g. a probability of "0.567" gives 56, because the int
                // cast truncates.
                probPrecipitation.append("(").append(WeatherFormatter.getPrecipTypeName(context, weatherData.getCurrently().getPrecipType())).append(")");
                try {
                    // A null probability counts as "0"; an unparsable string is caught below and
                    // also shows 0.
                    probPrecipitation.append(" ").append((int) (Float.parseFloat(weatherData.getCurrently().getPrecipProbability() == null ? "0" : weatherData.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    probPrecipitation.append(" ").append("0");
                }
                probPrecipitation.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, probPrecipitation.toString());

                StringBuilder windSpeed = new StringBuilder();
                // The wind unit defaults to Kmh; Ms is converted too, and any other stored value
                // shows the raw speed with the miles label.
                final String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
                if (unit.equals(WindSpeed.Kmh.toString())) {
                    windSpeed.append(String.valueOf(Math.round(
                            WeatherFormatter.mphToKmh(weatherData.getCurrently().getWindSpeed()))));
                    windSpeed.append(" ").append(context.getString(R.string.distance_km));
                } else if (unit.equals(WindSpeed.Ms.toString())) {
                    windSpeed.append(String.valueOf(Math.round(
                            WeatherFormatter.mphToMs(weatherData.getCurrently().getWindSpeed()))));
                    windSpeed.append(" ").append(context.getString(R.string.distance_ms));
                } else {
                    windSpeed.append(String.valueOf(Math.round(weatherData.getCurrently().getWindSpeed())));
                    windSpeed.append(" ").append(context.getString(R.string.distance_mi));
                }
                remoteViews.setTextViewText(R.id.tv_wind, windSpeed.toString());
                // refresh when the cached data is at least 30 minutes old
                if ((System.currentTimeMillis() - weatherData.getUpdatedTime() >= 1800000L
                        && UtilsLib.isNetworkConnect(context))) {
                    startWidgetService(context, address);
                }
                // The lists are bound and notified only when weather data exists; the no-data
                // branch skips both.
                bindRemoteAdapters(context, remoteViews, appWidgetId);
                WeatherFormatter.notifyWidgetDataChanged(context, appWidgetId);
            } else {
                // handle first state
                if (!WidgetStateStore.fetchedAddressKeys.contains(key_position_address) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetService(context, address);
                    isNeedRefresh = true;
                }
                // Each field, including the address name set above, falls back to dashes until
                // data arrives.
                remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");

                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");

                remoteViews.setTextViewText(R.id.tv_sunrise, "--");
                remoteViews.setTextViewText(R.id.tv_sunset, "--");

                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));

                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Each button gets a PendingIntent from the inherited createActionIntent with its own
            // action string for this widget.
            PendingIntent nextClickPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.worldWIDGET_NEXT");
            PendingIntent previousClickPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.worldWIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.worldWIDGET_REFRESH");
            PendingIntent nextPageClickPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.world.WIDGET_HOURLY_NEXT");
            PendingIntent nextPageDailyPendingIntent = createActionIntent(context, appWidgetId, "com.elretec.world.WIDGET_DAILY_NEXT");
            remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextClickPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousClickPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
            // The hourly and daily lists get templates with the WIDGET_HOURLY_NEXT and
            // WIDGET_DAILY_NEXT actions; row fill-in intents, such as DailyRemoteViewsFactory's
            // address extras, are merged into these.
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, nextPageClickPendingIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, nextPageDailyPendingIntent);
            // The previous and next location arrows appear only when more than one location
            // exists.
            if (locationCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // While this widget is refreshing, the static refresh icon is swapped for its
            // animation.
            if (WidgetStateStore.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // Applied after the isRefreshing check, so a first fetch started in this draw shows
            // the animation even if isRefreshing is still false.
            if (isNeedRefresh) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent clickSettingIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as action keeps each widget's settings intent distinct; all use
            // request code 0, so FLAG_UPDATE_CURRENT would otherwise overwrite one shared
            // PendingIntent.
            clickSettingIntent.setAction(String.valueOf(appWidgetId));
            clickSettingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // CLEAR_TASK together with NEW_TASK starts the settings screen in a fresh task.
            clickSettingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent clickSettingPendingIntent = PendingIntent.getActivity(context, 0, clickSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, clickSettingPendingIntent);
        }
        // Pushes either the filled layout or the empty view for this widget.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds the view for a widget with no address: device date and time, and a tap that opens
     * settings with the widget id.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        final RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // The date pattern is the weekday followed by WeatherFormatter's date pattern.
        emptyViews.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherFormatter.getDatePattern(context)));

        // The time follows the inherited timeFormat, with AM/PM inline for 12h.
        if (timeFormat.equals("12h")) {
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent clickSettingIntent = new Intent(context, SettingActivity.class);
        clickSettingIntent.setAction(String.valueOf(appWidgetId));
        // Unlike the filled widget's intent, this one carries EXTRA_APPWIDGET_ID and no location
        // name, and does not clear the task.
        clickSettingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickSettingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent clickSettingpendingIntent = PendingIntent.getActivity(context, 0, clickSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        emptyViews.setOnClickPendingIntent(R.id.ll_widget_empty, clickSettingpendingIntent);
        return emptyViews;
    }
}
