// Stand-in for the maker's com.tohsoft.lib (not served): its cross-promotion exit prompt is not rebuilt;
// show() shows nothing and says so, and the app's own exit flow runs.
package com.tohsoft.lib;

import android.app.Activity;

public class ExitPrompt {
    private static boolean closed;

    public static boolean show(Activity activity, int type, String appId, String appName) {
        return false;
    }

    public static boolean isClosed() {
        return closed;
    }

    public static void setClosed(boolean isClosed) {
        closed = isClosed;
    }
}
