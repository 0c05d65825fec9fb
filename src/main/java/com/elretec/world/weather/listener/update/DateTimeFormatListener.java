package com.elretec.world.weather.listener.update;

/**
 * Registered in ForecastType.DateTimeNotifier.
 */
public interface DateTimeFormatListener {
    /** The time format changed. */
    void onTimeFormatChanged();

    /** The date format changed. */
    void onDateFormatChanged();
}
