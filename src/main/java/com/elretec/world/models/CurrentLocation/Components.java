/*
 * Plain holder for an address component's long name, short name and type strings.
 */
package com.elretec.world.models.CurrentLocation;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
