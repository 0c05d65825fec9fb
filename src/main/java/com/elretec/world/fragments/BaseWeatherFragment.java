/*
 * Serves as the shared parent of the weather fragments below. Each instance joins five
 * ForecastType notifier registries in onCreate and leaves them in onDestroy. It supplies
 * do-nothing handlers for request results and unit or format changes, which subclasses override as
 * they need. Subclasses read the Fahrenheit and 12-hour settings through isFahrenheit and
 * isTimeFormat12h, and reach the UI through getContext, which the subclasses cast to
 * AppCompatActivity for toolbar setup.
 */
package com.elretec.world.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elretec.world.MainActivity;
import com.elretec.world.activities.BaseActivity;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.WeatherCallback;
import com.elretec.world.weather.ForecastType;
import com.elretec.world.weather.listener.item.PressurePrecipitationListener;
import com.elretec.world.weather.listener.refresh.TemperatureUnitListener;
import com.elretec.world.weather.listener.scroll.WindSpeedUnitListener;
import com.elretec.world.weather.listener.touch.UnitsRefreshListener;
import com.elretec.world.weather.listener.update.DateTimeFormatListener;
import com.elretec.world.weather.presenter.WeatherPresenter;

/**
 * Implementing the request callback, the Volley error listener and five change listeners lets one
 * object be handed to WeatherPresenter, the ForecastType notifiers and fetchers such as
 * WeatherFetcher.
 */
public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, WeatherCallback,
        UnitsRefreshListener, TemperatureUnitListener, DateTimeFormatListener, WindSpeedUnitListener, PressurePrecipitationListener {
    private WeatherPresenter weatherPresenter;
    /**
     * Read once when the fragment object is constructed, so it keeps whatever
     * MainActivity.getInstance() returned at that moment.
     */
    public MainActivity mainActivity  = MainActivity.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the five ForecastType registrations. Each registration
        // has a matching unregister in onDestroy().
        weatherPresenter = new WeatherPresenter(this);
        ForecastType.TemperatureUnitNotifier.register(this);
        ForecastType.PressurePrecipitationNotifier.register(this);
        ForecastType.DateTimeNotifier.register(this);
        ForecastType.UnitsRefresher.register(this);
        ForecastType.WindSpeedNotifier.register(this);
    }

    @Override
    public void onDestroy() {
        // These five unregisters mirror the registrations in onCreate(Bundle), one for one. Keep both
        // lists in step when a registry is added or removed.
        ForecastType.TemperatureUnitNotifier.unregister(this);
        ForecastType.PressurePrecipitationNotifier.unregister(this);
        ForecastType.DateTimeNotifier.unregister(this);
        ForecastType.UnitsRefresher.unregister(this);
        ForecastType.WindSpeedNotifier.unregister(this);
        // Runs only after all five unregisters, so the fragment has left every registry before its
        // own teardown starts.
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String url) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {

    }

    @Override
    public Context getContext() {
        // Returns whichever activity BaseActivity reports as current, not necessarily the host of
        // this fragment; preference reads and the subclasses' toolbar casts all go through this.
        return BaseActivity.getCurrentActivity();
    }

    @Override
    public void onUnitsRefreshed() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onDateFormatChanged() {

    }

    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    public boolean isTimeFormat12h(){
        // The setting is stored as a string, and Boolean.parseBoolean gives true only for "true"
        // in any letter case, so null or any other value means 24-hour.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        // Same string rule as isTimeFormat12h: only "true" selects Fahrenheit.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getContext()));
    }

    public void showToast(String msg) {
        // Concatenating with "" turns a null msg into the text "null"; the toast uses
        // MainActivity's instance rather than getContext().
        Toast.makeText(MainActivity.getInstance(), ""+msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPrecipitationUnitChanged() {

    }
}
