/*
 * Checks and starts the lock-screen service by a class-name string, through a lazily created
 * singleton that holds no state of its own.
 */
package com.elretec.world.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the lock-screen service (service/ServiceLockScreen) running while the lock screen is on.
 */
public class LockScreenManager {
    private static final String SERVICE = "com.elretec.world.service.ServiceLockScreen";
    private static LockScreenManager instance;

    public static LockScreenManager getInstance() {
        if (instance == null) {
            instance = new LockScreenManager();
        }
        return instance;
    }

    public boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service the system reports and stops at the first whose class name
        // equals SERVICE.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SERVICE.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void start(Context context) {
        context.startService(new Intent().setClassName(context, SERVICE));
    }
}
