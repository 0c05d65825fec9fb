/*
 * A TextView with only the two-argument constructor, so it can be inflated from XML but not built
 * in code from a context alone.
 */
package com.elretec.world.weather.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The large temperature text of the weather-news card.
 */
public class TextViewIos extends TextView {

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
