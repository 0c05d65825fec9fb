/*
 * Drives SettingActivity, the first-run form, against StubServer. On a first start, the place
 * found from the IP decides the units. Done then stores the choices as preference strings,
 * schedules the AlarmService alarm and hands on to MainActivity. Once Done has been pressed, a
 * later start skips the form and passes a widget's place straight on to MainActivity.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elretec.world.activities.SettingActivity;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: the first-run setup form, Done, and the later start. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartInFahrenheitCountryThenDoneSavesAndOpensHome() {
        // The IP lookup answers New York, so the form preselects Fahrenheit and mph. The toggle is
        // checked only after that lookup returns, hence the wait of up to 10 s.
        server.ipPlace = "New York";
        SettingActivity setup = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton fahrenheit = setup.findViewById(R.id.tgTemperature_setting);
        assertTrue(Idle.until(fahrenheit::isChecked, 10000));
        assertEquals("mph", ((TextView) setup.findViewById(R.id.tv_wind_speed_format)).getText().toString());

        // Turns notifications on. The ongoing-notification flag is left off, which the assertions
        // below check.
        setup.findViewById(R.id.tgNotifi_settings).performClick();
        setup.findViewById(R.id.tvDone).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
        Context context = setup.getApplicationContext();
        // Each choice is stored as the string "true" and read back with getStringKey, not as a
        // boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to its saved Intent, which shows that the
        // scheduled component is AlarmService.
        assertEquals("com.elretec.world.service.AlarmService", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void laterStartGoesStraightHomeWithTheWidgetPlace() {
        // Completes setup once with the defaults, so the next SettingActivity counts as a later
        // start.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tvDone).performClick();

        // Built like the intent a widget tap starts the app with. MainActivity must receive the
        // place unchanged, plus KEY_HAS_WIDGET set to true.
        Intent widgetTap = new Intent().putExtra("KEY_LOCATION_WIDGET", "Paris, France");
        SettingActivity later = Robolectric.buildActivity(SettingActivity.class, widgetTap).setup().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Paris, France", next.getStringExtra("KEY_LOCATION_WIDGET"));
        assertTrue(next.getBooleanExtra("KEY_HAS_WIDGET", false));
        assertTrue(later.isFinishing());
    }
}
