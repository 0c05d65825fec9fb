/*
 * Keeps widget state in two places. Each widget's address key and list position are persisted as
 * one JSON object in shared preferences, while static maps and lists live in memory only as long
 * as the process. saveWidgetAddress rewrites one widget's JSON entry, and the load methods read it
 * back, returning "" or -1 when it is missing. The in-memory map from widget id to address key
 * serves as the refreshing flag.
 */
package com.elretec.world.widgets;

import android.content.Context;
import android.graphics.Bitmap;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStateStore {
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Maps a widget id to the address key being refreshed for it; an empty string means not
     * refreshing.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();

    /**
     * Shared mutable lists; drawWidget checks fetchedAddressKeys before starting a fetch.
     */
    public static List<String> fetchedAddressKeys = new ArrayList<>();
    public static List<String> hourlyPageRequests = new ArrayList<>();
    public static List<String> dailyPageRequests = new ArrayList<>();

    // 是否刷新部件
    public static boolean isRefreshing(int widgetId) {
        // A widget never marked, or marked with an empty key, counts as not refreshing.
        if (widgetAddressIds.containsKey(widgetId)) {
            return !widgetAddressIds.get(widgetId).isEmpty();
        }
        return false;
    }

    public static void clearWidgetAddress(String addressId) {
        // Replacing the value of an existing key is not a structural change, so iterating keySet
        // is not disrupted. Every widget mapped to addressId is cleared.
        for (int widgetId : widgetAddressIds.keySet()) {
            if (widgetAddressIds.get(widgetId).equals(addressId)) {
                widgetAddressIds.put(widgetId, "");
            }
        }
    }

    public static void setWidgetAddressKey(int widgetId, String addressId) {
        widgetAddressIds.put(widgetId, addressId);
    }

    public static void saveWidgetAddress(Context context, int widgetId, String addressId, int position) {
        try {
            String data = SharedPreference.getString(context, "com.elretec.world.WIDGET_APP_IDS", "");
            // A missing preference starts from an empty object. The widget's entry is replaced as
            // a whole, as in {"12":{"address_id":key,"address_position":2}}, while other widgets'
            // entries are kept. Any failure is swallowed and leaves the stored data unchanged.
            if (data.isEmpty()) {
                data = "{}";
            }
            JSONObject jsonObject = new JSONObject(data);
            JSONObject widgetObject = new JSONObject();

            widgetObject.put("address_id", addressId);
            widgetObject.put("address_position", position);

            jsonObject.put(String.valueOf(widgetId), widgetObject);

            SharedPreference.setString(context, "com.elretec.world.WIDGET_APP_IDS", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    public static String loadWidgetAddressId(Context context, int widgetId) {
        String addressId = "";
        try {
            String data = SharedPreference.getString(context, "com.elretec.world.WIDGET_APP_IDS", "");
            if (data.isEmpty()) {
                data = "{}";
            }
            JSONObject jsonObject = new JSONObject(data);

            // getJSONObject throws when the widget has no entry, so a missing widget is logged and
            // yields "".
            JSONObject widgetObject = jsonObject.getJSONObject(String.valueOf(widgetId));

            addressId = widgetObject.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return addressId;
    }

    public static int loadWidgetAddressPosition(Context context, int widgetId) {
        // Returns -1 for any missing or unreadable entry; getAddressForWidget clamps that to 0.
        int addressPosition = -1;
        try {
            String data = SharedPreference.getString(context, "com.elretec.world.WIDGET_APP_IDS", "");
            if (data.isEmpty()) {
                data = "{}";
            }
            JSONObject jsonObject = new JSONObject(data);
            JSONObject widgetObject = jsonObject.getJSONObject(String.valueOf(widgetId));
            addressPosition = widgetObject.getInt("address_position");
        } catch (Exception e) {
        }
        return addressPosition;
    }

    public static void setLargeResolution(Context context, boolean isLarge) {
        SharedPreference.setBoolean(context, "com.elretec.worldLARGE_RESOLUTION", isLarge);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, "com.elretec.worldLARGE_RESOLUTION", false);
    }
}
