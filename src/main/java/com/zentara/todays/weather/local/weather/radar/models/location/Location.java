/*
 * Fixed coordinate pair set only by the constructor; WeatherUtils.getAddressById reads both values
 * to build an address's "lat,lng" key.
 */
package com.zentara.todays.weather.local.weather.radar.models.location;

import java.io.Serializable;

public class Location implements Serializable {

	private double lat;
	private double lng;

	public Location(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
