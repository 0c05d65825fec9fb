package com.elretec.world.weather.listener.refresh;

/**
 * Registered in ForecastType.WeatherUpdater.
 */
public interface WeatherListenerB {
    /** The temperature unit changed. */
    void onDataRefresh();
}
