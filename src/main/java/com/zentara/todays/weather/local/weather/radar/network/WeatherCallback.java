/*
 * Receives either the response text with extra info, or an error code and message, each tagged
 * with a RequestType.
 */
package com.zentara.todays.weather.local.weather.radar.network;

public interface WeatherCallback {
	void onRequestSucceeded(RequestType type, String response, String extraInfo);
	void onRequestFailed(RequestType type, int error, String message);
}
