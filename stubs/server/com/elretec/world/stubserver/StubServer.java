// Stand-in for the maker's servers: the proxy api.php (types 1, 2, 4, 5), the IP lookup (/me) and moreapp.php, on 127.0.0.1.
package com.elretec.world.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Forecasts are computed from the coordinates and the time asked; geocoding looks places up in
 * PLACES; the IP lookup answers with the place named in ipPlace. start() points the app here
 * through the system property world.server.
 */
public class StubServer {
    /** The IP lookup key that type 1 hands out and /me asks for. */
    public static final String KEY = "stub-ipfind-key";

    /** name, region, country, country code, latitude, longitude */
    static final Object[][] PLACES = {
            {"Hanoi", "Hanoi", "Vietnam", "VN", 21.0285, 105.8542},
            {"Ho Chi Minh City", "Ho Chi Minh City", "Vietnam", "VN", 10.8231, 106.6297},
            {"Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503},
            {"Sydney", "New South Wales", "Australia", "AU", -33.8688, 151.2093},
            {"Mumbai", "Maharashtra", "India", "IN", 19.0760, 72.8777},
            {"Cairo", "Cairo Governorate", "Egypt", "EG", 30.0444, 31.2357},
            {"Paris", "Ile-de-France", "France", "FR", 48.8566, 2.3522},
            {"London", "England", "United Kingdom", "GB", 51.5074, -0.1278},
            {"Reykjavik", "Capital Region", "Iceland", "IS", 64.1466, -21.9426},
            {"New York", "New York", "United States", "US", 40.7128, -74.0060},
            {"Los Angeles", "California", "United States", "US", 34.0522, -118.2437},
            {"Rio de Janeiro", "Rio de Janeiro", "Brazil", "BR", -22.9068, -43.1729},
    };

    /** Name of the place in PLACES that the IP lookup answers with. */
    public volatile String ipPlace = "Hanoi";
    /** While set, every request is answered with HTTP 500. */
    public volatile boolean failing = false;

    private HttpServer http;

    /**
     * Starts on a free port of 127.0.0.1 and sets world.server to it.
     */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        System.setProperty("world.server", "http://127.0.0.1:" + server.http.getAddress().getPort());
        return server;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("world.server");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String body;
        try {
            if (failing) {
                status = 500;
                body = "Server error";
            } else if (path.endsWith("/api.php")) {
                // the proxy: param is URL-safe Base64, the reply standard Base64
                String inner = new String(Base64.getUrlDecoder().decode(value(query, "param")), StandardCharsets.UTF_8);
                body = Base64.getEncoder().encodeToString(proxy(inner).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/me")) {
                if (KEY.equals(value(query, "auth"))) {
                    Object[] place = place(ipPlace);
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("city", place[0]);
                    json.put("country", place[2]);
                    json.put("country_code", place[3]);
                    json.put("latitude", place[4]);
                    json.put("longitude", place[5]);
                    body = new Gson().toJson(json);
                } else {
                    status = 401;
                    body = "{\"error\":\"Invalid auth\"}";
                }
            } else if (path.endsWith("/moreapp.php")) {
                body = "{\"moreapp\":\"com.example.moreapps\"}";
            } else {
                status = 404;
                body = "Not found";
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String value(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    /**
     * inner: version=1&type=N&app_id=...&request=URL, where the URL has its own '&'.
     */
    private String proxy(String inner) {
        String type = value(inner.substring(0, inner.indexOf("&request=")), "type");
        String request = inner.substring(inner.indexOf("&request=") + "&request=".length());
        switch (type) {
            case "1":
                return KEY;
            case "2":
            case "5": {
                // .../forecast/KEY/lat,lng or .../forecast/KEY/lat,lng,time
                String[] parts = request.substring(request.lastIndexOf('/') + 1).split(",");
                boolean day = type.equals("5");
                long time = day ? Long.parseLong(parts[2]) : System.currentTimeMillis() / 1000L;
                return forecast(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), time, day);
            }
            case "4":
                return geocode(request.substring(request.indexOf('?') + 1));
            default:
                throw new IllegalArgumentException("type " + type);
        }
    }

    private static Object[] place(String name) {
        for (Object[] place : PLACES) {
            if (place[0].equals(name)) {
                return place;
            }
        }
        throw new IllegalArgumentException(name);
    }

    // Google Geocoding reply: forward by name (address=), reverse by the nearest place (latlng=)
    private static String geocode(String query) {
        List<Object> results = new ArrayList<>();
        String latlng = value(query, "latlng");
        if (!latlng.isEmpty()) {
            double lat = Double.parseDouble(latlng.split(",")[0]);
            double lng = Double.parseDouble(latlng.split(",")[1]);
            // Reverse lookup always answers the nearest of the twelve places, however far off, so
            // it never gives ZERO_RESULTS, which Google's Geocoding API returns for a point with
            // no address; 48.9,2.4 answers Paris.
            Object[] nearest = PLACES[0];
            for (Object[] place : PLACES) {
                if (distance(place, lat, lng) < distance(nearest, lat, lng)) {
                    nearest = place;
                }
            }
            results.add(result(nearest));
        } else {
            String address;
            try {
                address = URLDecoder.decode(value(query, "address"), "UTF-8").toLowerCase();
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            // Forward lookup knows only the names in PLACES, lower-cased: an address that contains
            // a name or starts one matches, so "Tokyo, Japan" and "tok" both give Tokyo, an empty
            // address matches nothing, and any other address gives ZERO_RESULTS where Google would
            // geocode it.
            for (Object[] place : PLACES) {
                String name = ((String) place[0]).toLowerCase();
                if (!address.isEmpty() && (address.contains(name) || name.startsWith(address))) {
                    results.add(result(place));
                }
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("results", results);
        json.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return new Gson().toJson(json);
    }

    private static double distance(Object[] place, double lat, double lng) {
        double dLat = (Double) place[4] - lat;
        double dLng = (((Double) place[5] - lng + 540) % 360 - 180) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    private static Map<String, Object> result(Object[] place) {
        List<Object> components = new ArrayList<>();
        components.add(component(place[0], place[0], "locality"));
        components.add(component(place[1], place[1], "administrative_area_level_1"));
        components.add(component(place[2], place[3], "country"));
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", place[4]);
        location.put("lng", place[5]);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("formatted_address", place[0] + ", " + place[1] + ", " + place[2]);
        result.put("address_components", components);
        result.put("geometry", Collections.singletonMap("location", location));
        return result;
    }

    private static Map<String, Object> component(Object longName, Object shortName, String type) {
        Map<String, Object> component = new LinkedHashMap<>();
        component.put("long_name", longName);
        component.put("short_name", shortName);
        String[] types = {type, "political"};
        component.put("types", types);
        return component;
    }

    /**
     * forecast.io reply (°F, mph, inches, mbar): now, 48 hours and 8 days; or, for one day (time
     * machine), that local day's 24 hours and the day itself. The time zone is the whole hours of
     * the longitude.
     */
    private static String forecast(double lat, double lng, long time, boolean oneDay) {
        // forecast.io gives the offset of the place's actual zone, daylight saving included; here
        // it comes from the longitude alone, so for Mumbai 72.8777 / 15 = 4.86 rounds to 5 against
        // forecast.io's 5.5.
        int offset = (int) Math.max(-12, Math.min(14, Math.round(lng / 15)));
        long midnight = Math.floorDiv(time + offset * 3600L, 86400L) * 86400L - offset * 3600L;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("latitude", lat);
        json.put("longitude", lng);
        // forecast.io names the place's IANA zone, such as Asia/Tokyo; this gives a fixed-offset
        // Etc zone whose sign follows the Etc convention, opposite to the offset, so offset 7
        // gives Etc/GMT-7.
        json.put("timezone", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
        json.put("offset", offset);
        json.put("currently", hour(lat, lng, time, offset));
        List<Object> hours = new ArrayList<>();
        long start = oneDay ? midnight : time - Math.floorMod(time, 3600L);
        for (int i = 0; i < (oneDay ? 24 : 48); i++) {
            hours.add(hour(lat, lng, start + i * 3600L, offset));
        }
        json.put("hourly", Collections.singletonMap("data", hours));
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < (oneDay ? 1 : 8); i++) {
            days.add(day(lat, lng, midnight + i * 86400L, offset));
        }
        json.put("daily", Collections.singletonMap("data", days));
        return new Gson().toJson(json);
    }

    /** Sunrise and sunset (seconds) of the local day that starts at midnight. */
    private static long[] sun(double lat, double lng, long midnight, int offset) {
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (dayOfYear(midnight) - 81) / 365.25);
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double halfDay = Math.acos(Math.max(-1, Math.min(1, cos))) * 12 / Math.PI;
        double noon = 12 + offset - lng / 15;
        return new long[]{midnight + Math.round((noon - halfDay) * 3600), midnight + Math.round((noon + halfDay) * 3600)};
    }

    private static double dayOfYear(long time) {
        return (time / 86400.0) % 365.2422;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The weather at one moment, from smooth functions of the place and the time. */
    private static Map<String, Object> hour(double lat, double lng, long time, int offset) {
        double days = time / 86400.0;
        double phase = lat * 0.37 + lng * 0.61;
        // Conditions are made up from fixed sine curves of place and time rather than observed, so
        // a given place and time always get the same reply, and nothing ties them to real weather.
        double w = 0.6 * Math.sin(2 * Math.PI * days / 3.7 + phase) + 0.4 * Math.sin(2 * Math.PI * days / 1.3 + 2 * phase);
        double cloud = (w + 1) / 2;
        double precip = Math.max(0, (cloud - 0.55) / 0.45);
        double localHour = Math.floorMod(time + offset * 3600L, 86400L) / 3600.0;
        double season = Math.cos(2 * Math.PI * (dayOfYear(time) - 196) / 365.2422) * Math.signum(lat);
        double temperature = 80 - 0.6 * Math.abs(lat) + 0.4 * Math.abs(lat) * season
                + 9 * Math.cos(2 * Math.PI * (localHour - 15) / 24) - 6 * cloud;
        double humidity = 0.35 + 0.55 * cloud;
        double wind = 4 + 6 * (1 + Math.sin(2 * Math.PI * days / 2.3 + 3 * phase));
        long midnight = time - Math.floorMod(time + offset * 3600L, 86400L);
        long[] sun = sun(lat, lng, midnight, offset);
        boolean daylight = time >= sun[0] && time < sun[1];
        String icon;
        String summary;
        if (precip > 0.3) {
            icon = temperature <= 32 ? "snow" : "rain";
            summary = temperature <= 32 ? "Snow" : precip > 0.7 ? "Rain" : "Light Rain";
        } else if (cloud > 0.75) {
            icon = "cloudy";
            summary = "Mostly Cloudy";
        } else if (cloud > 0.4) {
            icon = daylight ? "partly-cloudy-day" : "partly-cloudy-night";
            summary = "Partly Cloudy";
        } else {
            icon = daylight ? "clear-day" : "clear-night";
            summary = "Clear";
        }
        double uv = daylight ? 11 * Math.sin(Math.PI * (time - sun[0]) / (sun[1] - sun[0])) * (1 - 0.6 * cloud) * Math.cos(Math.toRadians(lat)) : 0;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("time", time);
        json.put("summary", summary);
        json.put("icon", icon);
        json.put("precipIntensity", round(precip * 0.12));
        json.put("precipProbability", round(precip));
        json.put("precipType", temperature <= 32 ? "snow" : "rain");
        json.put("temperature", round(temperature));
        json.put("apparentTemperature", round(temperature < 50 ? temperature - 0.7 * wind : temperature + (humidity - 0.5) * 10));
        json.put("dewPoint", round(temperature - (1 - humidity) * 36));
        json.put("humidity", round(humidity));
        json.put("pressure", round(1013 - 15 * w));
        json.put("windSpeed", round(wind));
        json.put("windBearing", Math.floorMod(Math.round(phase * 57 + days * 40), 360));
        json.put("cloudCover", round(cloud));
        json.put("uvIndex", Math.round(Math.max(0, uv)));
        json.put("ozone", round(300 + 25 * Math.sin(phase + days / 10)));
        return json;
    }

    /** One local day: the noon hour's conditions with the day's range, sun and moon. */
    private static Map<String, Object> day(double lat, double lng, long midnight, int offset) {
        Map<String, Object> json = hour(lat, lng, midnight + 12 * 3600L, offset);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double apparentMax = -Double.MAX_VALUE;
        for (int i = 0; i < 24; i++) {
            Map<String, Object> hour = hour(lat, lng, midnight + i * 3600L, offset);
            min = Math.min(min, (Double) hour.get("temperature"));
            max = Math.max(max, (Double) hour.get("temperature"));
            apparentMax = Math.max(apparentMax, (Double) hour.get("apparentTemperature"));
        }
        long[] sun = sun(lat, lng, midnight, offset);
        json.remove("temperature");
        json.remove("apparentTemperature");
        json.put("time", midnight);
        json.put("sunriseTime", sun[0]);
        json.put("sunsetTime", sun[1]);
        // the lunation's fraction since the new moon of 2000-01-06 18:14 UTC
        double lunations = (midnight + 12 * 3600L - 947182440L) / 86400.0 / 29.530588853;
        json.put("moonPhase", round(lunations - Math.floor(lunations)));
        json.put("temperatureMin", min);
        json.put("temperatureMax", max);
        json.put("apparentTemperatureMax", apparentMax);
        return json;
    }
}
