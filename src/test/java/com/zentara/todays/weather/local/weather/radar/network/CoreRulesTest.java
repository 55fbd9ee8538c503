/*
 * Tests the stores, throttles, conversions and URL encoding the app's jobs use, without screens.
 * Saved places keep insertion order. A current place stored under KEY_OBJECT_ADDRESS is put first
 * only while KEY_CURRENT_LOCATION is true. Weather is cached by exact latitude,longitude text, and
 * hourly data by a time in seconds, with a step that clears old hourly entries. refused() fires
 * one WeatherFetcher request of a given age and reports whether it failed at once. param() strips
 * the API URL prefix and decodes the query, so each built request can be read in full.
 */
package com.zentara.todays.weather.local.weather.radar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zentara.todays.weather.local.weather.radar.HostTest;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: stores by key, request throttles, unit conversions, parameter encoding. */
public class CoreRulesTest extends HostTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addressesStoredInOrderCurrentFirstRemovedByTextOrIndex() {
        // Before any save the stored list is null, not empty.
        assertNull(Preference.getAddressList(context));
        savePlace("Paris, France", 48.8566, 2.3522);
        savePlace("Rome, Italy", 41.9028, 12.4964);
        savePlace("Oslo, Norway", 59.9139, 10.7522);
        PreferenceHelper.saveObjectSPR(place("Here", 1, 2), "KEY_OBJECT_ADDRESS", context);
        // The current place is not counted until KEY_CURRENT_LOCATION is set: three places here,
        // then it appears first.
        assertEquals(3, ApplicationModules.getAddressList(context).size());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        List<Address> list = ApplicationModules.getAddressList(context);
        assertEquals("Here", list.get(0).getFormatted_address());
        assertTrue(list.get(0).isCurrentAddress);
        // Index 2 is Rome because Here is at 0 and Paris at 1.
        assertEquals("Rome, Italy", list.get(2).getFormatted_address());

