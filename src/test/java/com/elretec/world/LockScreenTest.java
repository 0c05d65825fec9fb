/*
 * Checks the lock-screen overlay with one saved place, Hanoi, and the StubServer for weather.
 * ServiceLockScreen answers ACTION_SCREEN_OFF by starting LockScreen. LockScreen adds its views to
 * the WindowManager, shows fetched or stored weather, and stops itself on unlock, on an opened ad,
 * or at once when KEY_LOCK_SCREEN is off. The windows helper lists the views held by the shadow
 * window manager, so tests can find the overlay content and see it removed. Every test sets
 * KEY_LOCK_SCREEN before it creates a service.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.Preference;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.Location.Geometry;
import com.elretec.world.models.Location.Location;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.service.LockScreen;
import com.elretec.world.service.ServiceLockScreen;
import com.elretec.world.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

/** Issue 13: the lock-screen overlay comes at screen off with the first place's weather and goes on unlock. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Address hanoi = new Address();
        hanoi.setFormatted_address("Hanoi, Vietnam");
        hanoi.setGeometry(new Geometry(new Location(21.0285, 105.8542)));
        Preference.saveAddressList(app, Collections.singletonList(hanoi));
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app);
        // Overlay permission is granted through the shadowed Settings, so the service can add its
        // windows.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<View> windows(LockScreen service) {
        // The shadow of the service's own window manager lists the views it has added, in the
        // order they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void screenOffShowsFirstPlaceWeatherAndUnlockRemovesIt() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // Creating the service is enough for the screen-off broadcast below to lead to a
        // LockScreen start.
        Robolectric.buildService(ServiceLockScreen.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Idle.run(100);
        // Robolectric records the start instead of running it, so LockScreen is built below from
        // this same intent.
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals(LockScreen.class.getName(), overlay.getComponent().getClassName());

        LockScreen lockScreen = Robolectric.buildService(LockScreen.class, overlay).create().get();
        // The last added window holds the content views.
        View content = windows(lockScreen).get(windows(lockScreen).size() - 1);
        TextView temperature = content.findViewById(R.id.tv_temperature_lock);
        assertTrue(Idle.until(() -> temperature.getText().length() > 0, 10000));
        WeatherEntity fetched = ApplicationModules.getInstance().getWeatherData(app, 21.0285, 105.8542);
        // The temperature is rounded and unconverted because KEY_TEMPERATURE is "true"; for
        // example, 84.4 shows as "84".
        assertEquals("" + Math.round(fetched.getCurrently().getTemperature()), temperature.getText().toString());
        assertEquals("Hanoi, Vietnam", ((TextView) content.findViewById(R.id.tv_address_lock)).getText().toString());

        View bar = content.findViewById(R.id.iv_unlock);
        // A down at x=1, a move and an up at the bar's full width, all at half its height and 50
        // ms apart, make one left-to-right swipe across the unlock bar.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        // both of its windows are gone
        assertTrue(windows(lockScreen).isEmpty());
        // After the swipe, the service must both drop its windows and stop itself.
        assertTrue(shadowOf(lockScreen).isStoppedBySelf());
    }

    @Test
    public void weatherStoredInTheLastFifteenMinutesIsShownAtOnce() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // The first service only gets the weather fetched and stored, and it is dismissed so the
        // second one starts with data stored moments ago.
        LockScreen first = Robolectric.buildService(LockScreen.class).create().get();
        assertTrue(Idle.until(() -> ApplicationModules.getInstance().getWeatherData(app, 21.0285, 105.8542) != null, 10000));
        first.dismissLockScreen();

        LockScreen lockScreen = Robolectric.buildService(LockScreen.class).create().get();
        // A single idle() runs only what is already queued, with no real-time wait, so the value
        // shown must come from storage and not from a new network reply.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View content = windows(lockScreen).get(windows(lockScreen).size() - 1);
        WeatherEntity stored = ApplicationModules.getInstance().getWeatherData(app, 21.0285, 105.8542);
        assertEquals("" + Math.round(stored.getCurrently().getTemperature()), ((TextView) content.findViewById(R.id.tv_temperature_lock)).getText().toString());
        assertEquals("Hanoi, Vietnam", ((TextView) content.findViewById(R.id.tv_address_lock)).getText().toString());
    }

    @Test
    public void anOpenedAdStopsTheService() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        LockScreen lockScreen = Robolectric.buildService(LockScreen.class).create().get();
        // Called directly, as when an ad has been opened; the service must remove its windows and
        // stop.
        lockScreen.onAdFinished();
        assertTrue(windows(lockScreen).isEmpty());
        assertTrue(shadowOf(lockScreen).isStoppedBySelf());
    }

    @Test
    public void lockScreenOffStopsAtOnce() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        // With the toggle off, creating the service alone must stop it without leaving any window.
        LockScreen lockScreen = Robolectric.buildService(LockScreen.class).create().get();
        assertTrue(shadowOf(lockScreen).isStoppedBySelf());
        assertTrue(windows(lockScreen).isEmpty());
    }
}
