/*
 * Finds the current location from the IP-location URL. It first makes sure an API key is stored,
 * fetching one through apiUrl if needed, then sends the location request and hands the raw reply
 * to a WeatherCallback tagged CURRENT_LOCATION_IP. Each request arms a 10-second Handler timeout;
 * if no reply has come by then, the timeout cancels the request by its tag and reports failure.
 * The volatile flags are shared between the request callbacks and the timeouts, and running tells
 * callers that a lookup is in flight. The Handler is created in the constructor, so the object
 * must be built on a thread with a Looper.
 */
package com.zentara.todays.weather.local.weather.radar.network;

import android.content.Context;
import android.os.Handler;

import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFetcher {

	/**
	 * Shared by both timeouts: 10000 ms, so a request with no reply after 10 seconds is cancelled
	 * and reported as failed.
	 */
	private static int timeoutMs = 10000;
	private WeatherCallback listener;
	private Handler handler;
	
	/**
	 * Set when the key request starts and never cleared, so each instance asks for a key at most
	 * once; a later call with no stored key goes straight to the location request.
	 */
	private boolean apiKeyRequested = false;
	private RequestType locationType = RequestType.CURRENT_LOCATION_IP;
	private volatile boolean running = false;
	/**
	 * Each flag is true while no request of its kind is pending, and its timeout acts only while
	 * the flag is still false.
	 */
	private volatile boolean apiKeyReady = true;
	private volatile boolean addressReady = true;
	
	public LocationFetcher(WeatherCallback listener) {
		this.listener = listener;
		handler = new Handler();
	}
	
	public boolean isRunning() {
		return running;
	}
	
	
	/**
	 * Needs a stored key unless one has already been requested. With no key it fetches one first,
	 * and requestApiKey calls back into this method once the key is saved. A null context returns
	 * without any callback.
	 */
	public void detectLocation(final Context ctx) {
		if (ctx == null) {
			return ;
		}
		String apiKey = PreferenceHelper.getApiKeyFindLocation(ctx);
		if (apiKey.isEmpty() && !apiKeyRequested) {
			requestApiKey(ctx);
			return;
		}

		DebugLog.logd("getAddressFromNetwork");
		// Cleared before sending so that networkTimeout can tell the reply has not arrived;
		// onResult sets it back.
		addressReady = false;
		running = true;
		new VolleyGetHelper().getWithCallback(UrlBuilder.buildIpLocationUrl(apiKey), "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {

			@Override
			public void onResult(boolean isSuccess, Object data) {
				running = false;
				addressReady = true;
				// Both timeouts are dropped once a reply arrives, so no timeout failure follows a
				// delivered result.
				handler.removeCallbacks(networkTimeout);
				handler.removeCallbacks(apiKeyTimeout);
				if (isSuccess) {
					DebugLog.logd("response: " + data);
					// A null or empty reply, or one without the text country_code, counts as a
					// failure with code -101.
					if (data == null || String.valueOf(data).isEmpty() || !String.valueOf(data).contains("country_code")) {
						if (listener != null) {
							listener.onRequestFailed(locationType, -101, "Detect current location failed.");
						}
						return;
					}
					
					listener.onRequestSucceeded(locationType, String.valueOf(data), "");
				} else {
					if (listener != null) {
						listener.onRequestFailed(locationType, -101, "Detect current location failed.");
					}
				}
				
			}
		});
		
		try {
			// Removes any pending timeout of either kind before posting this one, so only a single
			// timeout is pending afterwards.
			handler.removeCallbacks(networkTimeout);
			handler.removeCallbacks(apiKeyTimeout);
			handler.postDelayed(networkTimeout, timeoutMs);
		} catch (Exception e) {	
		}
	}
	
	/**
	 * Runs 10 seconds after detectLocation; if no reply has come, it cancels the queued request by
	 * tag and reports the same -101 failure used for a bad reply.
	 */
	Runnable networkTimeout = new Runnable() {

		@Override
		public void run() {
			if (!addressReady) {
				DebugLog.loge("Cancel get location from network");
				BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
				
				if (listener != null) {
					listener.onRequestFailed(locationType, -101, "Detect current location failed.");
				}
			}
		}
	};
	
	/**
	 * Fetches a key from apiUrl. On success it stores the key if it differs from the saved one and
	 * reruns detectLocation, which then finds a non-empty key. Because apiKeyRequested is set
	 * first, that rerun cannot come back here.
	 */
	private void requestApiKey(final Context ctx) {
		apiKeyRequested = true;
		apiKeyReady = false;
		running = true;
		new VolleyGetHelper().getWithCallback(UrlBuilder.buildApiKeyUrl(), "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
			
			@Override
			public void onResult(boolean isSuccess, Object data) {
				apiKeyReady = true;
				handler.removeCallbacks(networkTimeout);
				handler.removeCallbacks(apiKeyTimeout);
				
				if (isSuccess) {
					String apiKey = String.valueOf(data);
					DebugLog.logd("apiKey received");
					// A reply that is empty, mentions com.android.volley or contains Exception is
					// treated as a failed key fetch.
					if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
						if (listener != null) {
							running = false;
							listener.onRequestFailed(locationType, -101, "Detect current location failed.");
						}
						return;
					}
					// Writes only when the key has changed, which avoids a redundant preference
					// save.
					if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(ctx))) {
						PreferenceHelper.saveApiKeyFindLocation(ctx, apiKey);
					}
					detectLocation(ctx);
				} else {
					running = false;
					if (listener != null) {
						listener.onRequestFailed(locationType, -101, "Detect current location failed.");
					}
				}
			}
		});
		
		try {
			handler.removeCallbacks(networkTimeout);
			handler.removeCallbacks(apiKeyTimeout);
			handler.postDelayed(apiKeyTimeout, timeoutMs);
		} catch (Exception e) {	
		}
	}
	
	/**
	 * Counterpart of networkTimeout for the key request, driven by apiKeyReady and the
	 * REQUEST_TAG_GET_KEY tag.
	 */
	Runnable apiKeyTimeout = new Runnable() {

		@Override
		public void run() {
			if (!apiKeyReady) {
				DebugLog.loge("Cancel get API key");
				BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
				
				if (listener != null) {
					listener.onRequestFailed(locationType, -101, "Detect current location failed.");
				}
			}
		}
	};
	
}
