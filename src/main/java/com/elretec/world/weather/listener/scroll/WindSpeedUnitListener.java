package com.elretec.world.weather.listener.scroll;

/**
 * Registered in ForecastType.WindSpeedNotifier.
 */
public interface WindSpeedUnitListener {
    /** The wind speed unit changed. */
    void onWindSpeedUnitChanged();
}
