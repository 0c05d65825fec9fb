/*
 * Serializable set of boolean flags for 12-hour time, Fahrenheit, lock screen and two notification
 * kinds, all false by default.
 */
package com.elretec.world.models;

import java.io.Serializable;

public class Settings implements Serializable {

    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;

    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

}
