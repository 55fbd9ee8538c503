/*
 * Checks each network fetcher against the inherited test server. Each request reports to a Result
 * callback, which waitFor polls until it has run. The JSON answer is then decoded with Gson and
 * compared with the coordinates, time or place that were asked for. Each test then calls
 * server.setFailing(true) and repeats the request, expecting onRequestFailed with error code -101
 * and the same RequestType. The location test also depends on the key kept through
 * PreferenceHelper, which the first detection stores and later detections read.
 */
package com.zentara.todays.weather.local.weather.radar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zentara.todays.weather.local.weather.radar.HostTest;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.LocationNetwork;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.location.ResultSearch;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The fetchers against the server stand-in: each job's answer, and -101 when the server errs. */
public class NetworkServerTest extends HostTest {

    /** Records the last outcome the code reports. */
    static class Result implements WeatherCallback {
        /**
         * Written by both callbacks; each Result serves one request, so type belongs to whichever
         * callback ran.
         */
        RequestType type;
        String response, extra;
        /**
         * Boxed so that null means no failure has been reported yet; done() and
         * assertNull(both.error) both rely on that.
         */
        Integer error;

        @Override
        public void onRequestSucceeded(RequestType type, String response, String extraInfo) {
            this.type = type;
            this.response = response;
            this.extra = extraInfo;
        }

        /**
         * The message argument is dropped, because the tests compare only the error code.
         */
        @Override
        public void onRequestFailed(RequestType type, int error, String message) {
            this.type = type;
            this.error = error;
        }

        /**
         * Polled by waitFor. It turns true once either callback has run, since success sets
         * response and failure sets error; a success that delivered a null response would never
         * count as done.
         */
        boolean done() {
            return response != null || error != null;
        }
    }

    @Test
    public void forecastOfGivenCoordinates() throws Exception {
        Result r = new Result();
        WeatherFetcher fetcher = new WeatherFetcher(r);
        // The extra info set here comes back unchanged as extraInfo, which the r.extra assertion
        // checks.
        fetcher.setExtraInfo("40.7128,-74.006");
        fetcher.getWeatherData(40.7128, -74.006, 0L);
        assertTrue(waitFor(r::done));
        assertEquals(RequestType.WEATHER_REQUEST, r.type);
        assertEquals("40.7128,-74.006", r.extra);
        WeatherEntity w = new Gson().fromJson(r.response, WeatherEntity.class);
        // WeatherEntity holds the coordinates as strings, hence parseDouble and a 1e-9 tolerance.
        assertEquals(40.7128, Double.parseDouble(w.getLatitude()), 1e-9);
        assertEquals(-74.006, Double.parseDouble(w.getLongitude()), 1e-9);
        assertFalse(w.getHourly().getData().isEmpty());

        // Asked while the same fetcher's hourly request is still out, the forecast is sent all the same.
        Result both = new Result();
        WeatherFetcher shared = new WeatherFetcher(both);
        // The time is in epoch seconds, the current millisecond clock divided by 1000.
        shared.requestHourlyWeather(40.7128, -74.006, System.currentTimeMillis() / 1000);
        shared.getWeatherData(40.7128, -74.006, 0L);
        // Checked at once, before waiting, so a failure reported immediately for the overlapping
        // call is caught.
        assertNull(both.error);
        assertTrue(waitFor(both::done));

        // From here on the server is set to fail, and the third request must end in
        // onRequestFailed.
        server.setFailing(true);
        Result failed = new Result();
        new WeatherFetcher(failed).getWeatherData(40.7128, -74.006, 0L);
        assertTrue(waitFor(failed::done));
        assertEquals(Integer.valueOf(-101), failed.error);
    }

