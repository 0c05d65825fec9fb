/*
 * Reads and writes the app's places and cached weather through PreferenceHelper's object helpers
 * in the default preferences. Place lists are rebuilt on each call from the stored current place
 * and the saved list, so nothing is held in memory. Weather entries live under keys built from
 * coordinates, or from place id and day, and clearOldDataOfHourlyWeather prunes the day entries by
 * the time in their key. The weather methods run on a lazily made instance; the place methods are
 * static.
 */
package com.elretec.world.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elretec.world.models.FamousCity;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.weather.WeatherEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The places and the weather cache, kept as Gson objects in the default preferences.
 */
public class ApplicationModules {
    private static ApplicationModules instance;

    /**
     * Created on the first call; the class has no instance fields, so the instance only groups the
     * weather methods.
     */
    public static ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * The current place first (while KEY_CURRENT_LOCATION is on; without coordinates until it is
     * found), then the saved places. Never null.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            // A missing stored current place still takes slot 0 as an empty Address, so index 0 is
            // the current place whenever the setting is on; NotificationService checks
            // getGeometry() for null before using it.
            if (current == null) {
                current = new Address();
            }
            current.isCurrentAddress = true;
            addresses.add(current);
        }
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            addresses.addAll(saved);
        }
        return addresses;
    }

    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
    }

    public static Address getAddressByName(Context context, String formattedAddress) {
        // Searches the combined list, so the current place can match too; the first match wins and
        // null means none matched.
        for (Address address : getAddressList(context)) {
            if (formattedAddress.equals(address.getFormatted_address())) {
                return address;
            }
        }
        return null;
    }

    /**
     * Keyed by String.valueOf of the coordinates, so a double, a Double and its text find the same
     * entry.
     */
    public WeatherEntity getWeatherData(Context context, Object lat, Object lng) {
        // For lat 10.5 and lng -3.25, a boxed double and the text "10.5" both give
        // WEATHER_10.5,-3.25, because concatenation uses the same Double.toString form as
        // String.valueOf.
        return (WeatherEntity) PreferenceHelper.getObjectSPR("WEATHER_" + lat + "," + lng, WeatherEntity.class, context);
    }

    public void saveWeatherData(Context context, Object lat, Object lng, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, "WEATHER_" + lat + "," + lng, context);
    }

    /**
     * The forecast of one day (time in seconds) for a place.
     */
    public WeatherEntity getHourlyWeatherData(Context context, long time, String addressId) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR("HOURLY_WEATHER_" + addressId + "_" + time, WeatherEntity.class, context);
    }

    public void saveHourlyWeatherData(Context context, String time, String addressId, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, "HOURLY_WEATHER_" + addressId + "_" + time, context);
    }

    /**
     * Drops the day forecasts of days that have ended.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("HOURLY_WEATHER_")) {
                // The time follows the last underscore, so ids that contain underscores still
                // parse. For example time 100000 s is 100,000,000 ms; adding one day (86,400,000
                // ms) gives 186,400,000, and the entry goes once the clock passes that.
                long time = Long.parseLong(key.substring(key.lastIndexOf('_') + 1));
                if (time * 1000L + 86400000L < System.currentTimeMillis()) {
                    editor.remove(key);
                }
            }
        }
        // commit writes synchronously, so the removed entries are gone from storage when the
        // method returns.
        editor.commit();
    }

    /**
     * The list that AddressStore.saveFamousCities stored; null before that.
     */
    @SuppressWarnings("unchecked")
    public List<FamousCity> getFamousCities(Context context) {
        // The TypeToken carries the element type, so entries come back as FamousCity objects
        // rather than generic maps.
        return (List<FamousCity>) PreferenceHelper.getObjectSPR("FAMOUS_CITIES", new TypeToken<List<FamousCity>>() {
        }.getType(), context);
    }
}
