/*
 * Serializable search hit with address and country names plus latitude and longitude, defaulting
 * to empty and zero.
 */
package com.elretec.world.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {

    public String address_name = "";

    public String country_name = "";

    public double latitude = 0d;

    public double longitude = 0d;

}
