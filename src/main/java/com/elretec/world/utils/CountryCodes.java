/*
 * Two lists of two-letter country codes that unit defaults are matched against; US and LR appear
 * in both.
 */
package com.elretec.world.utils;

/**
 * ISO 3166 alpha-2 codes, as the IP lookup gives them, of the countries that use °F, and of those
 * that use mph and inches.
 */
public class CountryCodes {
    public static final String[] FAHRENHEIT_COUNTRIES = {"US", "BS", "BZ", "KY", "PW", "LR", "FM", "MH"};

    public static final String[] IMPERIAL_COUNTRIES = {"US", "GB", "LR", "MM"};
}
