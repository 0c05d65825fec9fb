/*
 * Adds to DataHour the fields only a day entry has; Gson fills them by name from each element of
 * the daily data list in WeatherEntity, and the inherited hour fields come from the same element.
 */
package com.elretec.world.models.weather;

/**
 * One day of the forecast: the hour fields plus the day's range, sun and moon.
 */
public class DataDay extends DataHour {
    long sunriseTime;
    long sunsetTime;
    String moonPhase;
    double temperatureMin;
    double temperatureMax;
    double apparentTemperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }
}
