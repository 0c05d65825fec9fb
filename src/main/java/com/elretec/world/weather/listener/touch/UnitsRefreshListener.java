package com.elretec.world.weather.listener.touch;

/**
 * Registered in ForecastType.UnitsRefresher.
 */
public interface UnitsRefreshListener {
    /** The units were set anew; lists are rebuilt with them. */
    void onUnitsRefreshed();
}
