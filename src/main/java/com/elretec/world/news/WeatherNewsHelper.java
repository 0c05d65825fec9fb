/*
 * Static helpers that decide whether the daily weather news should appear and keep its
 * preferences. shouldShowWeatherNews and isEnabled read the enable flag. markWeatherNewsShownToday
 * records today's date, so the news shows at most once per day, and setEnabled changes the flag
 * and announces the change on the default EventBus. A separate counter limits how often the
 * turn-off description appears, and a single static receiver for screen on/off broadcasts is
 * registered and unregistered here.
 */
package com.elretec.world.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Event;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class WeatherNewsHelper {

    private static ScreenStateReceiver screenStateReceiver;

    // 1. check if show weather news per hour
    public static boolean shouldShowWeatherNews(Context context) {
        // The feature counts as enabled when this key has never been written.
        boolean shouldShowPerPrefence = SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true);
        // Example: at 04:30 the hour is 4 and the result is false. At 07:00 on a day already
        // recorded by markWeatherNewsShownToday, the date strings match and the result is also
        // false.
        int hour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        // 2. check if show weather news per day
        boolean shouldShowNews = hour >= 5 && !SharedPreference.getString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", "").equals(UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"));

        return shouldShowPerPrefence && shouldShowNews;
    }

    // save - date to show weather news
    public static void markWeatherNewsShownToday(Context context) {
        // Stores today's date as a dd/MM/yyyy string, the same format that shouldShowWeatherNews
        // compares against.
        SharedPreference.setString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"));
    }

    // save feature notification is enable or disable
    public static void setEnabled(Context context, boolean isEnabled) {
        SharedPreference.setBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", isEnabled);
        // Subscribers on the default EventBus learn about the change through this event.
        org.greenrobot.eventbus.EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static void incrementTurnOffCount(Context context) {
        // This counter is kept through PreferenceHelper, not the SharedPreference store used for
        // the other keys here.
        int count = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        PreferenceHelper.setInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", count + 1);
    }

    public static boolean canShowTurnOffDescription(Context ctx) {
        int count = PreferenceHelper.getInt(ctx, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        // Returns true for counts 0 and 1, so the description can appear until two increments have
        // been recorded.
        if (count < 2) return true;
        else return false;
    }

    public static boolean isEnabled(Context context) {
        return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true);
    }

    public static void registerScreenStateReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // The receiver is kept in a static field so unregisterScreenStateReceiver can find it;
            // a failure during registration is only printed.
            screenStateReceiver = new ScreenStateReceiver();
            context.registerReceiver(screenStateReceiver, filter);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public static void unregisterScreenStateReceiver(Context context){
        try {
            // only the registered instance can be unregistered
            if (screenStateReceiver != null) {
                // If unregisterReceiver throws, the catch skips the reset below, so the static
                // reference stays set.
                context.unregisterReceiver(screenStateReceiver);
                screenStateReceiver = null;
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

}
