/*
 * Callback that receives the radar overlay type the user picks.
 */
package com.elretec.world.radar;

import com.elretec.world.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
