package com.elretec.world.weather.listener.item;

/**
 * Registered in ForecastType.ItemRegistry.
 */
public interface ItemListener {
    /** The pressure unit changed. */
    void onViewReady();

    /** The precipitation unit changed. */
    void onEmptyData();
}
