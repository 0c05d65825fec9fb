/*
 * Mostly stateless helpers, with one piece of shared state: the static loadingDialog that
 * showLoadingDialog and dismissLoadingDialog pass between them. Forecast values are converted by
 * plain multiplying functions and labelled by getUnitLabel. Forecast icon names index three
 * parallel arrays. Settings are read from two stores, SharedPreference and PreferenceHelper.
 * Widget refreshes either go as broadcasts to every provider or go straight to one widget's list
 * views.
 */
package com.elretec.world.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elretec.world.R;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Precipitation;
import com.elretec.world.models.Pressure;
import com.elretec.world.models.WindSpeed;
import com.elretec.world.models.weather.WeatherEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.utility.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers of the whole app: units and texts of the forecast (which comes in °F, mph,
 * inches per hour and mbar), icons, dates, settings, system checks and widget refreshes.
 */
public class WeatherFormatter {

    /** Request code MainActivity and SettingActivity expect back from the overlay settings. */
    private static final int RC_OVERLAY_PERMISSION = 1102;
    /**
     * Serves both as getDatePattern's fallback and as the value prepareFirstLaunch stores, so the
     * two agree before the user chooses anything.
     */
    private static final String DEFAULT_DATE_PATTERN = "MM/dd/yyyy";

