/*
 * Public fields named as in the IP lookup reply, so Gson fills them directly; getters expose the
 * city, country and coordinates.
 */
package com.elretec.world.models;

/**
 * The IP lookup's reply.
 */
public class LocationNetwork {
    public String city;
    public String country;
    public String country_code;
    public double latitude;
    public double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
