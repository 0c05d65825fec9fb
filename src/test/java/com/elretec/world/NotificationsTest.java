/*
 * Checks the daily and the ongoing notification for one saved place, Hanoi, with weather from the
 * StubServer. For the daily one, NotificationHelper schedules an alarm whose saved intent carries
 * HOUR_OF_DAY. clockAt then shifts the default time zone so local time reads just past that hour
 * (or two hours later), and AlarmService is started with that intent. For the ongoing one,
 * MainActivity starts NotificationService, which the test runs by hand, and the activity's toggle
 * must then cancel it. tearDown restores the zone, because clockAt changes it for the whole JVM.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.Preference;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.Location.Geometry;
import com.elretec.world.models.Location.Location;
import com.elretec.world.models.weather.Currently;
import com.elretec.world.service.AlarmService;
import com.elretec.world.service.NotificationService;
import com.elretec.world.stubserver.StubServer;
import com.elretec.world.utils.NotificationHelper;
import com.elretec.world.utils.WeatherFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.TimeZone;

/** Issue 14: the daily notification at its hour and the ongoing one, with the place and its temperature. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Captured when the test instance is built, so tearDown can undo clockAt.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Address hanoi = new Address();
        hanoi.setFormatted_address("Hanoi, Vietnam");
        hanoi.setGeometry(new Geometry(new Location(21.0285, 105.8542)));
        Preference.saveAddressList(app, Collections.singletonList(hanoi));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    /** Moves the clock's zone so that the local time now reads hour:02. */
    private static void clockAt(int hour) {
        // Minutes since midnight UTC are subtracted from hour*60+2, and the result is wrapped into
        // 0..1439 to give the needed UTC offset; at 10:30 UTC (630) with hour 8, 482-630 = -148
        // wraps to 1292.
        long offset = Math.floorMod(hour * 60 + 2 - System.currentTimeMillis() / 60000L % 1440, 1440);
        // Offsets over 12 hours are taken the other way round, so 1292 becomes -148, which gives
        // GMT-02:28 and a local time of 08:02.
        offset = offset > 720 ? offset - 1440 : offset;
        // TimeZone.getTimeZone accepts custom GMT±hh:mm IDs, so any whole-minute offset can be
        // set.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The daily alarm as the toggles set it, run as AlarmManager would start it. */
    private AlarmService runDailyAlarm() {
        NotificationHelper.startDailyNotification(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the intent wrapped by the PendingIntent of the first scheduled alarm.
        Intent intent = shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent();
        // The clock is set from the alarm's own hour, so the test holds whatever hour the helper
        // picks.
        clockAt(intent.getIntExtra("HOUR_OF_DAY", -1));
        return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
    }

    private Currently fetched() {
        return ApplicationModules.getInstance().getWeatherData(app, 21.0285, 105.8542).getCurrently();
    }

    @Test
    public void dailyAtItsHourPostsPlaceAndTemperatureInChosenUnit() {
        // With "true", the text uses °F and the rounded server value; for example, 71.6 gives
        // "72°F (summary)".
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app);
        runDailyAlarm();
        // The daily notification is looked up by id 1100.
        assertTrue(Idle.until(() -> shadowOf(notifications).getNotification(1100) != null, 15000));
        Notification daily = shadowOf(notifications).getNotification(1100);
        assertEquals("Hanoi, Vietnam", shadowOf(daily).getContentTitle());
        assertEquals(Math.round(fetched().getTemperature()) + "°F (" + WeatherFormatter.translateSummary(fetched().getSummary(), app) + ")",
                shadowOf(daily).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(daily.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dailyAtAnotherHourPostsNothing() throws Exception {
        NotificationHelper.startDailyNotification(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent intent = shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent();
        // Two hours past the alarm's hour, the service must stop itself without posting anything.
        clockAt(intent.getIntExtra("HOUR_OF_DAY", -1) + 2);
        AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
        assertTrue(Idle.until(() -> shadowOf(service).isStoppedBySelf(), 15000));
        // Two more seconds of looper time after the stop give any late reply a chance to post, so
        // zero notifications means none was posted at all.
        Idle.run(2000);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void ongoingShowsCurrentTemperatureAndGoesWhenToggledOff() {
        // KEY_TEMPERATURE is left unset here, and the ongoing text is expected in °C converted
        // from the fetched value.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started;
        do {
            // MainActivity starts more than one service, so recorded starts are skipped until
            // NotificationService's start is reached.
            started = shadowOf(app).getNextStartedService();
        } while (!NotificationService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        // The test also waits for the stored weather, because the expected text is computed from
        // it.
        assertTrue(Idle.until(() -> shadowOf(notifications).getNotification(NotificationHelper.ONGOING_NOTIFICATION_ID) != null
                && ApplicationModules.getInstance().getWeatherData(app, 21.0285, 105.8542) != null, 15000));
        Notification ongoing = shadowOf(notifications).getNotification(NotificationHelper.ONGOING_NOTIFICATION_ID);
        assertEquals("Hanoi, Vietnam", shadowOf(ongoing).getContentTitle());
        assertEquals(Math.round(WeatherFormatter.fahrenheitToCelsius(fetched().getTemperature())) + "°C ("
                + WeatherFormatter.translateSummary(fetched().getSummary(), app) + ")", shadowOf(ongoing).getContentText());

        // The notification is checked right after the click without idling, so the toggle must
        // cancel it synchronously.
        home.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.ONGOING_NOTIFICATION_ID));
    }
}
