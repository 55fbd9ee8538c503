/*
 * Keeps only the results list of a geocode reply; the status value has no field, and results is
 * null until filled.
 */
package com.zentara.todays.weather.local.weather.radar.models.location;

import java.util.List;

/**
 * A geocode reply: {"results":[{"formatted_address":..,"geometry":{"location":{"lat":..,"lng":..}}},..],"status":..}
 */
public class ResultSearch {

	private List<Address> results;

	public List<Address> getResults() {
		return results;
	}
}
