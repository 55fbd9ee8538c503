/*
 * Fetches forecast weather and hourly time-machine weather through UrlBuilder and VolleyGetHelper,
 * reporting each outcome to one WeatherCallback under weatherType or hourlyWeatherType. The two
 * public forecast entry points throttle on the last update time, at 15 or 30 minutes, before
 * sharing requestWeather; the hourly path has no throttle. Each kind of request keeps a busy flag,
 * a lazily created Handler and a 10-second timeout Runnable, which cancels requests by a tag built
 * from the request type. Every failure, whether throttled, busy, malformed or timed out, reaches
 * the listener as code -101 with an empty message.
 */
package com.zentara.todays.weather.local.weather.radar.network;

import android.os.Handler;
import android.util.Log;

import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherFetcher {
	
	private WeatherCallback listener;
	/**
	 * Defaults to WEATHER_REQUEST; the two-argument constructor overrides it, which also changes
	 * the request and cancel tag.
	 */
	private RequestType weatherType = RequestType.WEATHER_REQUEST;
	private RequestType hourlyWeatherType = RequestType.WEATHER_REQUEST_HOURLY;
	
	private boolean isWeatherLoading = false;
	private boolean isHourlyLoading = false;
	/**
	 * Returned as extraInfo on a forecast success; it must be set before the request it belongs
	 * to.
	 */
	private String extraInfo = "";
	
	public WeatherFetcher(WeatherCallback listener) {
		this.listener = listener;
	}
	
	public WeatherFetcher(RequestType weatherType, WeatherCallback listener) {
		this.listener = listener;
		this.weatherType = weatherType;
	}
	
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	/**
	 * Sets the busy flag that requestWeather and weatherTimeout both check; true makes the next
	 * forecast request fail at once.
	 */
	public void setWeatherLoading(boolean isLoading) {
		this.isWeatherLoading = isLoading;
	}
	
	/**
	 * Throttle example: a lastUpdated five minutes ago gives a gap of 300000 ms, which is under
	 * 900000, so the call fails without sending a request. A lastUpdated of 0 or less skips the
	 * check.
	 */
	public void getWeatherData(double latitude, double longitude, long lastUpdated) {
		DebugLog.loge("getWeatherData");
		//Prevent request weather data more than 1 times in 15 minutes
		if (lastUpdated > 0 && System.currentTimeMillis() - lastUpdated < 900000L) {
			Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: " +
					"\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") +
					"\nUpdated Time: " + WeatherUtils.formatTime(lastUpdated, "HH:mm:ss"));
			if (listener != null) {
				listener.onRequestFailed(weatherType, -101, "");
			}
			return;
		}
		
		requestWeather(latitude, longitude);
	}
	
	/**
	 * Same as getWeatherData but with an 1800000 ms window, so a value updated 20 minutes ago
	 * (1200000 ms) is still refused.
	 */
	public void getWeatherDataIfStale(double latitude, double longitude, long lastUpdated) {
		//Prevent request weather data more than 1 times in 30 minutes
		if (lastUpdated > 0 && System.currentTimeMillis() - lastUpdated < 1800000L) {
			Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: " +
					"\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") +
					"\nUpdated Time: " + WeatherUtils.formatTime(lastUpdated, "HH:mm:ss"));
			if (listener != null) {
				listener.onRequestFailed(weatherType, -101, "");
			}
			return;
		}
		
		requestWeather(latitude, longitude);
	}
	
	/**
	 * When the busy flag is set, this fails at once rather than starting a second request.
	 */
	private void requestWeather(double latitude, double longitude) {
		if (isWeatherLoading) {
			if (listener != null) {
				listener.onRequestFailed(weatherType, -101, "");
			}
			return;
		}
		
		isWeatherLoading = false;
		// The key is taken now, so a reply keeps it when another request has set a new one since.
		final String requestKey = extraInfo;
		
		// The tag joins the prefix with the enum name, for example
		// GET_WEATHER_DATAWEATHER_REQUEST, so requests of each RequestType are cancelled
		// separately from the others.
		new VolleyGetHelper().getWithCallback(UrlBuilder.buildForecastUrl(latitude, longitude), "GET_WEATHER_DATA" + weatherType.toString(), true, new ResponseCallback() {
			
			@Override
			public void onResult(boolean isSuccess, Object data) {
				isWeatherLoading = false;
				if (isSuccess) {
					String response = String .valueOf(data);
					// A reply must contain both timezone and hourly; null data becomes the text
					// null and fails these substring checks.
					if (response == null || response.isEmpty() || !response.contains("timezone") || !response.contains("hourly")) {
						if (listener != null) {
							listener.onRequestFailed(weatherType, -101, "");
						}
						return;
					}
					
					if (listener != null) {
						listener.onRequestSucceeded(weatherType, response, requestKey);
					}
				} else {
					if (listener != null) {
						listener.onRequestFailed(weatherType, -101, "");
					}
				}
			}
		});
		
		// Created on first use, so it binds to the Looper of the thread that makes the first
		// request.
		if (handler == null) {
			handler = new Handler();
		}
		// Removing the pending timeout first leaves a single one and restarts the 10-second window
		// on each request.
		handler.removeCallbacks(weatherTimeout);
		handler.postDelayed(weatherTimeout, 10000);
	}
	
	private Handler handler;
	/**
	 * Cancels the request and reports failure only if isWeatherLoading is still true when it runs,
	 * 10 seconds after the request.
	 */
	Runnable weatherTimeout = new Runnable() {
		
		@Override
		public void run() {
			if (isWeatherLoading) {
				DebugLog.loge("Cancel get weather data");
				BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + weatherType.toString());
				
				if (listener != null) {
					listener.onRequestFailed(weatherType, -101, "");
				}
			}
		}
	};

	
	/**
	 * Unlike the forecast path, there is no age throttle here; only the busy flag stops a second
	 * concurrent request.
	 */
	public void requestHourlyWeather(double latitude, double longitude, final long expireTime) {
		if (isHourlyLoading) {
			if (listener != null) {
				listener.onRequestFailed(hourlyWeatherType, -101, "");
			}
			return;
		}
		// Set before sending, so the hourly timeout and any repeat call both see the request in
		// flight.
		isHourlyLoading = true;
		
		new VolleyGetHelper().getWithCallback(UrlBuilder.buildTimeMachineUrl(latitude, longitude, expireTime), "GET_WEATHER_DATA" + hourlyWeatherType.toString(), true, new ResponseCallback() {
			
			@Override
			public void onResult(boolean isSuccess, Object data) {
				isHourlyLoading = false;
				if (isSuccess) {
					String response = String .valueOf(data);
					if (response == null || response.isEmpty() || !response.contains("timezone") || !response.contains("hourly")) {
						if (listener != null) {
							listener.onRequestFailed(hourlyWeatherType, -101, "");
						}
						return;
					}
					if (listener != null) {
						// expireTime comes back as text in extraInfo, so 1500 becomes "1500" and a
						// caller can match the reply to its request.
						listener.onRequestSucceeded(hourlyWeatherType, response, String.valueOf(expireTime));
					}
				} else {
					if (listener != null) {
						listener.onRequestFailed(hourlyWeatherType, -101, "");
					}
				}
			}
		});
		
		if (hourlyHandler == null) {
			hourlyHandler = new Handler();
		}
		hourlyHandler.removeCallbacks(hourlyTimeout);
		hourlyHandler.postDelayed(hourlyTimeout, 10000);
	}
	
	private Handler hourlyHandler;
	/**
	 * Hourly counterpart of weatherTimeout, driven by isHourlyLoading and the hourly tag.
	 */
	Runnable hourlyTimeout = new Runnable() {
		
		@Override
		public void run() {
			if (isHourlyLoading) {
				DebugLog.loge("Cancel get weather data hourly");
				BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyWeatherType.toString());
				if (listener != null) {
					listener.onRequestFailed(hourlyWeatherType, -101, "");
				}
			}
		}
	};

}
