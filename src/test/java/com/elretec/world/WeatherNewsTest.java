/*
 * Follows the morning weather card from a screen-on broadcast to the dialog's buttons. The
 * receiver starts GetDataService only when a card is due. Once the service has been created, the
 * card appears, and its weather can afterwards be read from the ApplicationModules cache. Each
 * test pins the default time zone so that the clock reads ten o'clock, saves Hanoi as the only
 * place and starts StubServer. tearDown restores the zone, which is JVM-wide and would otherwise
 * leak into later tests.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.Preference;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.WeatherEntity;
import com.elretec.world.news.GetDataService;
import com.elretec.world.news.WeatherNewsHelper;
import com.elretec.world.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.TimeZone;

/** The morning weather-news card: screen-on, ScreenStateReceiver, GetDataService, WeatherNewsDialog. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private TimeZone zone;
    /**
     * Kept so that a test can check the service stopped itself once the card was done.
     */
    private ServiceController<GetDataService> service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // As in a new process: no MainActivity left in front by an earlier test
        BaseApplication.clearReady();
        // The code reads the hour of System.currentTimeMillis() in the default zone: one where it is 10:xx now
        zone = TimeZone.getDefault();
        // The offset is (10 - UTC hour + 36) % 24 - 12, which lies in -12..+11; adding 36 keeps
        // the sum positive before the modulo. At 03:xx UTC this gives (10 - 3 + 36) % 24 - 12 = 7,
        // so the zone is UTC+7 and it is 10:xx locally. At 22:xx UTC it gives -12, and 22 - 12 =
        // 10.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((10 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12)));
        // Gson parses leniently, so the single quotes and unquoted names are accepted.
        Address hanoi = new Gson().fromJson("{formatted_address:'Hanoi, Vietnam',geometry:{location:{lat:21.0285,lng:105.8542}}}", Address.class);
        Preference.saveAddressList(context, Collections.singletonList(hanoi));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    /** Turns the screen on; returns the service the receiver started, or null. */
    private Intent screenOn() {
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The broadcast is only queued until the main looper runs. Idling delivers it to the
        // receiver before the started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the next started service also removes it, so each call sees only the start made
        // after its own broadcast.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private Dialog showCard() {
        Intent started = screenOn();
        assertEquals(GetDataService.class.getName(), started.getComponent().getClassName());
        // Only onCreate is driven here. The card is then awaited for up to 10 s, until the latest
        // dialog exists and is showing.
        service = Robolectric.buildService(GetDataService.class, started).create();
        assertTrue(Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks and runs the looper, which also lets ButterKnife's debounced clicks through again. */
    private static void click(Dialog card, int id) {
        card.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOnAfterFiveShowsThePlaceTemperature() {
        Dialog card = showCard();
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, 21.0285, 105.8542);
        assertEquals("Hanoi, Vietnam", text(card, R.id.tv_address_name));
        // The expected value is derived from the cached weather: Fahrenheit to Celsius, rounded.
        // For example, 86 gives (86 - 32) * 5 / 9 = 30. The unit is C because no Fahrenheit choice
        // is stored.
        assertEquals(String.valueOf(Math.round((weather.getCurrently().getTemperature() - 32) * 5 / 9)), text(card, R.id.tvTemperature));
        assertEquals("C", text(card, R.id.tvTypeTemperature));
    }

    @Test
    public void gotItClosesAndASecondScreenOnTheSameDayShowsNothing() {
        Dialog card = showCard();
        click(card, R.id.btn_got_it);
        assertFalse(card.isShowing());
        // Got it ends the service as well as the dialog. The null after a second screen-on means
        // no service is started again that day.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(screenOn());
    }

    @Test
    public void savedWeatherWithoutDaysShowsNothingAndTheNextScreenOnTriesAgain() {
        // Weather with no daily entries, stamped as just updated, saved under Hanoi's coordinates
        // before the screen turns on.
        WeatherEntity weather = new Gson().fromJson("{timezone:'Asia/Ho_Chi_Minh',currently:{},daily:{data:[]}}", WeatherEntity.class);
        weather.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstance().saveWeatherData(context, 21.0285, 105.8542, weather);
        service = Robolectric.buildService(GetDataService.class, screenOn()).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // No card was shown, so the next screen-on still starts the service.
        assertNotNull(screenOn());
    }

    @Test
    public void newsOffShowsNothing() {
        // With the news turned off, the receiver starts nothing.
        WeatherNewsHelper.setEnabled(context, false);
        assertNull(screenOn());
    }

    @Test
    public void settingsLinkOpensHomeWithTheSettings() {
        click(showCard(), R.id.tv_link_app_settings);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only the extra's presence is checked, not its value.
        assertNotNull(home.getStringExtra("OPEN_APP_SETTINGS"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moreDetailsOpensHome() {
        click(showCard(), R.id.btn_more_details);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.hasExtra("OPEN_APP_SETTINGS"));
    }
}
