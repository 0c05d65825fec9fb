/*
 * Installs a system UI visibility listener on the activity's decor view and turns each change into
 * a single visible-or-hidden call.
 */
package com.elretec.world.utils;

import android.app.Activity;
import android.view.View;

/**
 * Reports when the navigation bar shows or hides.
 */
public class NavigationBarHelper {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public static void observe(Activity activity, final VisibilityListener listener) {
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Visible means the HIDE_NAVIGATION bit is clear: visibility 0 gives true, and any
                // value with that bit set gives false.
                listener.onVisibilityChanged((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
            }
        });
    }
}
