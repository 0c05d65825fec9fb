/*
 * Draws a three-row transparent weather widget that adds a daily forecast list to the current
 * conditions, clock and refresh control. drawWidget resolves the widget's address from its stored
 * position and chooses a layout through device checks. It then fills the layout from cached
 * weather, shows dashes and may start a fetch when nothing is cached, or substitutes
 * createNotFoundViews when there is no address. The list's remote adapter is bound, and its
 * data-changed notice sent, only when cached weather exists. WidgetStateStore supplies both the
 * fetched-location keys and the refreshing flag, and one updateAppWidget call publishes the
 * result.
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

public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {

    /**
     * Overrides the base provider's row count with 3 for this size.
     */
    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * Rebuilds the whole widget for one id on each call. The lazily created helper below is reused
     * across later draws.
     */
    @Override
    public void drawWidget(Context mContext, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (helper == null) helper = new WidgetDataSource();
        // The saved position picks this widget's address. A null result sends the draw to the
        // not-found views.
        int position = WidgetStateStore.loadWidgetAddressPosition(mContext, appWidgetId);
        Address address = helper.getAddressForWidget(mContext, position, appWidgetId);

        // The device checks are tried in the order Note8, S8, high, and the first match replaces
        // the default layout. If none matches, the plain 5x3 layout is used.
        int layoutId = R.layout.view_widget_transparent_5x3;
        if (isNote8Layout(mContext)) {
            layoutId = R.layout.view_widget_transparent_5x3_note8;
        } else if (isS8Layout(mContext)) {
            layoutId = R.layout.view_widget_transparent_5x3_s8;
        } else if (isHighLayout(mContext)) {
            layoutId = R.layout.view_widget_transparent_5x3_hl;
        }
        // Built before the address check. When the address is null, these views are discarded in
        // favour of the not-found layout.
        RemoteViews updateViews = new RemoteViews(mContext.getPackageName(), layoutId);

        if (address == null) {
            updateViews = createNotFoundViews(mContext, appWidgetId);
        } else {
            // Only read in the no-data branch, where it keeps the same coordinates from being
            // fetched twice.
            String locationKey = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // A null result means no weather is cached for this location, and the widget falls
            // back to dashes.
            WeatherEntity data = helper.loadWeather(mContext, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            updateViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            boolean fetching = false;
            if (data != null) {
                // Offset of the location's clock from UTC, in milliseconds
                int parsedOffset = 0;
                // Every path through the try and catch assigns this before it reaches the clock
                // text.
                int gmtOffset;
                try {
                    // Hours to milliseconds: "-3" gives -3 × 3,600,000 = -10,800,000 ms. A failed
                    // parse leaves parsedOffset at 0 for the catch.
                    parsedOffset = (int) (Float.parseFloat(data.getOffset()) * 60 * 60 * 1000);
                    // The device's own location takes its offset from the default time zone,
                    // adding the DST savings only while daylight time is in effect now.
                    if (address.isCurrentAddress) {
                        gmtOffset = TimeZone.getDefault().getRawOffset();
                        boolean inDaylight = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
                        if (inDaylight) {
                            gmtOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (parsedOffset == gmtOffset) {
                            gmtOffset = parsedOffset;
                        }
                    } else {
                        // Other locations look up the zone ID from the weather data. An ID that
                        // TimeZone does not know resolves to GMT, giving 0 instead of throwing.
                        TimeZone timeZone = TimeZone.getTimeZone(data.getTimezone());
                        gmtOffset = timeZone.getRawOffset();
                        boolean inDaylight = timeZone.inDaylightTime(Calendar.getInstance().getTime());
                        if (inDaylight) {
                            gmtOffset += timeZone.getDSTSavings();
                        }
                        if (parsedOffset == gmtOffset) {
                            gmtOffset = parsedOffset;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    // On any exception, the parsed hours offset is used as is, or 0 if the parse
                    // did not complete.
                    gmtOffset = parsedOffset;
                }
                // Formatted from the current time with no location offset applied.
                updateViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                updateViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(data.getCurrently().getSummary(), mContext));
                // Humidity is a fraction scaled to percent and rounded: 0.455 × 100 = 45.5, which
                // becomes "46%".
                updateViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(data.getCurrently().getHumidity() * 100.0)) + "%");
                updateViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(mContext, data.getCurrently().getUvIndex()));
                updateViews.setImageViewResource(R.id.iv_summary, WeatherFormatter.getWeatherIcon(data.getCurrently().getIcon()));
                // Uses the first daily entry's moon phase string, converted to a double to choose
                // the icon.
                updateViews.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(data.getDaily().getData().get(0).getMoonPhase())));
                // Values are rounded after conversion. Any setting other than "C" shows the rounded
                // source value as is.
                if (tempUnit.equals("C")) {
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(data.getCurrently().getTemperature()))));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(data.getDaily().getData().get(0).getTemperatureMax()))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(data.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(data.getCurrently().getTemperature())));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(data.getDaily().getData().get(0).getTemperatureMax())));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(data.getDaily().getData().get(0).getTemperatureMin())));
                }
                // "12h" splits the time and the AM/PM marker into two views; every other value
                // uses 24-hour time with the marker cleared. gmtOffset makes the clock show the
                // location's time.
                if (timeFormat.equals("12h")) {
                    updateViews.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(gmtOffset, "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatWithOffset(gmtOffset, "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(gmtOffset, "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }

                StringBuilder rain = new StringBuilder();
                // Produces "(type) NN%". A null probability counts as "0", and the int cast
                // truncates, so 0.999 shows 99.
                rain.append("(").append(WeatherFormatter.getPrecipTypeName(mContext, data.getCurrently().getPrecipType())).append(")");
                try {
                    rain.append(" ").append((int) (Float.parseFloat(data.getCurrently().getPrecipProbability() == null ? "0" : data.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException numberFormatException) {
                    rain.append(" ").append("0");
                }
                rain.append("%");
                updateViews.setTextViewText(R.id.tv_rain_probability, rain.toString());

                StringBuilder windSpeed = new StringBuilder();
                // The preference is read once per comparison and defaults to Kmh. Kmh and Ms
                // convert the value, while any other unit shows it rounded with the miles label.
                if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                    windSpeed.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(data.getCurrently().getWindSpeed()))));
                    windSpeed.append(" ").append(mContext.getString(R.string.distance_km));
                } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                    windSpeed.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(data.getCurrently().getWindSpeed()))));
                    windSpeed.append(" ").append(mContext.getString(R.string.distance_ms));
                } else {
                    windSpeed.append(String.valueOf(Math.round(data.getCurrently().getWindSpeed())));
                    windSpeed.append(" ").append(mContext.getString(R.string.distance_mi));
                }
                updateViews.setTextViewText(R.id.tv_wind, windSpeed.toString());

                // Data at least 1,800,000 ms (30 minutes) old triggers a refresh through the
                // service when a network is present. The old values are still shown for now.
                if ((System.currentTimeMillis() - data.getUpdatedTime()) >= (30 * 60 * 1000) && UtilsLib.isNetworkConnect(mContext)) {
                    startWidgetService(mContext, address);
                }
                // The forecast list is bound only in this branch, while cached weather exists.
                // notifyWidgetDataChanged follows for the same widget id, and the no-data branch
                // runs neither call.
                bindRemoteAdapters(mContext, updateViews, appWidgetId);
                WeatherFormatter.notifyWidgetDataChanged(mContext, appWidgetId);
            } else {
                // Fetches only for a location key not yet recorded in fetchedAddressKeys, and only
                // when online. The fetching flag later forces the refresh animation.
                if (!WidgetStateStore.fetchedAddressKeys.contains(locationKey) && UtilsLib.isNetworkConnect(mContext)) {
                    startWidgetService(mContext, address);
                    fetching = true;
                }
                updateViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                updateViews.setTextViewText(R.id.tv_summary, "--");

                updateViews.setTextViewText(R.id.tv_temp, "--");
                updateViews.setTextViewText(R.id.tv_temp_max, "--");
                updateViews.setTextViewText(R.id.tv_temp_min, "--");

                updateViews.setTextViewText(R.id.tv_wind, "--");
                updateViews.setTextViewText(R.id.tv_rain_probability, "--");

                updateViews.setTextViewText(R.id.tv_humidity, "--");
                updateViews.setTextViewText(R.id.tv_uv_index, "--");

                updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                // No cached offset exists here, so the clock shows the current time without a
                // location offset.
                if (timeFormat.equals("12h")) {
                    updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Two actions are built per widget id: one for the refresh icon and one used as the
            // template for taps on the daily list.
            PendingIntent refreshPendingIntent = createActionIntent(mContext, appWidgetId, "com.elretec.worldWIDGET_REFRESH");
            PendingIntent dailyNextPendingIntent = createActionIntent(mContext, appWidgetId, "com.elretec.world.WIDGET_DAILY_NEXT");
            updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
            // A collection view takes one shared template, and each row's fill-in intent is merged
            // into it when that row is tapped.
            updateViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyNextPendingIntent);

            // The icon and its animation are mutually exclusive. The fetching check after this
            // block overrides it, so a fetch begun in this draw always shows the animation.
            if (WidgetStateStore.isRefreshing(appWidgetId)) {
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (fetching) {
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(mContext, SettingActivity.class);
            // A per-widget action keeps the intents distinct under Intent.filterEquals. Otherwise
            // request code 0 plus FLAG_UPDATE_CURRENT would make all widgets share one
            // PendingIntent and the last address extra written.
            intent.setAction(appWidgetId + "");
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // Including CLEAR_TASK with NEW_TASK clears any existing task before the settings
            // screen opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Builds the not-found placeholder on the view_widget_transparent_4x2 layout, whatever the
     * device checks say. It has dashes for every value, the device clock, no refresh wiring and no
     * forecast list.
     */
    public RemoteViews createNotFoundViews(Context mContext, int appWidgetId) {
        RemoteViews updateViews = new RemoteViews(mContext.getPackageName(), R.layout.view_widget_transparent_4x2);
        updateViews.setTextViewText(R.id.tv_address_name, mContext.getString(R.string.lbl_location_not_found));
        updateViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        updateViews.setTextViewText(R.id.tv_summary, "--");

        updateViews.setTextViewText(R.id.tv_temp, "--");
        updateViews.setTextViewText(R.id.tv_temp_max, "--");
        updateViews.setTextViewText(R.id.tv_temp_min, "--");

        updateViews.setTextViewText(R.id.tv_wind, "--");
        updateViews.setTextViewText(R.id.tv_rain_probability, "--");

        updateViews.setTextViewText(R.id.tv_humidity, "--");
        updateViews.setTextViewText(R.id.tv_uv_index, "--");

        updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            updateViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            updateViews.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(mContext, SettingActivity.class);
        intent.setAction(appWidgetId + "");
        // The widget id travels as an extra here, where drawWidget sends the formatted address
        // instead.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The flag set lacks FLAG_ACTIVITY_CLEAR_TASK, unlike the found-address intent, so an
        // existing task is kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return updateViews;
    }

}
