// Stand-in for the maker's com.tohsoft.lib (not served): its one-time set-up of the maker's services has nothing to set up here.
package com.tohsoft.lib;

import android.app.Activity;

public class LibInitializer {
    public static void init(Activity activity) {
    }
}
