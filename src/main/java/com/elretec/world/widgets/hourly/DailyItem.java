/*
 * Holds one day's icon, time and min/max temperature for a widget row.
 */
package com.elretec.world.widgets.hourly;

public class DailyItem {
    public String icon = "";
    public long time = 0;
    public double tempMin;
    public double tempMax;
}
