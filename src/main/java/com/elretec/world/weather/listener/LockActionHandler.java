/*
 * One callback that receives the tapped view and a boolean flag.
 */
package com.elretec.world.weather.listener;

import android.view.View;

/**
 * A tap on a button or row of a forecast list or of the lock screen.
 */
public interface LockActionHandler {
    void onViewClick(View view, boolean isNotification);
}
