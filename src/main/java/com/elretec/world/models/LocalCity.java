/*
 * Serializable city record with display, search, city and country names, coordinates and a
 * selection flag, defaulting to empty, zero or false.
 */
package com.elretec.world.models;

import java.io.Serializable;

public class LocalCity implements Serializable {

    public String address_name = "";

    public String search_name = "";

    public String city_name = "";

    public String country_name = "";

    public double latitude = 0d;

    public double longitude = 0d;

    public boolean selected = false;

}
