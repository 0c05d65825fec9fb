/*
 * Robolectric tests that each NotificationHelper start call leaves exactly one repeating alarm in
 * the shadow AlarmManager, and that the matching cancel removes it. The alarm's PendingIntent is
 * read back through its shadow to check the target service, the repeat interval and, for the daily
 * one, the trigger time. Cancelling comes last, so the zero count proves that an alarm which was
 * there has been removed.
 */
package com.elretec.world.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily and the ongoing notification land in AlarmManager and leave it when cancelled. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The counts below rely on Robolectric giving each test a fresh application whose AlarmManager
     * starts empty.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void dailyNotificationWakesAlarmServiceOnceADayAtItsHour() {
        NotificationHelper.startDailyNotification(context);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.elretec.world.service.AlarmService", intent.getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The expected hour comes from the intent's own HOUR_OF_DAY extra. Its -1 default matches
        // no Calendar hour, so a missing extra fails the test.
        assertEquals(intent.getIntExtra("HOUR_OF_DAY", -1), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        NotificationHelper.cancelDailyNotification(context);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void ongoingNotificationWakesNotificationServiceEveryHalfHour() {
        NotificationHelper.showOngoingNotification(context);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals("com.elretec.world.service.NotificationService",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // 30 × 60 × 1000 = 1,800,000 ms, which is half an hour.
        assertEquals(30 * 60 * 1000L, alarm.interval);

        NotificationHelper.cancelOngoingNotification(context);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
