package com.elretec.world.weather.listener.touch;

/**
 * Registered in ForecastType.UnitsRefresher.
 */
public interface ItemTouchListener {
    /** The units were set anew; lists are rebuilt with them. */
    void onLoadStart();
}
