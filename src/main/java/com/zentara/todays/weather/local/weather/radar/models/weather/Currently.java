/*
 * Holds one forecast data point, filled by field name from the reply; DataDay and DataHour extend
 * it, so daily and hourly entries share these fields and getters. Values keep the reply's units
 * (temperatures in °F, windSpeed in mph, precipitation in inches, pressure in hPa), and
 * WeatherUtils converts them for display. The icon name selects pictures through
 * WeatherUtils.getWeatherIconResource and IconUtils, and precipType goes through
 * WeatherUtils.getPrecipTypeText.
 */
package com.zentara.todays.weather.local.weather.radar.models.weather;

import java.io.Serializable;

/**
 * One data point of the forecast's "currently" block.
 */
public class Currently implements Serializable {

    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    /**
     * Bearing in degrees, turned into a compass point by WeatherUtils.getWindDirectionText.
     */
    private double windBearing;
    private double cloudCover;
    /**
     * Kept as text, unlike the numeric fields around it.
     */
    private String uvIndex;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
