/*
 * Formats a moment at a fixed UTC offset as weekday, month, day and time, through TimeFormatter.
 */
package com.elretec.world.utils;

/**
 * Date with time of day, in 12 or 24 hours.
 */
public class DateUtils {

    public static String formatDate(long timeMillis, int offsetMillis, boolean is12Hour) {
        return TimeFormatter.formatTime(timeMillis, offsetMillis, is12Hour ? "EEE, MMM dd hh:mm a" : "EEE, MMM dd HH:mm");
    }
}
