package com.elretec.world.weather.listener.item;

/**
 * Registered in ForecastType.PressurePrecipitationNotifier.
 */
public interface PressurePrecipitationListener {
    /** The pressure unit changed. */
    void onViewReady();

    /** The precipitation unit changed. */
    void onEmptyData();
}
