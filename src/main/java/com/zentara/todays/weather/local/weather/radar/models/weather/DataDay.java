package com.zentara.todays.weather.local.weather.radar.models.weather;

/**
 * One entry of the forecast's daily "data" list: the fields of a data point, plus the day's extremes
 * and its sunrise and sunset.
 */
public class DataDay extends Currently {

    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private long sunriseTime;
    private long sunsetTime;

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }
}
