/*
 * Defines one event constant, so any switch over it has a single case.
 */
package com.zentara.todays.weather.local.weather.radar.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
