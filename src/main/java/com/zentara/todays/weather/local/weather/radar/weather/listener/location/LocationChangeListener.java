package com.zentara.todays.weather.local.weather.radar.weather.listener.location;

/**
 * Marks a screen that is registered with AdHolder.locationNotifier for location changes.
 */
public interface LocationChangeListener {
}
