/*
 * Opens store pages and the share sheet. Every store page goes through openStorePage, which tries
 * the store app's market link first and falls back to the web page. showMoreApps only records an
 * app id in ForecastType, and openMoreApps later opens that id.
 */
package com.elretec.world.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elretec.world.R;
import com.elretec.world.weather.ForecastType;

/**
 * Store and share intents. Callers include services, so every intent starts a new task.
 */
public class AppActions {

    /**
     * The app's own package, so the page shown is this app's listing.
     */
    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /** The paid build's store page. */
    public static void openProApp(Context context) {
        openStorePage(context, context.getPackageName() + ".pro");
    }

    /** The app that request/MoreAppsFetcher named. */
    public static void showMoreApps(Context context, String appId) {
        // Only stores the id; nothing opens until openMoreApps reads it, so this call must come
        // first.
        ForecastType.exitPromptAppId = appId;
    }

    public static void openMoreApps(Context context) {
        openStorePage(context, ForecastType.exitPromptAppId);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
        // The flag goes on the chooser because the chooser is the intent actually started.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** The Play Store app, or its web page when no store app is installed. */
    private static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is reused with the web address, its flag included; if nothing
            // handles that either, the second ActivityNotFoundException reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
