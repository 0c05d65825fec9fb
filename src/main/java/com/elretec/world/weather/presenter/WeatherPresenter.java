/*
 * Holds the BaseWeatherFragment given at construction in a final field, so each presenter belongs
 * to one fragment.
 */
package com.elretec.world.weather.presenter;

import com.elretec.world.fragments.BaseWeatherFragment;

/**
 * The presenter of a weather screen; it holds the screen it was made for.
 */
public class WeatherPresenter {
    private final BaseWeatherFragment view;

    public WeatherPresenter(BaseWeatherFragment view) {
        this.view = view;
    }
}
