/*
 * Drives MainActivity under Robolectric against a StubServer that is started before each test and
 * stopped after it. setUp seeds preferences so the pager has a current place (PLACES[0]) and two
 * saved places (PLACES[1], PLACES[2]). The preferences must be written before the activity is
 * built, because it reads them when created. Each test moves the pager or rebuilds the activity,
 * then polls the main looper through Idle until the page views or the stored weather reach the
 * expected state. page() and text() read the fragment the adapter holds for the current item, and
 * standInCurrently asks the server again so the shown values can be compared with its answer.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elretec.world.custom.CustomViewPager;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.Preference;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.Location.Geometry;
import com.elretec.world.models.Location.Location;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.request.UrlBuilder;
import com.elretec.world.stubserver.StubServer;
import com.elretec.world.utils.WeatherFormatter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/** The home pager: a current place and two saved places, each page with its weather from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Order matters: index 0 is saved as the current place and shown on pager item 1, while
     * indices 1 and 2 form the saved list shown on items 2 and 3.
     */
    private static final Address[] PLACES = {place("Hanoi", 21.0285, 105.8542), place("Tokyo", 35.6762, 139.6503),
            place("Sydney", -33.8688, 151.2093)};
    private StubServer server;
    private MainActivity home;
    private CustomViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, because setup() already issues the first weather
        // requests.
        server = StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // as after setup, in °F (the stand-in's unit, shown as it comes)
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        PreferenceHelper.saveObjectSPR(PLACES[0], "KEY_OBJECT_ADDRESS", context);
        Preference.saveAddressList(context, Arrays.asList(PLACES[1], PLACES[2]));
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = home.findViewById(R.id.pager);
        // Each test starts only after the adapter exists and the shown page has a temperature, so
        // fetched weather is already bound; 15 seconds leaves room for real-time Volley replies.
        assertTrue(Idle.until(() -> pager.getAdapter() != null && !text(R.id.tvTemperature).isEmpty(), 15000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachPageShowsItsPlacesWeatherFromTheStandIn() throws Exception {
        // Pager items 1 to 3 map to PLACES[0..2]; for example, item 2 must show Tokyo as the title
        // and Tokyo's weather.
        for (int page = 1; page <= 3; page++) {
            Address place = PLACES[page - 1];
            // Passing false turns off smooth scrolling, so the current item changes at once.
            pager.setCurrentItem(page, false);
            // Polls both the toolbar title and the page temperature, since the title can switch
            // before the page's fetched data is bound.
            assertTrue(Idle.until(() -> place.getFormatted_address().equals(title()) && !text(R.id.tvTemperature).isEmpty(), 10000));
            JsonObject currently = standInCurrently(place);
            // The page shows the server's value rounded and unconverted; for example, 71.6 appears
            // as "72".
            assertEquals(String.valueOf(Math.round(currently.get("temperature").getAsDouble())), text(R.id.tvTemperature));
            assertEquals(currently.get("summary").getAsString(), text(R.id.tvSummary));
        }
    }

    @Test
    public void pullToRefreshFetchesAgain() {
        Location at = PLACES[0].getGeometry().getLocation();
        WeatherEntity cached = ApplicationModules.getInstance().getWeatherData(home, at.getLat(), at.getLng());
        // Sixteen minutes back makes the stored entry older than fifteen minutes, so a refresh
        // cannot be satisfied from it.
        long old = System.currentTimeMillis() - 16 * 60 * 1000L;
        cached.setUpdatedTime(old);
        // The aged entry is written back, so the refresh starts from the old timestamp.
        ApplicationModules.getInstance().saveWeatherData(home, at.getLat(), at.getLng(), cached);

        // what the page's SwipeRefreshLayout calls at the end of a pull (its animation does not run here)
        ((SwipeRefreshLayout.OnRefreshListener) page()).onRefresh();
        SwipeRefreshLayout refresh = page().getView().findViewById(R.id.swipe_refresh_layout);
        // A newer updated time proves that a new fetch was stored, and the spinner must also have
        // stopped, so both the request and the UI reset are checked.
        assertTrue(Idle.until(() -> ApplicationModules.getInstance().getWeatherData(home, at.getLat(), at.getLng()).getUpdatedTime() > old
                && !refresh.isRefreshing(), 10000));
    }

    @Test
    public void afterTheCurrentPlaceChangesTheNextPageShowsTheNewPlace() {
        // With item 2 shown, item 1 is off screen when the current place changes, so the check is
        // made on a page other than the displayed one.
        pager.setCurrentItem(2, false);
        Idle.run(500);
        // The address is stored before the broadcast is sent, because handling the broadcast is
        // expected to pick up the stored place.
        PreferenceHelper.saveObjectSPR(place("London", 51.5074, -0.1278), "KEY_OBJECT_ADDRESS", home);
        home.sendBroadcast(new Intent("com.elretec.world.location.service"));
        Idle.run(500);
        // The "Address" argument of the adapter's fragment for item 1 shows which place that page
        // was built for.
        Fragment next = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("London", ((Address) next.getArguments().getSerializable("Address")).getFormatted_address());
    }

    @Test
    public void backWithTheDrawerClosedShowsTheExitDialog() {
        // A single ACTION_DOWN is enough: with the drawer closed, the exit dialog appears and the
        // activity keeps running.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Idle.run(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The never-show-again checkbox identifies the latest dialog as the exit dialog and not
        // some other one.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cb_never_show_again));
        assertFalse(home.isFinishing());
    }

    @Test
    public void withNoPlaceTheOnlyPageShowsTheAd() {
        // The activity is rebuilt after both settings change, because the one from setUp has
        // already read the old ones.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, home);
        Preference.saveAddressList(home, new ArrayList<>());
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = home.findViewById(R.id.pager);
        // The shorter timeout fits because no weather is awaited here, only the view of the single
        // page.
        assertTrue(Idle.until(() -> pager.getAdapter() != null && page().getView() != null, 5000));
        Idle.run(500);
        // With no place at all, the adapter holds exactly one page, and that page must show the ad
        // layout.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.ll_adsview).getVisibility());
    }

    private Fragment page() {
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private String text(int id) {
        // Returns an empty string while the fragment has no view yet, so polling conditions can
        // call it before the page exists.
        View view = page().getView();
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The stand-in's weather at the moment of the page's forecast, asked again as the forecast of that time. */
    private JsonObject standInCurrently(Address place) throws Exception {
        Location at = place.getGeometry().getLocation();
        // The forecast time stored for the page is used instead of now, so the server's reply
        // describes the same moment the page shows.
        long time = ApplicationModules.getInstance().getWeatherData(home, at.getLat(), at.getLng()).getCurrently().getTime();
        // The \A delimiter makes next() return the whole body as one token, and try-with-resources
        // closes the stream.
        try (Scanner body = new Scanner(new URL(UrlBuilder.historyForecastUrl(at.getLat(), at.getLng(), time)).openStream())) {
            // The raw body goes through WeatherFormatter.decodeResponse before JSON parsing.
            String json = WeatherFormatter.decodeResponse(body.useDelimiter("\\A").next());
            return new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("currently");
        }
    }

    /**
     * Sets only a name and coordinates, which is all these tests read from an Address.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }
}
