/*
 * Drives the radar screen for one named location. refresh first publishes the current unit
 * settings to the view, then resolves the name to an address, keeps its coordinates and asks the
 * repository for a radar URL that it hands to the view. Settings are pushed again inside
 * loadRadar, so a refresh that finds an address sends them twice. The only state kept between
 * calls is the last resolved latitude and longitude, which stay 0.0 until an address resolves, so
 * a direct loadRadar call before that uses 0,0.
 */
package com.elretec.world.radar;

import android.content.Context;

import com.elretec.world.base.Presenter;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.utils.radar.RadarRepository;
import com.elretec.world.database.ApplicationModules;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.AppSettings;
import com.elretec.world.models.Location.Address;
import com.elretec.world.models.WindSpeed;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends Presenter<RadarView> {

    private Context context;

    private AppSettings settings;

    private String locationName = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private int zoomLevel = 0;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    public RadarPresenter(Context context, String locationName) {
        this.context = context;
        this.locationName = locationName;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void refresh() {
        pushSettings();
        loadLocation();
    }

    /**
     * Looks up the address for the location name and loads the radar for it
     */
    public void loadLocation() {
        try {
            Address address = ApplicationModules.getAddressByName(context, locationName);
            // The view is told even when the lookup returns null, so it can show an empty state;
            // unlike the other view calls here this one has no null check and relies on the catch
            // below.
            getView().onAddressChanged(address);

            if (address != null) {
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                loadRadar();
            }

        } catch (Exception e) {
            // Any exception, including one from a detached view, is only logged, and the previous
            // coordinates are kept.
            DebugLog.loge(e);
        }
    }

    public void loadRadar() {
        pushSettings();

        // The radar type comes from preferences on each call, so a type saved by the drop menu
        // takes effect on the next load.
        String radarUrl = RadarRepository.getRadarUrl(context, PreferenceHelper.getRadarType(context), latitude, longitude);

        if (getView() != null) {
            getView().onRadarUrlReady(radarUrl);
        }
    }

    private void pushSettings() {
        // The temperature unit is reduced to a single letter, F or C; the wind unit falls back to
        // the Kmh constant's string form when nothing is stored.
        if (WeatherFormatter.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }

        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);

        if (getView() != null) {
            getView().onAppSettingsChanged(settings);
        }
    }

}
