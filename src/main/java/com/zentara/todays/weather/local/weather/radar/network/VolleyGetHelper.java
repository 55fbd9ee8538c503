package com.zentara.todays.weather.local.weather.radar.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * GET requests through the application's shared queue, tagged so that cancelAll(tag) stops them.
 * The body is read as UTF-8 unless the reply names another charset.
 */
public class VolleyGetHelper {

    /**
     * Success gives onRequestSucceeded(type, body, extraInfo); failure gives
     * onRequestFailed(type, -101, extraInfo), as the fetchers report every failure.
     */
    public void sendRequest(String url, String tag, boolean shouldCache, final WeatherCallback callback,
                            final RequestType type, final String extraInfo) {
        get(url, tag, shouldCache,
                response -> callback.onRequestSucceeded(type, response, extraInfo),
                error -> callback.onRequestFailed(type, -101, extraInfo));
    }

    /**
     * Success gives onResult(true, body); failure gives onResult(false, the VolleyError).
     */
    public void getWithCallback(String url, String tag, boolean shouldCache, final ResponseCallback callback) {
        get(url, tag, shouldCache, response -> callback.onResult(true, response), error -> callback.onResult(false, error));
    }

    private void get(String url, String tag, boolean shouldCache, Response.Listener<String> listener,
                     Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setShouldCache(shouldCache);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }
}