        // Removal by text drops Rome, then removal by index 0 drops Paris, leaving Oslo.
        // Preference's list holds only the saved places, not the current one.
        Preference.removeAddressInDB(context, "Rome, Italy");
        Preference.removeDataBase(context, 0);
        list = Preference.getAddressList(context);
        assertEquals(1, list.size());
        assertEquals("Oslo, Norway", list.get(0).getFormatted_address());
        // The id joins latitude and longitude with a comma and no space, and WeatherUtils finds
        // the address again by that id.
        assertEquals("59.9139,10.7522", ApplicationModules.getAddressId(list.get(0)));
        assertEquals(list.get(0).getFormatted_address(),
                WeatherUtils.getAddressById(context, "59.9139,10.7522").getFormatted_address());
    }

    @Test
    public void weatherCachedByLatLngAndHourlyByTime() {
        ApplicationModules modules = ApplicationModules.getInstance();
        WeatherEntity paris = WeatherUtils.parseWeather("{\"latitude\":\"48.8566\",\"timezone\":\"Europe/Paris\"}");
        modules.saveWeatherData(context, "48.8566,2.3522", paris);
        assertEquals("Europe/Paris", modules.getWeatherData(context, "48.8566,2.3522").getTimezone());
        // Keys match as text, so 2.35 does not find the 2.3522 entry.
        assertNull(modules.getWeatherData(context, "48.8566,2.35"));

        // Hourly keys are epoch seconds as text; old is two days back (172800 seconds).
        long now = System.currentTimeMillis() / 1000;
        long old = now - 2 * 86400;
        modules.saveHourlyWeatherData(context, String.valueOf(now), paris);
        modules.saveHourlyWeatherData(context, String.valueOf(old), paris);
        assertEquals("48.8566", modules.getHourlyWeatherData(context, old).getLatitude());
        // Clearing drops the entry two days old and keeps the one for now.
        modules.clearOldDataOfHourlyWeather(context);
        assertNull(modules.getHourlyWeatherData(context, old));
        assertEquals("48.8566", modules.getHourlyWeatherData(context, now).getLatitude());
    }

    /** Fires one request with the given lastUpdated and tells whether the fetcher refused it at once. */
    private static boolean refused(boolean ifStale, long minutesAgo) throws Exception {
        NetworkServerTest.Result r = new NetworkServerTest.Result();
        WeatherFetcher fetcher = new WeatherFetcher(r);
        // Age in milliseconds: minutesAgo 10 gives 600000 ms before now.
        long lastUpdated = System.currentTimeMillis() - minutesAgo * 60000L;
        if (ifStale) {
            fetcher.getWeatherDataIfStale(10, 20, lastUpdated);
        } else {
            fetcher.getWeatherData(10, 20, lastUpdated);
        }
        // A refused request has already set error when the call returns. An accepted one must
        // complete and echo latitude 10 back.
        if (r.error != null) {
            return true;
        }
        assertTrue(waitFor(r::done));
        assertTrue(r.response.contains("\"latitude\":10"));
        return false;
    }

    @Test
    public void requestsThrottled15And30Minutes() throws Exception {
        // Plain requests: 10 minutes old is refused, 16 passes. If-stale requests: 20 is refused,
        // 31 passes.
        assertTrue(refused(false, 10));
        assertTrue(!refused(false, 16));
        assertTrue(refused(true, 20));
        assertTrue(!refused(true, 31));
    }

    @Test
    public void unitConversionsAsScreensShowThem() {
        // Expected values follow the screens' formats. Pressure comes back as rounded text.
        // formatTemperature pads a single positive digit to two characters but leaves 0 and
        // negatives as they are.
        assertEquals(100, WeatherUtils.fahrenheitToCelsius(212), 1e-9);
        assertEquals(-40, WeatherUtils.fahrenheitToCelsius(-40), 1e-9);
        assertEquals(16.09344, WeatherUtils.mphToKmh(10), 1e-9);
        assertEquals(4.4704, WeatherUtils.mphToMetersPerSecond(10), 1e-9);
        assertEquals(25.4, WeatherUtils.inchToMillimeter(1), 1e-9);
        // 1013.25 hPa is 760 mmHg and exactly "1" atm. 1000 hPa gives 0.987, so atm keeps up to
        // three decimals.
        assertEquals("760", WeatherUtils.hpaToMmHg(1013.25));
        assertEquals("1", WeatherUtils.hpaToAtm(1013.25));
        assertEquals("0.987", WeatherUtils.hpaToAtm(1000));
        assertEquals("1013", WeatherUtils.hpaToMbar(1013.25));
        assertEquals("05", WeatherUtils.formatTemperature(5));
        assertEquals("0", WeatherUtils.formatTemperature(0));
        assertEquals("-5", WeatherUtils.formatTemperature(-5));
        assertEquals("12", WeatherUtils.formatTemperature(12));

        // Input is in mph. The default unit shows km/h, where 10 mph (16.09 km/h) reads 16. Index
        // 1 keeps mph, and index 2 gives m/s, where 4.47 reads 4.
        assertEquals("16 km/h", WeatherUtils.getWindSpeedText(context, 10));
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 1, context);
        assertEquals("10 mph", WeatherUtils.getWindSpeedText(context, 10));
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 2, context);
        assertEquals("4 m/s", WeatherUtils.getWindSpeedText(context, 10));
        // 355° rounds to N, and -157.5° is accepted, landing on SSW (202.5° after wrapping).
        assertEquals("N", WeatherUtils.getWindDirectionText(355, context));
        assertEquals("E", WeatherUtils.getWindDirectionText(90, context));
        assertEquals("SSW", WeatherUtils.getWindDirectionText(-157.5, context));
    }

    private static String param(String url) {
        // The assertion message is the whole URL, so a wrong prefix shows what was built.
        assertTrue(url, url.startsWith(UrlBuilder.apiUrl + "?param="));
        String param = url.substring((UrlBuilder.apiUrl + "?param=").length());
        // The URL-safe Base64 decoder, read as UTF-8, turns the param value back into the plain
        // request text.
        return new String(Base64.getUrlDecoder().decode(param), StandardCharsets.UTF_8);
    }

    @Test
    public void requestParameterEncoding() {
        // Every request carries the target URL after this header. The type differs per service: 1
        // for the IP lookup, 2 for the forecast, 5 for a forecast at a given time, and 4 for both
        // geocoder forms.
        String head = "version=1&type=%d&app_id=YOUR_APP_ID&request=";
        assertEquals(String.format(head, 1) + "https://ipfind.co/me?auth=TOH_KEY", param(UrlBuilder.buildApiKeyUrl()));
        assertEquals(String.format(head, 2) + "https://api.forecast.io/forecast/TOH_KEY/48.8566,2.3522",
                param(UrlBuilder.buildForecastUrl(48.8566, 2.3522)));
        assertEquals(String.format(head, 5) + "https://api.forecast.io/forecast/TOH_KEY/-33.9,18.4,1700000000",
                param(UrlBuilder.buildTimeMachineUrl(-33.9, 18.4, 1700000000L)));
        assertEquals(String.format(head, 4) + "https://maps.googleapis.com/maps/api/geocode/json?latlng=51.5,-0.12&key=TOH_KEY",
                param(UrlBuilder.buildGeocodeUrl(51.5, -0.12)));
        // The address is form-encoded: spaces become +, & becomes %26, and é becomes its UTF-8
        // bytes %C3%A9.
        assertEquals(String.format(head, 4) + "https://maps.googleapis.com/maps/api/geocode/json?address=Ho+Chi+Minh+%26+%C3%A9&key=TOH_KEY",
                param(UrlBuilder.buildAddressGeocodeUrl("Ho Chi Minh & é")));
    }
}
