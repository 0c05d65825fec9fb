/*
 * Static helpers that read and write Android SharedPreferences across several stores: a file named
 * after the package (saveBoolean, getBoolean, getInt, setInt), one file per key (the SPR boolean
 * pair), and the app's default preferences (strings, ints, Gson-serialized objects, the location
 * API key and the radar type). A value can only be read back through a getter that uses the same
 * store as the setter that wrote it. Every write goes through commit(), so it is synchronous.
 */
package com.elretec.world.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DebugLog;

import java.lang.reflect.Type;

public class PreferenceHelper {
    private static final String PREFERENCE_NAME = "preference";
    private static String TAG = "PreferenceHelper";

    private PreferenceHelper() {
        // Avoid instantiation
    }

    private static Context context;
    private static final String RADAR_TYPE ="RADAR_TYPE";

    /**
     * Cached by getInt and setInt, and reused by them when they are given a null context.
     */
    private static SharedPreferences sharedPreferences;

    public static void saveBoolean(Context context, String key, boolean b) {
        // With a null context nothing is written.
        if (context != null) {
            Editor editor = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE).edit();

            editor.putBoolean(key, b);
            editor.commit();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultBool) {
        // With a null context the result is false, not defaultBool.
        boolean b = false;

        if (context != null) {
            SharedPreferences sharedPreferences;
            sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            b = sharedPreferences.getBoolean(key, defaultBool);
        }
        return b;
    }

    /**
     * Get int value
     */
    public static Integer getInt(Context context, Object key, Integer defaultValue) {
        // With a null context this reads whichever store an earlier getInt or setInt cached.
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
        }
        // If nothing was cached yet, or the entry holds a non-int value, the exception is logged
        // and defaultValue is returned unchanged.
        try {
            // The key goes through String.valueOf, so an Integer 5 and the String "5" address the
            // same entry.
            defaultValue = sharedPreferences.getInt(String.valueOf(key), defaultValue);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return defaultValue;
    }

    /**
     * Save int value
     */
    public static void setInt(Context context, Object key, Integer value) {
        try {
            if (context != null) {
                sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE);
            }
            // Same fallback as getInt: a null context writes to the cached store, and a failure is
            // only logged.
            final Editor editor = sharedPreferences.edit();
            editor.putInt(String.valueOf(key), value);
            editor.commit();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN",context);
    }

    public static void saveBooleanSPR(String key,boolean value,Context context) {
        // The file is named after the key itself, so each key lives in its own file; getBooleanSPR
        // must be used to read it back.
        Editor editor = context.getSharedPreferences(key ,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanSPR(String key, Context context) {
        boolean b;

        SharedPreferences sharedPreferences = context.getSharedPreferences(key  ,
                Context.MODE_PRIVATE);
        // An unset key reads as false.
        b = sharedPreferences.getBoolean(key , false);

        return b;
    }

    public static void saveStringSPR(String key,String value,Context context) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();

    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        Gson gson = new Gson();
        // Stored as a JSON string, which getObjectSPR turns back into an object given the matching
        // Type.
        String strObj = gson.toJson(object);
        editor.putString(key, strObj);
        editor.commit();
    }

    public static Object getObjectSPR(String key, Type type,Context context) {
        Gson gson = new Gson();
        Object object = null;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // An absent key yields "", which Gson parses to null; malformed JSON is caught below,
            // so callers get null in both cases and must check for it.
            String strObj = sharedPreferences.getString(key, "");
            object = gson.fromJson(strObj, type);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        }

        return object;
    }

    public static String getStringKey(String key,Context context){

        // The "fail" fallback means string flags read through Boolean.parseBoolean come out false
        // when unset, e.g. parseBoolean("fail") is false.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "fail");
    }

    public static void saveIntSPR(String key,int value,Context context) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntSPR(String key, Context context) {
        // An unset key reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void saveApiKeyFindLocation(Context context, String key) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("API_KEY", key);
        editor.commit();
    }

    public static String getApiKeyFindLocation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("API_KEY", "");
    }


    public static String getRadarType(Context context) {
        // An unset radar type reads as "TEMPERATURE".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(RADAR_TYPE, "TEMPERATURE");
    }

    public static void setRadarType(Context context, String type) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(RADAR_TYPE, type);
        editor.commit();
    }
}
