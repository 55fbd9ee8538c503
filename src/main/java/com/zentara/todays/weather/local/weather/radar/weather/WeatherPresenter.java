package com.zentara.todays.weather.local.weather.radar.weather;

import com.zentara.todays.weather.local.weather.radar.fragments.BaseWeatherFragment;

/**
 * Presenter of a weather screen; it keeps the fragment it serves.
 */
public class WeatherPresenter {

    private final BaseWeatherFragment view;

    public WeatherPresenter(BaseWeatherFragment view) {
        this.view = view;
    }
}