    @Test
    public void hourlyWeatherOfPastDay() throws Exception {
        // Three days back in epoch seconds at 86400 seconds per day; for example, a now of
        // 1,000,000 gives 740,800.
        long time = System.currentTimeMillis() / 1000 - 3 * 86400;
        Result r = new Result();
        WeatherFetcher fetcher = new WeatherFetcher(r);
        fetcher.requestHourlyWeather(51.5074, -0.1278, time);
        assertTrue(waitFor(r::done));
        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, r.type);
        // For hourly requests the extra info is the requested time as a decimal string, not the
        // coordinates.
        assertEquals(String.valueOf(time), r.extra);
        WeatherEntity w = new Gson().fromJson(r.response, WeatherEntity.class);
        assertEquals(51.5074, Double.parseDouble(w.getLatitude()), 1e-9);
        // One entry per hour of the requested day.
        assertEquals(24, w.getHourly().getData().size());
        for (DataHour h : w.getHourly().getData()) {
            // Each hour must lie strictly less than one day (86400 s) from the requested time, on
            // either side.
            assertTrue(Math.abs(h.getTime() - time) < 86400);
        }

        server.setFailing(true);
        Result failed = new Result();
        fetcher = new WeatherFetcher(failed);
        fetcher.requestHourlyWeather(51.5074, -0.1278, time);
        assertTrue(waitFor(failed::done));
        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, failed.type);
        assertEquals(Integer.valueOf(-101), failed.error);
    }

    @Test
    public void detectLocationFetchesKeyThenPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The test begins with no key stored, so the first detection has to fetch the key before
        // it asks for the place.
        assertEquals("", PreferenceHelper.getApiKeyFindLocation(context));
        Result r = new Result();
        new LocationFetcher(r).detectLocation(context);
        assertTrue(waitFor(r::done));
        assertEquals(RequestType.CURRENT_LOCATION_IP, r.type);
        // After success, the fetched key has been saved.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        LocationNetwork place = new Gson().fromJson(r.response, LocationNetwork.class);
        // The place returned is the server's home location, compared by name and by latitude.
        assertEquals(server.getHome().name, place.getCity());
        assertEquals(server.getHome().lat, place.getLatitude(), 1e-9);

        // With the key stored, a second detection asks only for the place; the server errs.
        server.setFailing(true);
        Result failed = new Result();
        new LocationFetcher(failed).detectLocation(context);
        assertTrue(waitFor(failed::done));
        assertEquals(Integer.valueOf(-101), failed.error);

        // No key stored: the key request itself fails.
        PreferenceHelper.saveApiKeyFindLocation(context, "");
        // With the key cleared, detection goes back through the key request, which fails with the
        // same code, and the stored key must still be empty afterwards.
        Result noKey = new Result();
        new LocationFetcher(noKey).detectLocation(context);
        assertTrue(waitFor(noKey::done));
        assertEquals(Integer.valueOf(-101), noKey.error);
        assertEquals("", PreferenceHelper.getApiKeyFindLocation(context));
    }

    @Test
    public void geocodeSearchByName() throws Exception {
        // As SearchLocationActivity.searchOnServer sends it.
        Result r = new Result();
        // The arguments are the URL, the tag "SEARCH_ADDRESS", a flag set to true, the callback,
        // the request type and the extra info that is echoed back, which here is the query itself.
        new VolleyGetHelper().sendRequest(UrlBuilder.buildAddressGeocodeUrl("Paris"), "SEARCH_ADDRESS", true, r, RequestType.LOCATION_REQUEST, "Paris");
        assertTrue(waitFor(r::done));
        assertEquals("Paris", r.extra);
        // Only the first result is checked; get(0) throws if the result list is empty.
        Address first = new Gson().fromJson(r.response, ResultSearch.class).getResults().get(0);
        assertEquals("Paris, France", first.getFormatted_address());
        assertEquals(48.8566, first.getGeometry().getLocation().getLat(), 1e-9);

        server.setFailing(true);
        Result failed = new Result();
        new VolleyGetHelper().sendRequest(UrlBuilder.buildAddressGeocodeUrl("Paris"), "SEARCH_ADDRESS", true, failed, RequestType.LOCATION_REQUEST, "Paris");
        assertTrue(waitFor(failed::done));
        assertEquals(RequestType.LOCATION_REQUEST, failed.type);
        assertEquals(Integer.valueOf(-101), failed.error);
    }
}
