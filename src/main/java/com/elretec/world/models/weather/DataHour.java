/*
 * Holds one forecast entry, filled by Gson from JSON by field name; the package-private fields are
 * read only through getters, and Currently and DataDay extend it, so a change here changes all
 * three.
 */
package com.elretec.world.models.weather;

import java.io.Serializable;

/**
 * One hour of the forecast (°F, mph, inches, mbar).
 */
public class DataHour implements Serializable {
    long time;
    String summary;
    String icon;
    String precipType;
    /**
     * Kept as text, unlike the other numeric fields, so the value is read back exactly as the
     * reply gave it.
     */
    String precipProbability;
    double precipIntensity;
    /**
     * In °F; NotificationService rounds it for °F, or converts it with fahrenheitToCelsius and
     * rounds it for °C.
     */
    double temperature;
    double apparentTemperature;
    double dewPoint;
    double humidity;
    double pressure;
    double windSpeed;
    double windBearing;
    double cloudCover;
    double uvIndex;
    double ozone;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getOzone() {
        return ozone;
    }
}
