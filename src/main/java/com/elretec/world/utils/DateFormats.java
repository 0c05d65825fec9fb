/*
 * The SimpleDateFormat patterns the user picks from; the second entry is WeatherFormatter's
 * default.
 */
package com.elretec.world.utils;

/**
 * The date patterns the user can choose from.
 */
public class DateFormats {
    public static final String[] PATTERNS = {"dd/MM/yyyy", "MM/dd/yyyy", "yyyy/MM/dd", "dd-MM-yyyy", "yyyy-MM-dd", "dd.MM.yyyy", "M/d/yy", "d/M/yy"};
}
