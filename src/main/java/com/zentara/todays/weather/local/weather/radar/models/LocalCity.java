/*
 * Serializable city record with the same fields and defaults as FamousCity: names, coordinates and
 * a selected flag.
 */
package com.zentara.todays.weather.local.weather.radar.models;

import java.io.Serializable;

public class LocalCity implements Serializable {

    public String address_name = "";

    public String search_name = "";

    public String city_name = "";

    public String country_name = "";

    public double latitude = 0d;

    public double longitude = 0d;

    public boolean selected = false;
}
