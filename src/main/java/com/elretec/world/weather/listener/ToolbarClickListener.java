/*
 * Each onClick passes its view straight to onViewClick, which subclasses implement.
 */
package com.elretec.world.weather.listener;

import android.view.View;

public abstract class ToolbarClickListener implements View.OnClickListener {
    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }
}
