/*
 * Two callbacks with no arguments and no result; the implementing overlay decides how each is
 * carried out.
 */
package com.elretec.world.weather.indicator;

/**
 * What the lock-screen pages ask of the overlay: close it when the unlock bar is slid to its end,
 * and keep the pager's parents from taking a gesture that starts on the bar.
 */
public interface IndicatorListener {
    void dismissLockScreen();

    void disallowTouchIntercept();
}
