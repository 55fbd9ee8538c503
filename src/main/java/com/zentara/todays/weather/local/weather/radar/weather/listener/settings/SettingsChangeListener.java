package com.zentara.todays.weather.local.weather.radar.weather.listener.settings;

/**
 * Told by AdHolder when a unit setting changes. Each method has an empty default, so a listener
 * overrides only the changes it shows.
 */
public interface SettingsChangeListener {

    /** The temperature unit (°C/°F) changed: AdHolder.temperatureUnitEvent. */
    default void onTemperatureUnitChanged() {
    }

    /** The distance unit (km/mi) changed: AdHolder.distanceUnitEvent. */
    default void onDistanceUnitChanged() {
    }

    /** The time format (12/24 h) changed: AdHolder.timeFormatEvent. */
    default void onTimeFormatChanged() {
    }
}
