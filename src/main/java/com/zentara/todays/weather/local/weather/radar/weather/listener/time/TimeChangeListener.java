package com.zentara.todays.weather.local.weather.radar.weather.listener.time;

/**
 * Told by AdHolder on every clock tick (once a minute).
 */
public interface TimeChangeListener {

    void onTimeTick();
}
