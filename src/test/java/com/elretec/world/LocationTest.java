/*
 * Checks how MainActivity settles on its current place, with the StubServer's ipPlace and failing
 * fields deciding its answers. setUp marks a current place as wanted, with none known yet, before
 * any activity is built. Each test then either grants location permission and a last-known GPS
 * fix, or leaves permission ungranted, and polls the toolbar title through Idle. Robolectric only
 * records service starts, so runStartedServices runs LocationService and FetchAddressIntentService
 * by hand inside the polling loop to get the device fix geocoded.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.elretec.world.custom.CustomViewPager;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.request.LocationFinder;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.WeatherCallback;
import com.elretec.world.service.FetchAddressIntentService;
import com.elretec.world.service.LocationService;
import com.elretec.world.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The current place: from a device fix (geocoded by the stand-in), or by IP without location permission. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private StubServer server;
    private Application app;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // as after setup: the current place is wanted, none is known yet
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceFixGivesTheStandInsPlaceAsTheFirstPage() {
        // Both permissions and high-accuracy mode are in place before the activity is built, so it
        // can take the device-fix path as well as the IP one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.69);
        fix.setLongitude(139.69);
        // The fix is served as the GPS provider's last known location, so no live updates need to
        // be simulated.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // An IP answer is set as well, so the test can see that place shown first and then
        // replaced.
        server.ipPlace = "Paris";
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the IP place comes first, then the device's place replaces it
        assertTrue(Idle.until(() -> "Paris,France".equals(title()), 15000));
        assertTrue(Idle.until(() -> {
            // Recorded starts are drained on every poll, because the activity and the services may
            // start more of them at any point while the looper runs.
            runStartedServices();
            return "Tokyo, Tokyo, Japan".equals(title());
        }, 15000));
        // The stored address and its latitude (35.69) must both come from the device fix and not
        // from the IP place.
        assertEquals("Tokyo, Tokyo, Japan", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        assertEquals(35.69, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 0);
        // Checks that the location-service action was broadcast at some point during the flow.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.elretec.world.location.service".equals(i.getAction())));
        // Item 1 of the pager is the current place's page.
        assertEquals(1, ((CustomViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void withoutPermissionTheIpPlaceIsTheFirstPage() {
        // No permission is granted here, so only the IP lookup can supply the place.
        server.ipPlace = "Cairo";
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Idle.until(() -> "Cairo,Egypt".equals(title()), 15000));
        // Even without a device fix, the activity must have asked for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Cairo,Egypt", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        assertEquals(1, ((CustomViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        // No progress dialog may still be showing once the IP place is displayed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void aFailedKeyFetchIsMadeAgainByTheNextLookup() {
        // A one-slot array lets the anonymous callback record its result where the polling lambda
        // can read it.
        String[] answer = new String[1];
        LocationFinder finder = new LocationFinder(new WeatherCallback() {
            @Override
            public void onSuccess(RequestType type, String response, String extra) {
                answer[0] = response;
            }

            @Override
            public void onError(RequestType type, int code, String message) {
                answer[0] = "failed";
            }
        });
        // The first lookup must reach onError; a second findLocation on the same finder after
        // clearing failing must then succeed.
        server.failing = true;
        finder.findLocation(app);
        assertTrue(Idle.until(() -> "failed".equals(answer[0]), 10000));
        server.failing = false;
        server.ipPlace = "Cairo";
        finder.findLocation(app);
        // Checks only that the raw response mentions the new place.
        assertTrue(Idle.until(() -> answer[0].contains("Cairo"), 10000));
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Robolectric records started services; they are run here as the system would. */
    private void runStartedServices() {
        Intent intent;
        // Loops until no recorded start remains, so services started by services run in this pass
        // are handled too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
                // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as for a
                // first start.
                Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
            } else if (intent.getComponent().getClassName().equals(FetchAddressIntentService.class.getName())) {
                // handleIntent runs the intent service's work on the calling thread.
                Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
            }
        }
    }
}
