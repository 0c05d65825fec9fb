/*
 * Callbacks that the radar presenter delivers to its screen, combining the MVP view contract with
 * radar-type selection.
 */
package com.elretec.world.radar;

import com.elretec.world.base.MvpView;
import com.elretec.world.models.AppSettings;
import com.elretec.world.models.Location.Address;

public interface RadarView extends MvpView, RadarTypeListener {

    /**
     * The argument holds either a URL or page markup, depending on RadarRepository.useHtmlData.
     */
    void onRadarUrlReady(String url);

    void onAppSettingsChanged(AppSettings settings);

    void onAddressChanged(Address address);

}
