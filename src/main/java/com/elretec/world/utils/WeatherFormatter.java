package com.elretec.world.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WeatherFormatter {

    /**
     * The proxy's parameter encoding: URL-safe Base64 of the UTF-8 text, without padding or line breaks.
     */
    public static String encodeParam(String param) {
        return Base64.encodeToString(param.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * The proxy's replies are Base64 of the UTF-8 text; null when the body is not that.
     */
    public static String decodeResponse(String response) {
        try {
            return new String(Base64.decode(response, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String formatTime(long timeMillis, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(timeMillis));
    }
}
