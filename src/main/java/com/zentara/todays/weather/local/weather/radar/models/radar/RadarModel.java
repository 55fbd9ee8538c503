/*
 * Pair of integer minimum and maximum temperatures, set together by the constructor and kept as
 * public fields.
 */
package com.zentara.todays.weather.local.weather.radar.models.radar;

public class RadarModel {

	public int minTemperature;
	public int maxTemperature;

	public RadarModel(int minTemperature, int maxTemperature) {
		this.minTemperature = minTemperature;
		this.maxTemperature = maxTemperature;
	}

}
