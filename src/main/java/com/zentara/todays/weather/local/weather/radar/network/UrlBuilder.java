/*
 * Builds request URLs. The location URL goes straight to ipLocationUrl with the key as the auth
 * value. Every other builder writes a plain query made of a version, a numeric type (1 for the
 * key, 4 for geocoding, 2 for forecasts, 5 for time machine), an app id and a target URL. It logs
 * that query, passes it through WeatherUtils.encode and appends the result as the param value of
 * apiUrl. Both base URLs are public static and can be reassigned before building.
 */
package com.zentara.todays.weather.local.weather.radar.network;

import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class UrlBuilder {

	// Base URLs of the proxy and the IP-location service; tests and the start point them at the stand-in.
	public static String apiUrl = "https://api.weather.example/api.php";
	public static String ipLocationUrl = "https://ipfind.co/me";
	
	/**
	 * The key is appended as is, with no encoding; buildIpLocationUrl("abc") yields ipLocationUrl
	 * followed by ?auth=abc.
	 */
	public static String buildIpLocationUrl(String apiKey) {
		return ipLocationUrl + "?auth=" + apiKey;
	}
	
	/**
	 * The target URL here, like the other proxied targets, contains the literal TOH_KEY.
	 */
	public static String buildApiKeyUrl() {
		StringBuilder request = new StringBuilder();
		request.append("version=1&");
		request.append("type=1");
		request.append("&app_id=");
		request.append("YOUR_APP_ID");
		request.append("&request=");
		request.append("https://ipfind.co/me?auth=TOH_KEY");

		// The whole query, including the target URL with its own ? and & characters, becomes one
		// encoded value.
		String param = WeatherUtils.encode(request.toString());

		// Logs the query as it was before encoding.
		DebugLog.loge("URL: " + request.toString());

		String url = apiUrl + "?param=" + param;

		// trim removes any leading or trailing whitespace from the joined URL.
		return url.trim();
	}
	
	/**
	 * Worked example: (10.5, 20.25) gives a target ending in latlng=10.5,20.25&key=TOH_KEY,
	 * because doubles are appended in their Double.toString form.
	 */
	public static String buildGeocodeUrl(double latitude, double longitude) {
		StringBuilder request = new StringBuilder();
		request.append("version=1&");
		request.append("type=4");
		request.append("&app_id=");
		request.append("YOUR_APP_ID");
		request.append("&request=");
		request.append("https://maps.googleapis.com/maps/api/geocode/json?");
		request.append("latlng=");
		request.append(latitude);
		request.append(",");
		request.append(longitude);
		request.append("&key=TOH_KEY");
		
		String param = WeatherUtils.encode(request.toString());

		DebugLog.loge("URL: " + request.toString());

		String url = apiUrl + "?param=" + param;

		return url.trim();
	}
	
	/**
	 * The location text goes through WeatherUtils.urlEncode on its own, and then the whole query
	 * is encoded again; the coordinate builders append their numbers raw.
	 */
	public static String buildAddressGeocodeUrl(String locationId) {
		StringBuilder request = new StringBuilder();
		request.append("version=1&");
		request.append("type=4");
		request.append("&app_id=");
		request.append("YOUR_APP_ID");
		request.append("&request=");
		request.append("https://maps.googleapis.com/maps/api/geocode/json?");
		request.append("address=");
		request.append(WeatherUtils.urlEncode(locationId));
		request.append("&key=TOH_KEY");

		String param = WeatherUtils.encode(request.toString());

		DebugLog.loge("URL: " + request.toString());

		String url = apiUrl + "?param=" + param;

		return url.trim();
	}
	
	/**
	 * The coordinates form the path after the key segment; for example, (10.5, 20.25) gives
	 * .../TOH_KEY/10.5,20.25.
	 */
	public static String buildForecastUrl(double latitude, double longitude) {
		StringBuilder request = new StringBuilder();
		request.append("version=1&");
		request.append("type=2");
		request.append("&app_id=");
		request.append("YOUR_APP_ID");
		request.append("&request=");
		request.append("https://api.forecast.io/forecast/TOH_KEY/");
		request.append(latitude);
		request.append(",");
		request.append(longitude);
		
		String param = WeatherUtils.encode(request.toString());

		DebugLog.loge("URL: " + request.toString());

		String url = apiUrl + "?param=" + param;

		return url.trim();
	}
	
	/**
	 * Same as buildForecastUrl but with expireTime as a third comma-separated part and type 5; for
	 * example, (1.0, 2.0, 1500) gives .../TOH_KEY/1.0,2.0,1500.
	 */
	public static String buildTimeMachineUrl(double latitude, double longitude, long expireTime) {
		StringBuilder request = new StringBuilder();
		request.append("version=1&");
		request.append("type=5");
		request.append("&app_id=");
		request.append("YOUR_APP_ID");
		request.append("&request=");
		request.append("https://api.forecast.io/forecast/TOH_KEY/");
		request.append(latitude);
		request.append(",");
		request.append(longitude);
		request.append(",");
		request.append(expireTime);
		
		String param = WeatherUtils.encode(request.toString());

		DebugLog.loge("URL: " + request.toString());

		String url = apiUrl + "?param=" + param;

		return url.trim();
	}
	

}
