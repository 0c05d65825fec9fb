/*
 * Keeps a screen-off receiver registered for as long as the service exists: it is added in
 * onCreate and removed in onDestroy, so repeated starts do not add more receivers.
 */
package com.elretec.world.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen is switched on. Each time the screen goes off it starts the overlay
 * (LockScreen), so the weather pages are up when the screen comes on again. The screen-off
 * broadcast reaches only receivers registered in code, hence this service.
 */
public class ServiceLockScreen extends Service {

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every screen-off starts LockScreen again, so it is asked to show at each lock, not
            // only at the first.
            startService(new Intent(context, LockScreen.class));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
