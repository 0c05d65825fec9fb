/*
 * Maps a radar type to the map's overlay name by its position in RadarRepository.TYPES, builds the
 * script that reloads the map page with that overlay, and finds the type's title among
 * RadarRepository's radar types, while widthDp and heightDp hold the map size as shared static
 * state.
 */
package com.elretec.world.utils.radar;

import android.content.Context;

import com.elretec.world.models.radar.RadarType;

/**
 * The map area's size, and the script and title of a radar type.
 */
public class RadarUtils {
    /**
     * The map area in dp; RadarActivity writes it before each load.
     */
    public static int widthDp;
    public static int heightDp;

    /**
     * Windy's overlay names, in the order of RadarRepository.TYPES.
     */
    private static final String[] OVERLAYS = {"temp", "wind", "rain", "clouds", "pressure", "rh"};

    /**
     * The map's overlay name for a type; a type not in the list gets the first one.
     */
    public static String getMethodName(String type) {
        // The match ignores case and uses the index into OVERLAYS, so the two arrays must keep the
        // same order and OVERLAYS needs an entry for every index of TYPES.
        for (int i = 0; i < RadarRepository.TYPES.length; i++) {
            if (RadarRepository.TYPES[i].equalsIgnoreCase(type)) {
                return OVERLAYS[i];
            }
        }
        return OVERLAYS[0];
    }

    /**
     * Loads the page again with another overlay; %s stands for the overlay name.
     */
    public static String getScript(Context context, String type) {
        return "window.location.replace(window.location.href.replace(/overlay=[^&]*/, 'overlay=%s'));";
    }

    public static String buildScript(String method, String template) {
        // The template's single %s takes the overlay name, so buildScript("wind",
        // getScript(context, type)) swaps the first overlay= parameter of the page address for
        // overlay=wind.
        return String.format(template, method);
    }

    public static String getRadarTitle(Context context, String type) {
        for (RadarType radarType : RadarRepository.getRadarTypes(context)) {
            if (radarType.type.equalsIgnoreCase(type)) {
                return radarType.title;
            }
        }
        return "";
    }
}
