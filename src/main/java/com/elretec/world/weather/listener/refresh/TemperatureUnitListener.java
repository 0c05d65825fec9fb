package com.elretec.world.weather.listener.refresh;

/**
 * Registered in ForecastType.TemperatureUnitNotifier.
 */
public interface TemperatureUnitListener {
    /** The temperature unit changed. */
    void onTemperatureUnitChanged();
}
