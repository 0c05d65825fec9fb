/*
 * Builds the radar menu entries from four parallel arrays, and the embed address of the map page.
 * getRadarTypes pairs each key in TYPES with its title and two icons by index. getRadarUrl turns a
 * chosen key into the overlay name through RadarUtils.
 */
package com.elretec.world.utils.radar;

import android.content.Context;

import com.elretec.world.R;
import com.elretec.world.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar types of the menu and the map page: Windy's weather map of the place with the type's
 * overlay.
 */
public class RadarRepository {
    /**
     * False: getRadarUrl gives an address to load, not HTML.
     */
    public static final boolean useHtmlData = false;

    /**
     * The type keys in menu order; "TEMPERATURE" is the stored default (PreferenceHelper.getRadarType).
     */
    static final String[] TYPES = {"TEMPERATURE", "WIND", "RAIN", "CLOUDS", "PRESSURE", "HUMIDITY"};
    /**
     * TITLES, ICONS and ICONS_ACTIVE follow TYPES index by index, so adding a type means an entry
     * at the same place in all four arrays.
     */
    private static final int[] TITLES = {R.string.radar_temperature, R.string.radar_wind, R.string.radar_rain,
            R.string.radar_clouds, R.string.radar_pressure, R.string.radar_humidity};
    private static final int[] ICONS = {R.drawable.ic_radar_temperature, R.drawable.ic_radar_wind, R.drawable.ic_radar_rain,
            R.drawable.ic_radar_clouds, R.drawable.ic_radar_pressure, R.drawable.ic_radar_humidity};
    private static final int[] ICONS_ACTIVE = {R.drawable.ic_radar_temperature_active, R.drawable.ic_radar_wind_active,
            R.drawable.ic_radar_rain_active, R.drawable.ic_radar_clouds_active, R.drawable.ic_radar_pressure_active,
            R.drawable.ic_radar_humidity_active};

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            // Builds a new list on each call, with titles read from resources in the current
            // language.
            radarTypes.add(new RadarType(context.getString(TITLES[i]), TYPES[i], ICONS[i], ICONS_ACTIVE[i]));
        }
        return radarTypes;
    }

    /**
     * The map centred and marked on the place, sized to the map area (RadarUtils.widthDp/heightDp).
     */
    public static String getRadarUrl(Context context, String type, double lat, double lng) {
        // The coordinates appear twice, once to centre the map and once for the marked detail
        // point. The zoom is fixed at 7, and the doubles are written as Double.toString gives
        // them, for example 48.85.
        return "https://embed.windy.com/embed2.html?lat=" + lat + "&lon=" + lng
                + "&detailLat=" + lat + "&detailLon=" + lng
                + "&width=" + RadarUtils.widthDp + "&height=" + RadarUtils.heightDp
                + "&zoom=7&level=surface&overlay=" + RadarUtils.getMethodName(type)
                + "&marker=true&metricWind=default&metricTemp=default";
    }
}
