/*
 * Adds only a constructor, so the drawing, the radius and the page-event forwarding are those of
 * CirclePageIndicator.
 */
package com.elretec.world.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the lock screen: the home pager's indicator.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
