/*
 * Holds a place's point, nested as geometry.location under Address and in geocoding replies.
 */
package com.elretec.world.models.Location;

import java.io.Serializable;

public class Geometry implements Serializable {

    private Location location;

    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
