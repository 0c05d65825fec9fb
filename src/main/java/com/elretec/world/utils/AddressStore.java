/*
 * Static reads and writes over PreferenceHelper; each entry is a string or a Gson object under a
 * fixed key or a key built from coordinates.
 */
package com.elretec.world.utils;

import android.content.Context;

import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.GeoPlace;

/**
 * Places found for coordinates, the country of the IP lookup and the famous-cities list, in the
 * default preferences.
 */
public class AddressStore {

    /**
     * Keyed by the coordinates as the GeoPlace holds them (the callers use "#.####").
     */
    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        // getGeoPlace matches only when its strings equal the saved fields' text, so "10.5" and
        // "10.5000" give different keys.
        PreferenceHelper.saveObjectSPR(geoPlace, "GEO_PLACE_" + geoPlace.latitude + "," + geoPlace.longitude, context);
    }

    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) {
        return (GeoPlace) PreferenceHelper.getObjectSPR("GEO_PLACE_" + latitude + "," + longitude, GeoPlace.class, context);
    }

    public static void saveCountry(Context context, String country) {
        PreferenceHelper.saveStringSPR("KEY_COUNTRY", country, context);
    }

    /**
     * The JSON list of the Famous_Cities asset; ApplicationModules.getFamousCities reads it.
     */
    public static void saveFamousCities(Context context, String json) {
        // Stored as raw text, not as a Gson object, so the reader parses it with a type token.
        PreferenceHelper.saveStringSPR("FAMOUS_CITIES", json, context);
    }
}
