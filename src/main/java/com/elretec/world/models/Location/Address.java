/*
 * Serializable address with an id, country and city names, a formatted address string, a Geometry
 * and two flags; WeatherNewsDialog reads isCurrentAddress to choose the device time zone over the
 * weather's own zone.
 */
package com.elretec.world.models.Location;

import java.io.Serializable;

public class Address implements Serializable {

    private boolean isAdView = false;

    public boolean isCurrentAddress = false;

    private int id;

    public String country = "";

    public String city = "";

    private String formatted_address;

    private Geometry geometry;

    public Address() {
    }

    /**
     * Builds an entry from an address text and the ad flag only, so id stays 0 and geometry stays
     * null.
     */
    public Address(String address, boolean isAdView) {
        this.formatted_address = address;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

}
