/*
 * Reacts to screen-on broadcasts by starting GetDataService, but only when WeatherNewsHelper says
 * weather news may be shown; all other actions are ignored.
 */
package com.elretec.world.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.utility.DebugLog;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        DebugLog.loge("action: " + action);
        // The null check guards the string comparison, so an intent without an action does
        // nothing.
        if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
            startWeatherNewsService(context);
        }
    }

    public void startWeatherNewsService(Context context) {
        DebugLog.loge("can Show Weather News: " + WeatherNewsHelper.shouldShowWeatherNews(context));
        if (WeatherNewsHelper.shouldShowWeatherNews(context)) {
            try {
                Intent service = new Intent(context, GetDataService.class);
                service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // startService can throw, for example when the system refuses a start from the
                // background; the exception is printed and the broadcast still ends normally.
                context.startService(service);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
