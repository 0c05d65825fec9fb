/*
 * Formats moments as text with a SimpleDateFormat built on each call in the default locale. Most
 * methods fix the zone to a constant UTC offset. formatDate(Context, long) instead goes through
 * WeatherFormatter and uses the device zone. The date patterns come from
 * WeatherFormatter.getDatePattern.
 */
package com.elretec.world.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Times of a place given by its UTC offset in milliseconds.
 */
public class TimeFormatter {

    public static String formatTime(long timeMillis, int offsetMillis, String pattern) {
        // A new formatter on each call, so no formatter is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A fixed offset with no daylight rules; for example, offset 3600000 and time 0 with HH:mm
        // give 01:00.
        format.setTimeZone(new SimpleTimeZone(offsetMillis, "UTC"));
        return format.format(new Date(timeMillis));
    }

    /**
     * The time now at the place.
     */
    public static String formatWithOffset(int offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }

    /**
     * The date in the user's date pattern, in the device's zone.
     */
    public static String formatDate(Context context, long timeMillis) {
        return WeatherFormatter.formatTime(timeMillis, WeatherFormatter.getDatePattern(context));
    }

    /**
     * The date at the place in the user's date pattern.
     */
    public static String formatDate(Context context, long timeMillis, int offsetMillis) {
        return formatTime(timeMillis, offsetMillis, WeatherFormatter.getDatePattern(context));
    }

    /**
     * The weekday name at the place.
     */
    public static String formatDay(Context context, long timeMillis, int offsetMillis) {
        return formatTime(timeMillis, offsetMillis, "EEEE");
    }
}
