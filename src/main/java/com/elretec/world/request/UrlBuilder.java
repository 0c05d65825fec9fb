/*
 * Builds request URLs. Except for ipFindUrl, each builder writes a query string holding version=1,
 * a numeric type, the app id and a target request. It passes that whole string through
 * WeatherFormatter.encodeParam and appends the result as the single param value of a relay
 * endpoint; only the unencoded string is logged. Every URL then goes through server, which can
 * send it to another host.
 */
package com.elretec.world.request;

import com.elretec.world.utils.WeatherFormatter;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {
    public static String ipFindUrl(String key) {
        // The key is appended straight into the query, with no encoding.
        return server(new StringBuilder("https://ipfind.co/me?auth=").append(key).toString());
    }

    public static String apiKeyUrl() {
        StringBuilder param = new StringBuilder("version=1&");
        param.append("type=1");
        param.append("&app_id=").append("com.elretec.world");
        param.append("&request=https://ipfind.co/me?auth=TOH_KEY");
        String encodedParam = WeatherFormatter.encodeParam(param.toString());
        DebugLog.logd("URL: " + param.toString());
        return server(("http://api.appmaker.example/api.php?param=" + encodedParam).trim());
    }

    public static String geocodeLatLngUrl(double latitude, double longitude) {
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        String lat = decimalFormat.format(latitude).replaceAll("\\,", ".");
        String lon = decimalFormat.format(longitude).replaceAll("\\,", ".");
        StringBuilder param = new StringBuilder("version=1&");
        param.append("type=4");
        param.append("&app_id=").append("com.elretec.world");
        param.append("&request=");
        param.append("https://maps.googleapis.com/maps/api/geocode/json?");
        // The coordinates come from StringBuilder.append(double), which does not depend on locale:
        // 21.0285 gives "21.0285" and 10.0 gives "10.0".
        param.append("latlng=").append(latitude).append(",").append(longitude);
        param.append("&key=TOH_KEY");
        String encodedParam = WeatherFormatter.encodeParam(param.toString());
        DebugLog.logd("URL: " + param.toString());
        return server(("http://api.appmaker.example/api.php?param=" + encodedParam).trim());
    }

    public static String geocodeAddressUrl(String address) {
        StringBuilder param = new StringBuilder("version=1&");
        param.append("type=4");
        param.append("&app_id=").append("com.elretec.world");
        param.append("&request=");
        param.append("https://maps.googleapis.com/maps/api/geocode/json?");
        // The address is the only caller-supplied text inside the nested query. It goes through
        // WeatherFormatter.urlEncode before encodeParam processes the whole string.
        param.append("address=").append(WeatherFormatter.urlEncode(address));
        param.append("&key=TOH_KEY");
        String encodedParam = WeatherFormatter.encodeParam(param.toString());
        DebugLog.logd("URL: " + param.toString());
        return server(("http://api.appmaker.example/api.php?param=" + encodedParam).trim());
    }

    public static String forecastUrl(double latitude, double longitude) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String lat = decimalFormat.format(latitude).replaceAll("\\,", ".");
        String lon = decimalFormat.format(longitude).replaceAll("\\,", ".");
        StringBuilder param = new StringBuilder("version=1&");
        param.append("type=2");
        param.append("&app_id=").append("com.elretec.world");
        param.append("&request=");
        param.append("https://api.forecast.io/forecast/TOH_KEY/");
        //query latitude
        param.append(latitude).append(",");
        //	query longitude
        param.append(longitude);
        String encodedParam = WeatherFormatter.encodeParam(param.toString());
        DebugLog.logd("URL: " + param.toString());
        return server(("http://api.appmaker.example/api.php?param=" + encodedParam).trim());
    }

    public static String historyForecastUrl(double latitude, double longitude, long timeStamp) {
        StringBuilder param = new StringBuilder("version=1&");
        param.append("type=5");
        param.append("&app_id=").append("com.elretec.world");
        param.append("&request=");
        param.append("https://api.forecast.io/forecast/TOH_KEY/");
        //query latitude
        param.append(latitude).append(",");
        //	query longitude
        param.append(longitude);
        //	query time
        param.append(",").append(timeStamp);
        String encodedParam = WeatherFormatter.encodeParam(param.toString());
        DebugLog.logd("URL: " + param.toString());
        return server(("http://api.appmaker.example/api.php?param=" + encodedParam).trim());
    }

    /**
     * With the system property world.server set to a base such as http://127.0.0.1:8080, the URL
     * goes there instead, path and query kept; without it, the URL as written.
     */
    static String server(String url) {
        String base = System.getProperty("world.server");
        // The host is cut at the first slash after the scheme. For an https URL, indexOf("//") is
        // 6, the search starts at index 8, and the first '/' found there begins the kept path and
        // query. The URL must contain such a slash, or substring receives -1 and throws.
        return base == null ? url : base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
