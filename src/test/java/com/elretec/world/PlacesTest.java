/*
 * Walks the place-management flow through SettingActivity, MainActivity and MyLocationActivity,
 * with the StubServer answering geocode searches and weather. Robolectric does not move between
 * activities by itself. openPlaces builds MyLocationActivity from the intent home started for
 * result, then pauses and stops home. returnHome restarts home, hands it the places activity's
 * result and resumes it. placesIntent is shared by these two helpers, so openPlaces must run
 * before each returnHome. shownText finds the visible page as the child whose left edge matches
 * the pager's scroll.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elretec.world.activities.MyLocationActivity;
import com.elretec.world.activities.SettingActivity;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.Preference;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.stubserver.StubServer;
import com.elretec.world.utils.WeatherFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Manage places: search the geocode, add, pick (home shows it), delete (home drops it). */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    private static final String SYDNEY = "Sydney, New South Wales, Australia";
    private StubServer server;
    private Intent placesIntent;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addedPlaceIsShownOnHomeAndDeletedPlaceLeavesIt() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        // Home is built from the intent that Done started, so it sees whatever the settings screen
        // passed on.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        TextView title = home.get().findViewById(R.id.tvTitle);
        // Before any place is added, the title shows the initial current place.
        assertTrue(Idle.until(() -> "Hanoi,Vietnam".contentEquals(title.getText()), 10000));

        home.get().findViewById(R.id.llTitleToolbar).performClick();
        MyLocationActivity places = openPlaces(home);
        search(places, "Sydney");
        ListView results = places.findViewById(R.id.lv_search_location);
        // The search must yield exactly one row, and clicking it adds Sydney to the saved list.
        assertTrue(Idle.until(() -> results.getChildCount() == 1, 10000));
        results.getChildAt(0).performClick();
        RecyclerView saved = places.findViewById(R.id.rv_my_location);
        assertTrue(Idle.until(() -> saved.getChildCount() == 1, 2000));
        // Clicking the saved row picks the place, which must finish the places activity with a
        // result.
        saved.getChildAt(0).performClick();
        returnHome(home, places);

        ViewPager pager = home.get().findViewById(R.id.pager);
        // Title and page text are polled together, since the title can change before the page's
        // weather is bound.
        assertTrue(Idle.until(() -> SYDNEY.contentEquals(title.getText()) && shownText(pager, R.id.tvTemperature).length() > 0, 10000));
        WeatherEntity sydney = ApplicationModules.getInstance().getWeatherData(home.get(), -33.8688, 151.2093);
        // Here the page shows °C, the fetched value converted and rounded; for example, 68 °F
        // shows as 20.
        assertEquals(Math.round(WeatherFormatter.fahrenheitToCelsius(sydney.getCurrently().getTemperature())),
                Long.parseLong(shownText(pager, R.id.tvTemperature)));
        // Five pages with the added place and four after it is deleted, so each saved place adds
        // exactly one page.
        assertEquals(5, pager.getAdapter().getCount());

        // This time the places screen is opened from the drawer, and openPlaces again checks
        // request code 110.
        home.get().findViewById(R.id.navigation_drawer).findViewById(R.id.llLocation).performClick();
        places = openPlaces(home);
        RecyclerView list = places.findViewById(R.id.rv_my_location);
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // Deleting asks for confirmation, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Idle.until(() -> list.getChildCount() == 0, 2000));
        // onBackPressed finishes the activity, which returnHome asserts.
        places.onBackPressed();
        returnHome(home, places);

        // The stored list must be empty and not null after the only place is deleted.
        assertTrue(Preference.getAddressList(home.get()).isEmpty());
        assertEquals(4, pager.getAdapter().getCount());
        // With Sydney gone, the title falls back to the current place.
        assertEquals("Hanoi,Vietnam", title.getText().toString());
    }

    @Test
    public void emptySearchShowsNothingAndAddsNothing() {
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // Text that is only whitespace must neither show results nor store a list.
        search(places, "  ");
        Idle.run(1000);
        assertEquals(0, ((ListView) places.findViewById(R.id.lv_search_location)).getCount());
        // Null shows that no address list was ever written.
        assertNull(Preference.getAddressList(places));
    }

    @Test
    public void aTouchThatTakesTheFocusFromTheSearchFieldIsHandled() {
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        View edit = places.findViewById(R.id.tg_edit_location);
        // The search field starts with the focus, so the touch below begins while the field is
        // focused.
        shadowOf(places).setCurrentFocus(places.findViewById(R.id.et_search_location));
        // the field loses the focus to no view
        edit.setOnTouchListener((view, event) -> {
            shadowOf(places).setCurrentFocus(null);
            return true;
        });
        int[] at = new int[2];
        edit.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        // The touch lands one pixel inside the edit toggle.
        places.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        // The UP must still be consumed (true) when, after it, no view holds the focus.
        assertTrue(places.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0)));
    }

    private MyLocationActivity openPlaces(ActivityController<MainActivity> home) {
        ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
        // Request code 110 shows that the places screen, and not some other activity, was opened
        // for result.
        assertEquals(110, started.requestCode);
        placesIntent = started.intent;
        // Home is paused and stopped as if the places screen covered it.
        home.pause().stop();
        return Robolectric.buildActivity(MyLocationActivity.class, placesIntent).setup().get();
    }

    private static void search(MyLocationActivity places, String text) {
        EditText field = places.findViewById(R.id.et_search_location);
        field.setText(text);
        // Calls the editor action directly, as pressing the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void returnHome(ActivityController<MainActivity> home, MyLocationActivity places) {
        assertTrue(places.isFinishing());
        // The order restart/start, then the result, then resume matches Android delivering
        // onActivityResult before onResume.
        home.restart().start();
        shadowOf(home.get()).receiveResult(placesIntent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        home.resume();
    }

    /** The text of a view of the page the pager shows. */
    private static String shownText(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only the visible page's left edge equals the scroll offset, while the other kept
            // pages lie one width to either side.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(id)).getText().toString();
            }
        }
        // Returns an empty string while no page sits at the current scroll, so polling can
        // continue.
        return "";
    }
}
