package com.zentara.todays.weather.local.weather.radar.weather;

import android.view.View;

/**
 * Told when a touch starts on a forecast cell, so the host pager can leave the gesture to the list.
 */
public interface ForecastListener {

    void onItemTouch(View view, int position);
}
