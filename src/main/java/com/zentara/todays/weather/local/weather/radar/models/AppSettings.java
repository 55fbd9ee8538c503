/*
 * Holds temperature and wind speed unit strings; the no-argument constructor keeps the defaults
 * "C" and "Kmh".
 */
package com.zentara.todays.weather.local.weather.radar.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppSettings() {
    }

    public AppSettings(String temp, String windSpd) {
        temperature = temp;
        windSpeed = windSpd;
    }
}
