/*
 * ForecastType.clockTicker calls updateTime on each registered date-time listener that also
 * implements this interface.
 */
package com.elretec.world.weather.listener;

import android.view.View;

public interface LockActionListener {
    /** A touch on the item at this position of the hourly strip. */
    void onTouchPage(View view, int page);

    /** Redraws the clock. */
    void updateTime();
}
