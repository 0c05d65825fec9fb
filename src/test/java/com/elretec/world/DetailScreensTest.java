/*
 * Robolectric tests that start StubServer, pass the setup screen with its defaults, open
 * MainActivity with the intent the setup screen started, and wait until the shown home page has
 * day rows. Each test then drives the daily list, the current-conditions dialog or one day's
 * hourly list, and checks the text it shows. tearDown stops the server after each test.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elretec.world.activities.SettingActivity;
import com.elretec.world.fragments.WeatherHomeFragment;
import com.elretec.world.models.weather.DataDay;
import com.elretec.world.models.weather.DataHour;
import com.elretec.world.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The forecast detail screens opened from the home page: daily list, the hours of a chosen day. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Done on the setup screen starts MainActivity; the intent is taken from the shadow so the
        // home opens as it would after setup.
        setting.findViewById(R.id.tvDone).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // Idle.until must see the condition within 20000 ms, or setUp fails before any test runs.
        assertTrue(Idle.until(() -> home() != null && ((RecyclerView) home().findViewById(R.id.rvDay)).getChildCount() > 0, 20000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The shown page of the pager. */
    private View home() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Several fragments can exist in the pager; the one whose user-visible hint is set and
            // which has a view is taken as the shown page.
            if (f instanceof WeatherHomeFragment && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ListView openDailyList() {
        home().findViewById(R.id.llMoreDay).performClick();
        Idle.run(500);
        return main.findViewById(R.id.lvDay);
    }

    @Test
    public void dailyListShowsDaysInCelsiusThenFahrenheit() {
        ListView list = openDailyList();
        // The test expects 8 rows, the number of daily entries in StubServer's reply.
        assertEquals(8, list.getAdapter().getCount());
        DataDay day = (DataDay) list.getAdapter().getItem(0);
        // The list shows Celsius by default, and the test repeats the conversion from the
        // Fahrenheit data: a max of 50 must show 10.
        assertEquals(String.valueOf(Math.round((day.getTemperatureMax() - 32) * 5 / 9)), text(list.getChildAt(0), R.id.tvMaxTemperature));
        assertEquals(String.valueOf(Math.round((day.getTemperatureMin() - 32) * 5 / 9)), text(list.getChildAt(0), R.id.tvMinTemperature));

        main.onBackPressed();
        Idle.run(500);
        // The toggle is clicked back on the home screen, so the reopened list must pick up the new
        // unit.
        main.findViewById(R.id.tgTemperature).performClick();
        list = openDailyList();
        assertEquals(String.valueOf(Math.round(day.getTemperatureMax())), text(list.getChildAt(0), R.id.tvMaxTemperature));
        assertEquals(String.valueOf(Math.round(day.getTemperatureMin())), text(list.getChildAt(0), R.id.tvMinTemperature));
    }

    @Test
    public void currentDialogShowsTheRainChanceAndTheWindSpeed() {
        home().findViewById(R.id.tv_detail_currently).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tv_rain_probability).matches("\\(.+\\) \\d+%"));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tvWind).matches("\\d+ km/h \\w+"));
    }

    @Test
    public void chosenDayListsItsHoursAndKeepsThem() {
        RecyclerView days = home().findViewById(R.id.rvDay);
        days.getChildAt(1).findViewById(R.id.tvDayItem).performClick();
        // The chosen day's time is where the hourly list's first row must start.
        long time = main.hourlyWeatherFragment.getArguments().getLong("time");
        assertTrue(Idle.until(() -> main.findViewById(R.id.lvHour) != null && ((ListView) main.findViewById(R.id.lvHour)).getAdapter() != null, 10000));
        ListView list = main.findViewById(R.id.lvHour);
        // the type 5 reply: that local day's 24 hours from its midnight (type 2 starts at the current hour)
        assertEquals(24, list.getAdapter().getCount());
        assertEquals(time, ((DataHour) list.getAdapter().getItem(0)).getTime());

        main.onBackPressed();
        Idle.run(500);
        // With the server failing, the second open still expects 24 rows, so the hours must come
        // from what the first load kept.
        server.failing = true;
        ((RecyclerView) home().findViewById(R.id.rvDay)).getChildAt(1).findViewById(R.id.tvDayItem).performClick();
        Idle.run(1000);
        ListView again = main.findViewById(R.id.lvHour);
        assertEquals(24, again.getAdapter().getCount());
    }
}
