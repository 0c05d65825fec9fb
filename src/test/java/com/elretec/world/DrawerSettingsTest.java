/*
 * Robolectric tests for the home screen's drawer controls. openHome starts StubServer, turns both
 * notification toggles on in the setup screen, presses Done and opens MainActivity, then waits
 * until the shown page reads C. Each test changes one setting and checks the open page, the detail
 * list or AlarmManager's scheduled alarms. closeHome runs the activity down its lifecycle before
 * stopping the server.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elretec.world.activities.SettingActivity;
import com.elretec.world.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Issue 11: the drawer's toggles and the unit dialog act on the open pages and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    /** Setup form (the stand-in's IP place, Hanoi: °C, km/h) with both notifications on, Done, home loaded. */
    @Before
    public void openHome() throws Exception {
        server = StubServer.start();
        SettingActivity setup = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setup.findViewById(R.id.tgNotifi_settings).performClick();
        setup.findViewById(R.id.tg_notifi_second_settings).performClick();
        setup.findViewById(R.id.tvDone).performClick();
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(setup).getNextStartedActivity()).setup();
        home = controller.get();
        // Waits up to 15000 ms for the first page to show C, so every test starts from Celsius.
        assertTrue(Idle.until(() -> page() != null && text(page(), R.id.tvTypeTemperature).equals("C"), 15000));
    }

    @After
    public void closeHome() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void fahrenheitToggleChangesHomeTemperature() {
        int celsius = Integer.parseInt(text(page(), R.id.tvTemperature));
        home.findViewById(R.id.tgTemperature).performClick();
        assertEquals("F", text(page(), R.id.tvTypeTemperature));
        // Both temperatures are rounded, so a 1.5 margin is allowed: 20.4 °C shows 20, and its
        // 68.7 °F shows 69 against an expected 68.
        assertEquals(celsius * 1.8 + 32, Integer.parseInt(text(page(), R.id.tvTemperature)), 1.5);
    }

    @Test
    public void metresPerSecondInUnitDialogChangesDetailRowWind() {
        page().findViewById(R.id.llMoreDay).performClick();
        Idle.run(500);
        View list = home.findViewById(R.id.fragment_container);
        assertTrue(text(list, R.id.tvWidSpeed).endsWith("km/h"));
        // Kept to compare with the alarm after Done; a later trigger time shows that the alarm was
        // set again.
        long ongoingSet = alarm("NotificationService").triggerAtTime;

        home.findViewById(R.id.ll_unit_settings).performClick();
        Idle.run(700);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.rl_distance_format).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        Idle.run(300);
        // The test relies on the picker's third entry, position 2, being m/s.
        picker.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        Idle.run(300);

        // The same list view is checked again, so the open detail list must change in place
        // without being reopened.
        assertTrue(text(list, R.id.tvWidSpeed).endsWith("m/s"));
        // Done rebuilds the ongoing notification in the new unit.
        assertTrue(alarm("NotificationService").triggerAtTime > ongoingSet);
    }

    @Test
    public void dailyNotificationOffCancelsItsAlarm() {
        ToggleButton daily = home.findViewById(R.id.tg_alarm);
        assertTrue(daily.isChecked());
        // The daily notification turned on during setup must have an AlarmService alarm before the
        // toggle and none after it.
        assertNotNull(alarm("AlarmService"));
        daily.performClick();
        assertNull(alarm("AlarmService"));
    }

    @Test
    public void unitDialogAskedJustBeforeLeavingShowsOnReturn() {
        home.findViewById(R.id.ll_unit_settings).performClick();
        // The activity is paused, its state saved and then stopped right after the tap, and the
        // looper runs 600 ms while it is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.restart().start().resume();
        Idle.run(700);
        // After the restart and 700 ms more, the unit dialog with its Done button must be showing.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private View page() {
        ViewPager pager = home.findViewById(R.id.pager);
        // This is null until the pager has an adapter, so Idle.until can poll it from the start.
        return pager.getAdapter() == null ? null
                : ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ScheduledAlarm alarm(String service) {
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // An alarm is matched by the ending of its pending intent's target class name. The
            // first match is returned, or null if there is none.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith(service)) {
                return alarm;
            }
        }
        return null;
    }
}
