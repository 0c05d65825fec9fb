/*
 * Maps one forecast reply through Gson: current conditions, an hourly and a daily list, and the
 * place's coordinates and timezone. addressFormatted and updatedTime are not in the reply: the
 * services set them after parsing and before caching, and NotificationService compares updatedTime
 * with the clock to decide whether to fetch again.
 */
package com.elretec.world.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A forecast reply, with the place it was fetched for and when.
 */
public class WeatherEntity implements Serializable {
    double latitude;
    double longitude;
    String timezone;
    String offset;
    Currently currently;
    Hourly hourly;
    Daily daily;
    String addressFormatted;
    /**
     * Milliseconds from System.currentTimeMillis, set by the services when they save a reply.
     */
    long updatedTime;

    public static class Hourly implements Serializable {
        /**
         * When the nested object is present but has no data key, data keeps this empty list.
         */
        ArrayList<DataHour> data = new ArrayList<>();

        public ArrayList<DataHour> getData() {
            return data;
        }
    }

    public static class Daily implements Serializable {
        ArrayList<DataDay> data = new ArrayList<>();

        public ArrayList<DataDay> getData() {
            return data;
        }
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