    /** The forecast's icon names; the drawables below are at the same index. */
    private static final String[] ICONS = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog",
            "cloudy", "partly-cloudy-day", "partly-cloudy-night"};
    /**
     * Must keep the length and order of ICONS, because getWeatherIcon uses the index found there;
     * a new icon name needs an entry here and in BACKGROUNDS.
     */
    private static final int[] WEATHER_ICONS = {R.drawable.ic_clear_day, R.drawable.ic_clear_night, R.drawable.ic_rain,
            R.drawable.ic_snow, R.drawable.ic_sleet, R.drawable.ic_wind, R.drawable.ic_fog, R.drawable.ic_cloudy,
            R.drawable.ic_partly_cloudy_day, R.drawable.ic_partly_cloudy_night};
    /**
     * Parallel to ICONS in the same way, and read by getBackgroundResource.
     */
    private static final int[] BACKGROUNDS = {R.drawable.clear_day_widget_bg, R.drawable.clear_night_widget_bg,
            R.drawable.rain_widget_bg, R.drawable.snow_widget_bg, R.drawable.sleet_widget_bg, R.drawable.wind_widget_bg,
            R.drawable.fog_widget_bg, R.drawable.cloudy_widget_bg, R.drawable.partly_cloudy_day_widget_bg,
            R.drawable.partly_cloudy_night_widget_bg};
    /** New moon first, by eighths of the lunation, as the moon_phases strings. */
    private static final int[] MOON_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
            R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};

    /**
     * Set by showLoadingDialog and cleared by dismissLoadingDialog; dialogs from buildDialog are
     * not tracked here.
     */
    private static MaterialDialog loadingDialog;

    /**
     * The proxy's parameter encoding: URL-safe Base64 of the UTF-8 text, without padding or line breaks.
     */
    public static String encodeParam(String param) {
        // NO_PADDING drops the trailing '=' signs, so 'a' encodes as 'YQ' rather than 'YQ=='.
        // URL_SAFE uses '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(param.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * The proxy's replies are Base64 of the UTF-8 text; null when the body is not that.
     */
    public static String decodeResponse(String response) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and that becomes
            // null, so callers must check for null before using the text.
            return new String(Base64.decode(response, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String urlEncode(String text) {
        try {
            // Form encoding: a space becomes '+' and non-ASCII characters become UTF-8 percent
            // escapes. Java always supports UTF-8, so the catch branch does not run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String formatTime(long timeMillis, String pattern) {
        // No zone is set, so the result is in the device's default zone.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(timeMillis));
    }

    /**
     * The time in the named zone (an IANA id).
     */
    public static String formatTime(long timeMillis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // TimeZone.getTimeZone falls back to GMT for an id it does not know, so a bad id gives UTC
        // times without an error.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(timeMillis));
    }

    /**
     * The weekday name of a forecast time (seconds) in the place's zone.
     */
    public static String formatDay(long timeSeconds, String timeZoneId, Context context) {
        // The forecast gives seconds, and 1000L keeps the product a long; for example, 1600000000
        // becomes 1600000000000 ms.
        return formatTime(timeSeconds * 1000L, timeZoneId, "EEEE");
    }

    /**
     * The date of a forecast time (seconds) in the place's zone, in the user's date pattern.
     */
    public static String formatDayDate(long timeSeconds, String timeZoneId, Context context) {
        return formatTime(timeSeconds * 1000L, timeZoneId, getDatePattern(context));
    }

    /**
     * The date pattern chosen in the settings (one of DateFormats.PATTERNS).
     */
    public static String getDatePattern(Context context) {
        // The stored text is used as it is, without checking it against DateFormats.PATTERNS;
        // before anything is stored the result is MM/dd/yyyy.
        return SharedPreference.getString(context, "DATE_FORMAT", DEFAULT_DATE_PATTERN);
    }

    public static boolean is12HourFormat(Context context) {
        // Boolean.parseBoolean gives true only for 'true' in any letter case, so null or any other
        // text means 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static boolean isFahrenheit(Context context) {
        // Parsed the same way as is12HourFormat, so anything but 'true' means Celsius.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // For example, 212 gives (212 - 32) * 5 / 9 = 100, and 32 gives 0. The arithmetic is done
        // in double, so there is no integer rounding.
        return (fahrenheit - 32) * 5 / 9;
    }

    /**
     * Whole degrees from 1 to 9 get a leading zero ("05"), as on the home page.
     */
    public static String toTemperatureText(long degrees) {
        // For example, 5 gives '05', while 0, 12 and -3 stay '0', '12' and '-3'; the value must
        // already be whole degrees.
        return degrees > 0 && degrees < 10 ? "0" + degrees : String.valueOf(degrees);
    }

    public static double mphToKmh(double mph) {
        // For example, 10 mph gives 16.09 km/h.
        return mph * 1.609344;
    }

    public static double mphToMs(double mph) {
        // For example, 10 mph gives 4.47 m/s.
        return mph * 0.44704;
    }

    public static double toMillimeters(double inches) {
        // For example, 0.1 in gives 2.54 mm.
        return inches * 25.4;
    }

    public static double toMmHg(double mbar) {
        // For example, 1013 mbar gives about 759.8 mmHg.
        return mbar * 0.750062;
    }

    public static double toInHg(double mbar) {
        // For example, 1013 mbar gives about 29.91 inHg.
        return mbar * 0.02953;
    }

    /**
     * The label of a WindSpeed, Pressure or Precipitation unit; these are the texts put after the values.
     */
    public static String getUnitLabel(Context context, Enum<?> unit) {
        // Matches on the enum constant's name, so a renamed constant no longer hits its case; any
        // name not listed, such as 'in', falls through to the inches label.
        switch (unit.name()) {
            case "Mph":
                return context.getString(R.string.distance_mi);
            case "Kmh":
                return context.getString(R.string.distance_km);
            case "Ms":
                return context.getString(R.string.distance_ms);
            case "mmHg":
                return context.getString(R.string.unit_mmHg);
            case "inHg":
                return context.getString(R.string.unit_inHg);
            case "hPa":
                return context.getString(R.string.unit_hPa);
            case "mbar":
                return context.getString(R.string.unit_mbar);
            case "mm":
                return context.getString(R.string.unit_mm);
            default:
                return context.getString(R.string.unit_in);
        }
    }

    /**
     * The 16-point compass name of the bearing the wind comes from (0 = north).
     */
    public static String getWindDirection(double bearing, Context context) {
        // Each of the 16 points covers 22.5 degrees. For example, 350 gives round(15.56) = 16,
        // which % 16 wraps to 0 (north), while 90 gives 4. The wind_directions array needs 16
        // entries, starting at north.
        return context.getResources().getStringArray(R.array.wind_directions)[(int) Math.round(bearing / 22.5) % 16];
    }

    /**
     * The UV level: low up to 2, moderate up to 5, high up to 7, very high up to 10, then extreme.
     */
    public static String getUvIndexText(Context context, double uvIndex) {
        long uv = Math.round(uvIndex);
        // The value is rounded first, so 2.4 is low (0) but 2.5 rounds to 3 and is moderate (1);
        // uv_index_levels needs five entries in this order.
        int level = uv <= 2 ? 0 : uv <= 5 ? 1 : uv <= 7 ? 2 : uv <= 10 ? 3 : 4;
        return context.getResources().getStringArray(R.array.uv_index_levels)[level];
    }

    /**
     * The phase runs from 0 (new moon) through 0.5 (full moon) to 1; it is shown as the nearest eighth.
     */
    public static String getMoonPhaseName(double phase, Context context) {
        return context.getResources().getStringArray(R.array.moon_phases)[moonPhaseIndex(phase)];
    }

    public static int getMoonPhaseIcon(double phase) {
        return MOON_ICONS[moonPhaseIndex(phase)];
    }

    private static int moonPhaseIndex(double phase) {
        // For example, 0.5 gives 4, the full moon. As the phase nears 1, 0.95 gives round(7.6) =
        // 8, and % 8 wraps it back to 0, the new moon.
        return (int) Math.round(phase * 8) % 8;
    }

    /**
     * No type (no precipitation expected) reads as rain.
     */
    public static String getPrecipTypeName(Context context, String precipType) {
        // Calling equals on the literal keeps a null type from throwing; it falls through to rain.
        if ("snow".equals(precipType)) {
            return context.getString(R.string.precip_snow);
        } else if ("sleet".equals(precipType)) {
            return context.getString(R.string.precip_sleet);
        }
        return context.getString(R.string.precip_rain);
    }

    /**
     * A summary the app knows is shown in the app's language; any other stays as the forecast gave it.
     */
    public static String translateSummary(String summary, Context context) {
        // summary_keys and summaries are parallel arrays. The match is exact and case-sensitive,
        // and both arrays are read from resources on every call.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.summary_keys)).indexOf(summary);
        return index < 0 ? summary : context.getResources().getStringArray(R.array.summaries)[index];
    }

    /**
     * The drawable of a forecast icon name such as "clear-day"; an unknown name or "" gives the default.
     */
    public static int getWeatherIcon(String icon) {
        int index = Arrays.asList(ICONS).indexOf(icon);
        // Both null and '' miss the list and give ic_cloudy_max.
        return index < 0 ? R.drawable.ic_cloudy_max : WEATHER_ICONS[index];
    }

    public static int getBackgroundResource(String icon) {
        int index = Arrays.asList(ICONS).indexOf(icon);
        // An unknown name gets the partly cloudy day background.
        return index < 0 ? R.drawable.partly_cloudy_day_widget_bg : BACKGROUNDS[index];
    }

    /**
     * "lat,lng" as String.valueOf gives them; the widgets split it on the comma and compare the numbers.
     */
    public static String coordinateKey(double latitude, double longitude) {
        // For example, 51.5 and -0.12 give '51.5,-0.12', and 10 gives '10.0'. The key's text
        // follows Double.toString, with no rounding.
        return String.valueOf(latitude) + "," + String.valueOf(longitude);
    }

    /**
     * Null when the text is not a forecast.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // Malformed JSON is thrown as JsonSyntaxException, a subclass of JsonParseException,
            // so it also gives null.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline, and so does a network that
        // exists but is not connected.
        return info != null && info.isConnected();
    }

    public static boolean isLocationServiceAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // It is enough for either the GPS or the network provider to be on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified names, so the class passed must be the exact service class.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package data; all that matters is whether the lookup
            // throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The lock screen and the news card are windows over other apps.
     */
    public static boolean canDrawOverlays(Context context) {
        // Below Android M the permission comes with installation, so this returns true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system page for this app; the answer comes back to onActivityResult as RC_OVERLAY_PERMISSION.
     */
    public static void requestOverlayPermission(Activity activity) {
        // Below Android M nothing is started and onActivityResult is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), RC_OVERLAY_PERMISSION);
        }
    }

    public static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Copies 4096 bytes at a time until read returns -1, so the whole asset sits in memory
        // before decoding.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // Decoding happens once, at the end, so a multi-byte character split across two reads is
        // not broken.
        return out.toString("UTF-8");
    }

    public static void setBackground(Context context, int resId, ImageView imageView) {
        imageView.setBackgroundResource(resId);
    }

    /**
     * Blurs or clears the home background (ivHome); blurring needs Android 12.
     */
    public static void setHomeBlur(Activity activity, boolean blur) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A 20 px radius on both axes, with CLAMP repeating the edge pixels; passing null
            // removes an earlier blur. Below Android 12 the call does nothing.
            activity.findViewById(R.id.ivHome).setRenderEffect(blur ? RenderEffect.createBlurEffect(20f, 20f, Shader.TileMode.CLAMP) : null);
        }
    }

    /**
     * A spinner dialog, not yet shown.
     */
    public static MaterialDialog buildDialog(Context context) {
        // progress(true, 0) makes the spinner indeterminate; the caller shows and dismisses the
        // dialog.
        return new MaterialDialog.Builder(context).progress(true, 0).build();
    }

    /**
     * One loading dialog at a time; a new one replaces the last.
     */
    public static void showLoadingDialog(Context context, String message) {
        // Dismissing first keeps an earlier dialog from staying on screen with no reference left
        // to close it.
        dismissLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(context).content(message).progress(true, 0).build();
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static boolean hasVisibleText(TextView textView) {
        // False for an INVISIBLE or GONE view, and for an empty text.
        return textView.getVisibility() == View.VISIBLE && textView.getText().length() > 0;
    }

    /**
     * True when the laid-out text was cut off with an ellipsis.
     */
    public static boolean isEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // Only the last line's ellipsis count is read. Before the first layout pass getLayout is
        // null, and the result is false.
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /**
     * Makes the dialog's content at least the given percent of the screen; a negative percent leaves that side.
     */
    public static void resizeDialog(Context context, View view, int widthPercent, int heightPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (widthPercent > 0) {
            // Multiplies before dividing to keep integer precision; for example, a 1080 px wide
            // screen at 90 gives 972 px. Zero is skipped as well as negative values.
            view.setMinimumWidth(metrics.widthPixels * widthPercent / 100);
        }
        if (heightPercent > 0) {
            view.setMinimumHeight(metrics.heightPixels * heightPercent / 100);
        }
    }

    /**
     * Full addresses unless the user turned them off; the short form is the last lines only.
     */
    public static boolean isFullAddress(Context context) {
        return SharedPreference.getBoolean(context, "FULL_ADDRESS", true);
    }

    /**
     * Whether the hourly strip starts scrolled to its end; off unless set.
     */
    public static boolean shouldScrollToEnd(Context context) {
        return SharedPreference.getBoolean(context, "SCROLL_HOURLY_TO_END", false);
    }

    /**
     * Before the first setup is done: stores the defaults the screens fall back to, where nothing is stored yet.
     */
    public static void prepareFirstLaunch(Context context) {
        String[][] defaults = {{"WIND_SPEED_UNIT", WindSpeed.Kmh.toString()}, {"PRESSURE_UNIT", Pressure.mbar.toString()},
                {"PRECIPITATION_UNIT", Precipitation.mm.toString()}, {"DATE_FORMAT", DEFAULT_DATE_PATTERN}};
        for (String[] setting : defaults) {
            // Null as the fallback detects a key that was never stored, so running this again
            // keeps every choice the user made.
            if (SharedPreference.getString(context, setting[0], null) == null) {
                SharedPreference.setString(context, setting[0], setting[1]);
            }
        }
    }

    /**
     * Sends every widget provider of the app an update for all its widgets; only the providers can build their views.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // setPackage limits the query to this app's receivers that accept APPWIDGET_UPDATE.
        Intent providers = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(providers, 0)) {
            ComponentName provider = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
            // Each provider gets an explicit intent carrying only its own widget ids, which is an
            // empty array when none of its widgets are placed.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(provider));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Makes one widget's hourly and daily lists reload their rows.
     */
    public static void notifyWidgetDataChanged(Context context, int widgetId) {
        // Hourly first, then daily; each call reloads its list independently.
        notifyHourlyListChanged(context, widgetId);
        notifyDailyListChanged(context, widgetId);
    }

    public static void notifyHourlyListChanged(Context context, int widgetId) {
        // Makes the list's RemoteViewsFactory run onDataSetChanged and rebuild its rows.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.widget_hourly_list);
    }

    public static void notifyDailyListChanged(Context context, int widgetId) {
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.widget_daily_list);
    }
}
