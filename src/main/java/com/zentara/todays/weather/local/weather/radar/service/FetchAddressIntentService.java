/*
 * Reverse-geocodes the Location passed in its intent with the platform Geocoder and reports a
 * place name to the ResultReceiver from the same intent. Result code 0 carries the name, and 1
 * carries an error text. A successful lookup builds a full and a short name, sends the one the
 * settings choose, and caches both under the coordinates rounded to four decimals. A failed or
 * empty lookup falls back to that cache.
 */
package com.zentara.todays.weather.local.weather.radar.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.zentara.todays.weather.local.weather.radar.util.FamousCityLoader;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    /**
     * Read from each intent before any result is sent; sendResult relies on it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // If this extra is missing, the null location makes both the geocoder call and the
            // cached lookup throw. The outer catch then ends the work without sending any result.
            Location location = intent.getParcelableExtra("com.zentara.todays.weather.local.weather.radar.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                resultReceiver = intent.getParcelableExtra("com.zentara.todays.weather.local.weather.radar.RECEIVER");
                List<Address> addresses = null;
                try {
                    // Asks for at most one match. An I/O failure or out-of-range coordinates leave
                    // the list null, which leads to the cache lookup.
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1);
                } catch (IOException | IllegalArgumentException ioException) {
                }

                // At most four decimals, e.g. 21.028511 becomes "21.0285". Fixes that round alike
                // share one cache entry, and the loader uses the same format.
                DecimalFormat df = new DecimalFormat("#.####");

                if (addresses == null || addresses.size() == 0) {
                    lookupCachedAddress(location);
                } else {
                    Address fullAddr = addresses.get(0);
                    ArrayList<String> addressParts = new ArrayList<>();
                    ArrayList<String> addressFragments = new ArrayList<>();

                    try {
                        // Every line from 0; with no lines the index is -1 and the loop does not run.
                        for (int i = 0; i <= fullAddr.getMaxAddressLineIndex(); i++) {
                            addressParts.add(fullAddr.getAddressLine(i));
                        }
                    } catch (Exception e) {
                    }
                    // The short name is the last two parts, e.g. [A, B, C] gives "B, C". With fewer
                    // than two parts it stays an empty string.
                    if (addressParts.size() >= 2) {
                        addressFragments.add(addressParts.get(addressParts.size() - 2));
                        addressFragments.add(addressParts.get(addressParts.size() - 1));
                    }

                    String full_address_name = TextUtils.join(", ", addressParts);
                    String short_address_name = TextUtils.join(", ", addressFragments);

                    boolean isShowFullAddress = WeatherUtils.isFullAddressEnabled(this);
                    if (!isShowFullAddress) {
                        sendResult(0,
                                short_address_name);
                    } else {
                        sendResult(0,
                                full_address_name);
                    }

                    // Cached after the reply is sent, so a later failed lookup at the same rounded
                    // coordinates can still answer.
                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = df.format(location.getLatitude());
                    geoPlace.longitude = df.format(location.getLongitude());
                    geoPlace.full_address_name = full_address_name;
                    geoPlace.short_address_name = short_address_name;
                    FamousCityLoader.saveGeoPlace(this, geoPlace);
                }
            } catch (Exception e) {
                lookupCachedAddress(location);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up a place saved by an earlier success at the same four-decimal coordinates and sends
     * the name the settings choose. With no saved place it sends code 1.
     */
    private void lookupCachedAddress(Location location) {
        DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace geoPlace = FamousCityLoader.loadGeoPlace(this,
                df.format(location.getLatitude()),
                df.format(location.getLongitude()));

        if (geoPlace != null) {
            boolean isShowFullAddress = WeatherUtils.isFullAddressEnabled(this);
            if (!isShowFullAddress) {
                sendResult(0,
                        geoPlace.short_address_name);
            } else {
                sendResult(0,
                        geoPlace.full_address_name);
            }
        } else {
            // Code 1 is what LocationService treats as a failure, and it then falls back to its
            // web geocoding request.
            sendResult(1, "No address found");
        }
    }

    /**
     * Packs the text under the result key and delivers it with the code through the receiver taken
     * from the intent.
     */
    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.zentara.todays.weather.local.weather.radar.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
