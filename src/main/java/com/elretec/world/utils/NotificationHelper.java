/*
 * Arms and cancels two repeating AlarmManager alarms that start services. Each alarm's
 * PendingIntent comes from its own helper, so the set call and the cancel call use the same
 * intent. Cancelling works only because getDailyIntent and getOngoingIntent rebuild an equal
 * PendingIntent each time. If the request code or class name changes on one side, the old alarm
 * keeps running. Cancelling the ongoing notification also removes the notification already posted.
 */
package com.elretec.world.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Calendar;

/**
 * Schedules the two weather notifications. The daily one is service/AlarmService, woken once a day
 * at DAILY_HOUR with that hour as extra HOUR_OF_DAY; it posts only in the first minutes of that
 * hour. The ongoing one is service/NotificationService, woken every 30 minutes from now, under the
 * same request code as MainActivity.scheduleNotification, so each replaces the other's alarm.
 */
public class NotificationHelper {
    /** No setting chooses the hour; the daily notification comes in the morning. */
    private static final int DAILY_HOUR = 7;
    /** The id NotificationService posts the ongoing notification under. */
    public static final int ONGOING_NOTIFICATION_ID = 1101;

    public static void startDailyNotification(Context context) {
        // Today's date in the device zone, with the time moved to DAILY_HOUR:00:00.000. For
        // example, at 09:30 this gives 07:00 today, which has already passed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, DAILY_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past today fires at once, and AlarmService lets that pass unless it is
        // still within the hour's first minutes.
        getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getDailyIntent(context));
    }

    public static void cancelDailyNotification(Context context) {
        getAlarmManager(context).cancel(getDailyIntent(context));
    }

    public static void showOngoingNotification(Context context) {
        // The first run is now, so the notification is refreshed at once and then every 30
        // minutes.
        getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, getOngoingIntent(context));
    }

    public static void cancelOngoingNotification(Context context) {
        getAlarmManager(context).cancel(getOngoingIntent(context));
        // Stopping the alarm alone would leave the last posted notification on screen.
        NotificationManagerCompat.from(context).cancel(ONGOING_NOTIFICATION_ID);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** The request code is the hour, one alarm per hour slot as AlarmService counts them. */
    private static PendingIntent getDailyIntent(Context context) {
        Intent intent = new Intent().setClassName(context, "com.elretec.world.service.AlarmService");
        intent.putExtra("HOUR_OF_DAY", DAILY_HOUR);
        return PendingIntent.getService(context, DAILY_HOUR, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getOngoingIntent(Context context) {
        Intent intent = new Intent().setClassName(context, "com.elretec.world.service.NotificationService");
        // Request code 0 with no extras; FLAG_UPDATE_CURRENT reuses a matching pending intent,
        // which is what lets cancel find it.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
