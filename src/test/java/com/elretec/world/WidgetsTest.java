/*
 * Places widgets through Robolectric's AppWidgetManager shadow and takes the system's part step by
 * step. runWidgetService drives the started WidgetService runs one by one, and deliver hands a
 * widget's provider the broadcasts meant for it, round after round. In between, a test presses
 * buttons on the views the shadow keeps for each widget id, then reads back texts, visibilities
 * and rows of the daily list. Expected temperatures come from the ApplicationModules cache that
 * the fetches fill from StubServer, converted to Celsius.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.elretec.world.activities.SettingActivity;
import com.elretec.world.custom.CustomViewPager;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.Preference;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.Location.Geometry;
import com.elretec.world.models.Location.Location;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.service.WidgetService;
import com.elretec.world.stubserver.StubServer;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.widgets.WidgetProvider_5x3;
import com.elretec.world.widgets.WidgetStateStore;
import com.elretec.world.widgets.base.BaseWidgetProvider;
import com.elretec.world.widgets.transparent.WidgetTransparentProvider_4x4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Home-screen widgets placed on Robolectric's AppWidgetManager, weather from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Creates the widgets and keeps the view last applied for each widget id.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Broadcasts reach only the placed widget's provider, handed over by deliver() as the system would.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof BaseWidgetProvider) {
                app.unregisterReceiver(w.getBroadcastReceiver());
            }
        }
        // This set is static and outlives a single test in the same JVM, so it is emptied before
        // each one.
        WidgetStateStore.fetchedAddressKeys.clear();
        // Hanoi comes first in the list, which makes it the place a new widget shows. Tokyo is the
        // place that next moves to.
        Preference.saveAddressList(app, Arrays.asList(place("Hanoi", 21.0285, 105.8542), place("Tokyo", 35.6762, 139.6503)));
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private WeatherEntity cached(double lat, double lng) {
        return ApplicationModules.getInstance().getWeatherData(app, lat, lng);
    }

    /** Runs the WidgetService starts made so far, each until it stops itself; returns how many ran. */
    private int runWidgetService() {
        int count = 0;
        Intent intent;
        // Drains the whole queue of started services and drops other services' intents. A count of
        // 0 therefore shows that no fetch was started.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (WidgetService.class.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class, intent).create();
                // Within one call the start id goes 1, 2, and so on. Each run must stop itself
                // within 15 s.
                service.startCommand(0, ++count);
                assertTrue(Idle.until(() -> shadowOf(service.get()).isStoppedBySelf(), 15000));
            }
        }
        return count;
    }

    /** Hands the broadcasts sent so far that are addressed to the widget's provider to it. */
    private void deliver(int widgetId) {
        AppWidgetProvider provider = widgets.getAppWidgetProviderFor(widgetId);
        List<Intent> sent;
        // The list is copied before the queue is cleared. The loop repeats while new broadcasts
        // appear, because a provider handling one broadcast may send more.
        while (!(sent = new ArrayList<>(shadowOf(app).getBroadcastIntents())).isEmpty()) {
            shadowOf(app).clearBroadcastIntents();
            for (Intent intent : sent) {
                // Only explicit intents that name this widget's provider class are handed on; the
                // rest of each round is discarded.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(provider.getClass().getName())) {
                    provider.onReceive(app, intent);
                }
            }
        }
    }

    /** Places a widget, lets it fetch its place's weather and redraws it. */
    private int placeWithWeather(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        // Placing a widget starts exactly one fetch, for its place.
        assertEquals(1, runWidgetService());
        deliver(id);
        return id;
    }

    /** Presses the widget's refresh: the spinner turns, one fetch runs, and the redraw after it stops the spinner. */
    private void refreshFetchesOnceThenSpinnerStops(int id) {
        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        deliver(id);
        // After the click's broadcast, the spinner is already showing, before the fetch has run.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(1, runWidgetService());
        deliver(id);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).getVisibility());
        // Zero: the redraw after the fetch starts no second fetch.
        assertEquals(0, runWidgetService());
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private static String celsius(double fahrenheit) {
        // The widgets' expected text is the WeatherFormatter conversion rounded to a whole number.
        return String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(fahrenheit)));
    }

    @Test
    public void placed5x3ShowsFirstPlaceTemperature() {
        int id = placeWithWeather(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        assertEquals("Hanoi", text(id, R.id.tv_widget_address_name));
        assertEquals(celsius(cached(21.0285, 105.8542).getCurrently().getTemperature()), text(id, R.id.tv_widget_temperature));
    }

    @Test
    public void nextShowsSecondPlace() {
        int id = placeWithWeather(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        // Next moves the widget to Tokyo, which needs its own fetch before the redraw.
        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        deliver(id);
        assertEquals(1, runWidgetService());
        deliver(id);
        assertEquals("Tokyo", text(id, R.id.tv_widget_address_name));
        assertEquals(celsius(cached(35.6762, 139.6503).getCurrently().getTemperature()), text(id, R.id.tv_widget_temperature));

        // A tap on its body, after setup: the launcher's SettingActivity hands on to home, which shows Tokyo's weather.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        widgets.getViewFor(id).findViewById(R.id.rl_widget).performClick();
        // The tap starts SettingActivity, which is built from that started intent. The intent it
        // starts in turn is used to build MainActivity.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        CustomViewPager pager = home.findViewById(R.id.pager);
        // Waits up to 15 s until home shows Tokyo and its current page's temperature equals the
        // widget's.
        assertTrue(Idle.until(() -> "Tokyo".equals(((TextView) home.findViewById(R.id.tvTitle)).getText().toString())
                && text(id, R.id.tv_widget_temperature).equals(homeTemperature(pager)), 15000));
    }

    private static String homeTemperature(CustomViewPager pager) {
        // instantiateItem returns the fragment for the current page. Before that fragment's view
        // exists the result is empty, so the wait above keeps polling.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        return page == null ? "" : ((TextView) page.findViewById(R.id.tvTemperature)).getText().toString();
    }

    /** The first row of the widget's daily list, as the launcher binds it when it applies the widget's views. */
    private RemoteViews firstDailyRow(int id) {
        // Private fields of the Robolectric shadow, read by reflection: the widget record for each
        // id and the RemoteViews last pushed to it.
        Map<Integer, Object> placed = ReflectionHelpers.getField(widgets, "widgetInfos");
        RemoteViews pushed = ReflectionHelpers.getField(placed.get(id), "lastRemoteViews");
        // Applying the views into a host view binds the daily list's adapter, as a launcher would.
        // The adapter's item 0 is itself a RemoteViews row.
        View shown = pushed.apply(app, new AppWidgetHostView(app));
        return (RemoteViews) ((AdapterView<?>) shown.findViewById(R.id.widget_daily_list)).getAdapter().getItem(0);
    }

    private static String maxOf(RemoteViews row) {
        // The row is applied without a parent only to read its max-temperature text.
        return ((TextView) row.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.tv_temp_max_item_widget_hourly)).getText().toString();
    }

    @Test
    public void transparent4x4DailyRowsComeFromItsOwnFactory() {
        int id = placeWithWeather(WidgetTransparentProvider_4x4.class, R.layout.view_widget_transparent_4x4);
        RemoteViews row = firstDailyRow(id);
        // The row's layout shows which factory built it: the transparent widget's own item layout.
        assertEquals(R.layout.widget_transparent_daily_item, row.getLayoutId());
        assertEquals(celsius(cached(21.0285, 105.8542).getDaily().getData().get(0).getTemperatureMax()), maxOf(row));
    }

    @Test
    public void aFiveDayForecastFillsTheDailyRowsOfBothListKinds() {
        int full = placeWithWeather(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        // This widget's fetch is not run, so both widgets draw from the same Hanoi entry in the
        // cache.
        int transparent = widgets.createWidget(WidgetTransparentProvider_4x4.class, R.layout.view_widget_transparent_4x4);
        WeatherEntity weather = cached(21.0285, 105.8542);
        // Keeps days 0 to 4. Of the 8 entries the server sends, the last 3 are removed.
        weather.getDaily().getData().subList(5, weather.getDaily().getData().size()).clear();
        ApplicationModules.getInstance().saveWeatherData(app, 21.0285, 105.8542, weather);
        String max = celsius(weather.getDaily().getData().get(0).getTemperatureMax());
        // Applying the last pushed views again rebinds each list, which now reads the five-day
        // entry.
        assertEquals(max, maxOf(firstDailyRow(full)));
        assertEquals(max, maxOf(firstDailyRow(transparent)));
    }

    @Test
    public void refreshFetchesOnceAndSpinnerStops() {
        int id = placeWithWeather(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        refreshFetchesOnceThenSpinnerStops(id);
    }

    @Test
    public void failedFetchesRedrawSoTheirSpinnersStop() {
        int id = placeWithWeather(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        // From here on, every request gets an error reply.
        server.failing = true;
        // a failed refresh is one fetch, and its redraw stops the spinner without starting another
        refreshFetchesOnceThenSpinnerStops(id);
        // a first fetch that fails leaves "--" with the spinner stopped
        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        deliver(id);
        assertEquals(1, runWidgetService());
        deliver(id);
        // Tokyo has no cached weather, so its failed first fetch leaves -- as the temperature.
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        // The redraw after the failure starts no retry.
        assertEquals(0, runWidgetService());
    }
}
