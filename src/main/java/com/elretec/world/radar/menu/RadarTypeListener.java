package com.elretec.world.radar.menu;

import com.elretec.world.models.radar.RadarType;

public interface RadarTypeListener {

    /**
     * Called when a radar type entry in the menu is tapped.
     */
    void onRadarTypeSelected(RadarType radarType);
}
