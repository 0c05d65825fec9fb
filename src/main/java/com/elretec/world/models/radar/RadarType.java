/*
 * Describes a radar option by title and type strings plus two int icon values, the second for the
 * active state.
 */
package com.elretec.world.models.radar;

public class RadarType {

    public String title = "";
    public String type = "";
    public int icon = 0;
    public int iconActive = 0;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }

}
