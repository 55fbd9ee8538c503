package com.zentara.todays.weather.local.weather.radar.weather;

import android.view.View;

/**
 * Told when a forecast cell or a lock-screen button is tapped.
 */
public interface ClickHandler {

    void onViewClicked(View view, boolean isLockScreen);
}
