/*
 * A point's latitude and longitude; NotificationService and WidgetService read these to key the
 * weather cache and to request forecasts.
 */
package com.elretec.world.models.Location;

import java.io.Serializable;

public class Location implements Serializable {

    private double lat;

    private double lng;

    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
