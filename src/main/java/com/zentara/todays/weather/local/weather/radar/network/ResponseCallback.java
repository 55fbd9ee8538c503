/*
 * Single-method callback that receives a success flag and the raw result object of a request.
 */
package com.zentara.todays.weather.local.weather.radar.network;

public interface ResponseCallback {
	void onResult(boolean isSuccess, Object data);
}
