package com.zentara.todays.weather.local.weather.radar.models.weather;

import java.io.Serializable;

/**
 * One entry of the forecast's daily "data" list.
 */
public class DataDay implements Serializable {

    private long time;
    private String icon;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private String uvIndex;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private long sunriseTime;
    private long sunsetTime;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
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
