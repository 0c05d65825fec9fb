/*
 * One callback carrying the new lock state and which screen changed it.
 */
package com.elretec.world.weather.listener;

/**
 * The lock screen was switched on or off; source is "LOCK_HOME" or "LOCK_SETTINGS".
 */
public interface LockScreenListener {
    void onLockStateChanged(boolean isLock, String source);
}
