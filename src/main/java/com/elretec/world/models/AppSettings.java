/*
 * Holds temperature and wind speed unit strings; the only constructor overwrites both field
 * defaults.
 */
package com.elretec.world.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = WindSpeed.Kmh.toString();

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
