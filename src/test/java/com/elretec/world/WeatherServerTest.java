/*
 * Sends the app's own requests (WeatherFetcher, LocationFinder, and RequestHelper with UrlBuilder
 * URLs) to StubServer and checks the replies. Each call gets a Reply that waits for the Volley
 * answer while it runs the main looper. The body is then parsed with Gson into the app's models.
 * The tests cover the forecast, the IP location with its key step, geocoding both ways, a saved
 * forecast read back through ApplicationModules, and an error from a failing server.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.CurrentLocation.CurrentLocation;
import com.elretec.world.models.LocationNetwork;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.request.LocationFinder;
import com.elretec.world.request.RequestHelper;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.UrlBuilder;
import com.elretec.world.request.WeatherCallback;
import com.elretec.world.request.WeatherFetcher;
import com.elretec.world.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request path against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class WeatherServerTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps the first reply; Volley hands it over on the main looper. */
    static class Reply implements WeatherCallback {
        /**
         * Set only by onSuccess; it stays null on an error or a timeout.
         */
        String response;
        /**
         * Boxed, so that null means no error has arrived yet; set only by onError.
         */
        Integer errorCode;

        @Override
        public void onSuccess(RequestType requestType, String response, String extra) {
            this.response = response;
        }

        @Override
        public void onError(RequestType requestType, int errorCode, String message) {
            this.errorCode = errorCode;
        }

        Reply await() throws InterruptedException {
            // Waits at most 10 s. On a timeout it returns with both fields still null.
            long end = System.currentTimeMillis() + 10000;
            while (response == null && errorCode == null && System.currentTimeMillis() < end) {
                // Volley posts its callbacks to the main looper, which Robolectric runs only when
                // it is idled. The sleep gives Volley's network threads time to get the answer.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WeatherEntity fetchForecast(double lat, double lng) throws Exception {
        Reply reply = new Reply();
        new WeatherFetcher(reply).getWeatherData(lat, lng, 0);
        // When no success arrives, response is null, and Gson returns null for a null string.
        return new Gson().fromJson(reply.await().response, WeatherEntity.class);
    }

    @Test
    public void forecastParses() throws Exception {
        WeatherEntity weather = fetchForecast(21.0285, 105.8542);
        // Etc/GMT-7 is UTC+7, because the Etc zones invert the sign. This matches the offset of 7
        // read back as a number.
        assertEquals("Etc/GMT-7", weather.getTimezone());
        assertEquals(7f, Float.parseFloat(weather.getOffset()), 0f);
        assertNotNull(weather.getCurrently().getIcon());
        // 48 hourly entries and 8 daily entries are the sizes StubServer sends.
        assertEquals(48, weather.getHourly().getData().size());
        assertEquals(8, weather.getDaily().getData().size());
        assertTrue(weather.getDaily().getData().get(0).getTemperatureMax() > weather.getDaily().getData().get(0).getTemperatureMin());
    }

    @Test
    public void locationFinderGetsKeyThenPlace() throws Exception {
        server.ipPlace = "Paris";
        Reply reply = new Reply();
        new LocationFinder(reply).findLocation(context);
        reply.await();
        // The key step leaves StubServer.KEY in the preferences, and the final reply is the place
        // for the IP, Paris.
        assertEquals(StubServer.KEY, PreferenceHelper.getApiKeyFindLocation(context));
        assertEquals("Paris", new Gson().fromJson(reply.response, LocationNetwork.class).getCity());
    }

    @Test
    public void geocodesBothWays() throws Exception {
        Reply reverse = new Reply();
        new RequestHelper().requestTyped(UrlBuilder.geocodeLatLngUrl(51.49, -0.15), "GEOCODE", true, reverse, RequestType.ADDRESS_DETAILS);
        CurrentLocation found = new Gson().fromJson(reverse.await().response, CurrentLocation.class);
        assertEquals("London, England, United Kingdom", found.getResults().get(0).getFormatted_address());

        Reply forward = new Reply();
        new RequestHelper().requestTyped(UrlBuilder.geocodeAddressUrl("Los Angeles"), "GEOCODE", true, forward, RequestType.ADDRESS_DETAILS);
        found = new Gson().fromJson(forward.await().response, CurrentLocation.class);
        // In the forward result for Los Angeles, the third address component carries the country
        // code US.
        assertEquals("US", found.getResults().get(0).address_components.get(2).short_name);
    }

    @Test
    public void cachedForecastLoadsAgain() throws Exception {
        WeatherEntity weather = fetchForecast(-33.8688, 151.2093);
        weather.setUpdatedTime(1234L);
        // The forecast is saved with the coordinates as strings and read back with doubles, which
        // shows that both forms reach the same entry. The marker updated time 1234 proves that the
        // entry read is the one saved here.
        ApplicationModules.getInstance().saveWeatherData(context, String.valueOf(-33.8688), String.valueOf(151.2093), weather);
        WeatherEntity cached = ApplicationModules.getInstance().getWeatherData(context, -33.8688, 151.2093);
        assertEquals(1234L, cached.getUpdatedTime());
        assertEquals(weather.getCurrently().getTime(), cached.getCurrently().getTime());
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        server.failing = true;
        Reply reply = new Reply();
        new WeatherFetcher(reply).getWeatherData(21.0285, 105.8542, 0);
        // With server.failing set, the fetcher's error path reports code -101 through onError.
        assertEquals(Integer.valueOf(-101), reply.await().errorCode);
    }
}
