/*
 * Checks RadarActivity against a place saved before each test. Opened with that place's name as an
 * extra, the activity loads a map URL built from the place's coordinates and the stored radar
 * type, and it shows the name and the type as labels. Picking a row in the drop menu stores the
 * new type and switches the already loaded map with a javascript: URL.
 */
package com.elretec.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.elretec.world.database.Preference;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.Location.Geometry;
import com.elretec.world.models.Location.Location;
import com.elretec.world.radar.RadarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The radar map: the WebView gets the map of the place and the stored type; the menu switches the type. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    private static final String TOKYO = "Tokyo, Tokyo, Japan";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void savePlace() {
        Address tokyo = new Address(TOKYO, false);
        tokyo.setGeometry(new Geometry(new Location(35.6762, 139.6503)));
        // Tokyo is saved as the only place, so the name that openRadar passes matches the one
        // stored address.
        Preference.saveAddressList(context, Collections.singletonList(tokyo));
    }

    @Test
    public void mapOfTheSavedPlaceAndTheStoredType() {
        // The type is stored before the activity is built, because it is read when the activity
        // opens. "WIND" then shows up as overlay=wind in the URL and as the label Wind.
        PreferenceHelper.setRadarType(context, "WIND");
        RadarActivity radar = openRadar();
        String url = shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
        assertTrue(url, url.contains("lat=35.6762&lon=139.6503") && url.contains("overlay=wind"));
        assertEquals(TOKYO, ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
        assertEquals("Wind", ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());
    }

    @Test
    public void menuChoiceIsSavedAndScriptedIntoTheMap() {
        RadarActivity radar = openRadar();
        // No type is stored in this test, so the label shows Temperature, the default.
        assertEquals("Temperature", ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());
        radar.findViewById(R.id.iv_drop_menu).performClick();
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        // The rows exist only after the RecyclerView has laid them out, so the test waits up to
        // 2000 ms for all six. Row index 2 is the one that stores RAIN.
        Idle.until(() -> menu.getChildCount() == 6, 2000);
        menu.getChildAt(2).findViewById(R.id.view_type_radar_item).performClick();

        assertEquals("RAIN", PreferenceHelper.getRadarType(context));
        String url = shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
        // The overlay is switched inside the page that is already loaded, so the last URL is a
        // javascript: call that carries the quoted overlay=rain.
        assertTrue(url, url.startsWith("javascript:") && url.contains("'overlay=rain'"));
        assertEquals("Rain", ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());
    }

    /** As MainActivity.openRadar starts it. */
    private RadarActivity openRadar() {
        Intent intent = new Intent(context, RadarActivity.class).putExtra("ADDRESS_NAME", TOKYO);
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }
}
