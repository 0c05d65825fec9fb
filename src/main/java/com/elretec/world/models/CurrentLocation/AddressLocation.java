/*
 * Holds the address parts and full text of one geocoding result, filled from JSON by field name.
 */
package com.elretec.world.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One geocoding result.
 */
public class AddressLocation implements Serializable {
    public ArrayList<Components> address_components = new ArrayList<>();

    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
