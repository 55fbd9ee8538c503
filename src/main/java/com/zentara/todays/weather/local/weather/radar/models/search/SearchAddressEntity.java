/*
 * Serializable search result with address and country names plus a latitude and longitude,
 * defaulting to empty text and zero.
 */
package com.zentara.todays.weather.local.weather.radar.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
}
