/*
 * Holds the city, country and coordinates of an IP-location reply. Nothing in the class sets them,
 * so they stay null and 0.0 until filled from the reply; country_code has no field.
 */
package com.zentara.todays.weather.local.weather.radar.models;

/**
 * The IP-location reply: {"country_code":..,"city":..,"country":..,"latitude":..,"longitude":..}
 */
public class LocationNetwork {

    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
