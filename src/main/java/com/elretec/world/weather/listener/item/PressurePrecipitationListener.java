package com.elretec.world.weather.listener.item;

/**
 * Registered in ForecastType.PressurePrecipitationNotifier.
 */
public interface PressurePrecipitationListener {
    /** The pressure unit changed. */
    void onPressureUnitChanged();

    /** The precipitation unit changed. */
    void onPrecipitationUnitChanged();
}
