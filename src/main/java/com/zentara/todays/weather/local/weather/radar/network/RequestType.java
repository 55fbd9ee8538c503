/*
 * Labels that tell a WeatherCallback which kind of request a result or failure belongs to.
 */
package com.zentara.todays.weather.local.weather.radar.network;

public enum RequestType {
	ADDRESS_DETAILS,
	WEATHER_REQUEST,
	WEATHER_REQUEST_HOURLY,
	LOCATION_REQUEST,
	CURRENT_LOCATION_IP,
	LOCK_WEATHER,
	NOTIFI_WEATHER,
	WIDGET_WEATHER,
	NOTIFI_TEMP_WEATHER,
}
