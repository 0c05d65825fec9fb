/*
 * Renders a two-row transparent home-screen widget with weather and local time for the address
 * assigned to one widget id. drawWidget looks up that address from the widget's stored position
 * and picks a device-specific layout. It then fills the layout from cached weather, shows
 * placeholder dashes while nothing is cached, or swaps in createNotFoundViews when there is no
 * address. On the way it may start the widget service to fetch fresh data, and it reads the shared
 * WidgetStateStore to decide whether the refresh icon or its animation is shown. Every path ends
 * in a single updateAppWidget call for that id.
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

public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {
    /**
     * Overrides the base provider's row count with 2 for this size.
     */
    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Builds the complete RemoteViews for one widget id and publishes it. Calling it again simply
     * rebuilds and replaces the widget's views.
     */
    @Override
    public void drawWidget(Context mContext, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The data source is created lazily on the first draw, so it exists before the address
        // lookup that depends on it.
        if (helper == null) helper = new WidgetDataSource();
        // The stored position selects which saved address this widget shows. getAddressForWidget
        // may return null, which routes to the not-found views below.
        int position = WidgetStateStore.loadWidgetAddressPosition(mContext, appWidgetId);
        Address address = helper.getAddressForWidget(mContext, position, appWidgetId);

        // The default layout stands unless a device check matches. The checks run in the order
        // Note8, S8, high, and the first one that returns true wins even if a later one would also
        // match.
        int layoutId = R.layout.view_widget_transparent_5x2;
        if (isNote8Layout(mContext)) {
            layoutId = R.layout.view_widget_transparent_5x2_note8;
        } else if (isS8Layout(mContext)) {
            layoutId = R.layout.view_widget_transparent_5x2_s8;
        } else if (isHighLayout(mContext)) {
            layoutId = R.layout.view_widget_transparent_5x2_hl;
        }
        // Created before the null check. When no address is found, this instance is dropped and
        // replaced by the not-found views, which use their own fixed layout.
        RemoteViews updateViews = new RemoteViews(mContext.getPackageName(), layoutId);

        if (address == null) {
            updateViews = createNotFoundViews(mContext, appWidgetId);
        } else {
            // The key built from latitude and longitude is only consulted when no weather is
            // cached. It prevents a second fetch for a location already in fetchedAddressKeys.
            String locationKey = WeatherFormatter.coordinateKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // Null means nothing is cached for these coordinates, and that branch shows dashes
            // instead of values.
            WeatherEntity data = helper.loadWeather(mContext, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            updateViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            boolean fetching = false;
            if (data != null) {
                // Offset of the location's clock from UTC, in milliseconds
                int parsedOffset = 0;
                // Left unassigned until one branch of the try or the catch sets it, so it always
                // has a value before the time text uses it.
                int gmtOffset;
                try {
                    // The offset is given in hours and may be fractional: "5.5" becomes 5.5 ×
                    // 3,600,000 = 19,800,000 ms. If parsing throws, parsedOffset stays 0 and the
                    // catch below uses that.
                    parsedOffset = (int) (Float.parseFloat(data.getOffset()) * 60 * 60 * 1000);
                    // For the device's own location, the device time zone decides the offset,
                    // including daylight saving if it is in effect now. For example, a raw
                    // 3,600,000 ms plus 3,600,000 ms of DST gives 7,200,000 ms.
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
                        // Other locations use the zone ID carried by the weather data.
                        // TimeZone.getTimeZone answers an unknown ID with GMT, so that case yields
                        // an offset of 0 rather than an exception.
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
                    // Any exception above falls back to the parsed offset, which is 0 when the
                    // parse itself was what failed.
                    gmtOffset = parsedOffset;
                }
                // The date line is formatted from the current time without gmtOffset, unlike the
                // clock further down.
                updateViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                updateViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(data.getCurrently().getSummary(), mContext));
                // Humidity arrives as a fraction: 0.634 × 100 = 63.4, which rounds to "63%".
                updateViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(data.getCurrently().getHumidity() * 100.0)) + "%");
                updateViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(mContext, data.getCurrently().getUvIndex()));
                updateViews.setImageViewResource(R.id.iv_summary, WeatherFormatter.getWeatherIcon(data.getCurrently().getIcon()));
                // The moon phase comes from the first entry of the daily list and is parsed from
                // its string form to a double for the icon lookup.
                updateViews.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(data.getDaily().getData().get(0).getMoonPhase())));
                // The reading is converted, then rounded. For any unit other than "C", the source
                // value is shown rounded and unconverted.
                if (tempUnit.equals("C")) {
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(data.getCurrently().getTemperature()))));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(data.getDaily().getData().get(0).getTemperatureMax()))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(data.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(data.getCurrently().getTemperature())));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(data.getDaily().getData().get(0).getTemperatureMax())));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(data.getDaily().getData().get(0).getTemperatureMin())));
                }
                // Any timeFormat other than "12h" gets the 24-hour pattern and an empty AM/PM
                // view. In 12-hour mode, the marker from pattern "a" goes into its own view. Both
                // modes pass gmtOffset, so the clock follows the location rather than the device.
                if (timeFormat.equals("12h")) {
                    updateViews.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(gmtOffset, "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatWithOffset(gmtOffset, "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_time, TimeFormatter.formatWithOffset(gmtOffset, "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }

                StringBuilder rain = new StringBuilder();
                // The text takes the form "(type) NN%". A probability of "0.5" gives 0.5 × 100 =
                // 50, and the int cast truncates, so "0.999" shows 99, not 100.
                rain.append("(").append(WeatherFormatter.getPrecipTypeName(mContext, data.getCurrently().getPrecipType())).append(")");
                try {
                    // A null probability is parsed as "0". A non-numeric string lands in the catch
                    // and also shows 0.
                    rain.append(" ").append((int) (Float.parseFloat(data.getCurrently().getPrecipProbability() == null ? "0" : data.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rain.append(" ").append("0");
                }
                rain.append("%");
                updateViews.setTextViewText(R.id.tv_rain_probability, rain.toString());

                StringBuilder windSpeed = new StringBuilder();
                // The unit preference defaults to Kmh when unset. Kmh and Ms pass the value
                // through a conversion before rounding. Any other stored value shows the raw
                // value, rounded, with the miles label.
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

                // Cached data older than 30 × 60 × 1000 = 1,800,000 ms (30 minutes) starts a
                // background fetch when online. The stale values are still drawn in this pass.
                if ((System.currentTimeMillis() - data.getUpdatedTime()) >= (30 * 60 * 1000) && UtilsLib.isNetworkConnect(mContext)) {
                    startWidgetService(mContext, address);
                }
            } else {
                // A fetch starts only for a location key not yet in fetchedAddressKeys, and only
                // with a network connection. Setting fetching then forces the refresh animation on
                // further down.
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

                // With no weather data there is no location offset, so the clock falls back to the
                // current time without one.
                if (timeFormat.equals("12h")) {
                    updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Tapping the refresh icon fires the base provider's action intent for this widget id.
            PendingIntent action = createActionIntent(mContext, appWidgetId, "com.elretec.worldWIDGET_REFRESH");
            updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget, action);

            // isRefreshing swaps the icon for its animation. The fetching check after it overrides
            // that result, so a fetch started in this draw shows the animation even when the store
            // does not mark the widget as refreshing.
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
            // Using the widget id as the action makes each widget's intent distinct under
            // Intent.filterEquals. Every PendingIntent here uses request code 0 with
            // FLAG_UPDATE_CURRENT, and extras alone do not separate intents, so without this one
            // widget's address extra would overwrite another's.
            intent.setAction(appWidgetId + "");
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK combined with CLEAR_TASK clears any existing task before the settings
            // screen starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Builds placeholder views for a widget with no address. It shows the same dashes as the
     * no-data case plus a not-found label, always on the view_widget_transparent_4x2 layout
     * whatever the device checks say, and with no refresh wiring.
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
        // The settings intent carries the widget id here, whereas the found-address case passes
        // the formatted address.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Unlike the found-address intent, these flags omit FLAG_ACTIVITY_CLEAR_TASK, so an
        // existing task is kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return updateViews;
    }
}
