/*
 * Reads the stored address list and asks WeatherFetcher for the first address's forecast, passing
 * the stored data's save time. Either callback then shows the dialog. A parsed reply is stamped
 * with the current time and the address text, then saved under the same key it was read from. The
 * activity itself is the WeatherCallback, and once the dialog shows, its dismissal finishes the
 * activity.
 */
package com.zentara.todays.weather.local.weather.radar.news;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.network.WeatherCallback;
import com.zentara.todays.weather.local.weather.radar.network.WeatherFetcher;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.util.List;

/**
 * Transparent host of the daily weather-news popup, started by ScreenStateReceiver. It brings the
 * weather of the first address up to date (stored data less than 15 minutes old is kept), shows
 * WeatherNewsDialog and closes when the dialog is dismissed; the news banner goes into the card
 * once it has loaded.
 */
public class DailyNewsDIalogActivity extends Activity implements WeatherCallback {

    /**
     * Set only once showNews gets past its finishing check; onDestroy releases it.
     */
    private WeatherNewsDialog newsDialog;
    private AdView newsBanner;
    /**
     * The first stored address. It stays null when the list is empty, and in that case no fetch is
     * started, so the callbacks never run.
     */
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Address> addresses = ApplicationModules.getAddressList(this);
        // With no addresses the popup still shows, only without fresh weather.
        if (addresses.isEmpty()) {
            showNews();
            return;
        }
        address = addresses.get(0);
        // A null result means nothing is stored for this key, which becomes save time 0 below.
        WeatherEntity stored = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
        // Fresh stored data answers at once through onRequestFailed.
        new WeatherFetcher(RequestType.WEATHER_REQUEST, this).getWeatherData(address.getGeometry().getLocation().getLat(),
                address.getGeometry().getLocation().getLng(), stored == null ? 0L : stored.getUpdatedTime());
    }

    @Override
    public void onRequestSucceeded(RequestType type, String response, String extraInfo) {
        WeatherEntity weather = WeatherUtils.parseWeather(response);
        // parseWeather gives null for a malformed reply; then nothing is saved and the popup still
        // shows.
        if (weather != null) {
            // Stamped before saving, because the next freshness check reads this time.
            weather.setUpdatedTime(System.currentTimeMillis());
            weather.setAddressFormatted(address.getFormatted_address());
            ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
        }
        showNews();
    }

    @Override
    public void onRequestFailed(RequestType type, int error, String message) {
        // Real failures and the fresh-data answer both land here. The arguments are ignored, and
        // the popup shows whatever is stored.
        showNews();
    }

    private void showNews() {
        // A callback can arrive after the activity has begun finishing; the dialog is then
        // skipped.
        if (isFinishing()) {
            return;
        }
        newsDialog = new WeatherNewsDialog();
        newsDialog.show(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // If the dialog could not show, the transparent activity finishes at once instead of
        // staying on screen, and no banner is requested.
        if (!newsDialog.isDialogShowing()) {
            finish();
            return;
        }
        newsBanner = AdManager.createWeatherNewsBanner(this, new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner is handed to the dialog only after it has loaded.
                newsDialog.showAds(newsBanner);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (newsDialog != null) {
            // newsDialog is null when showNews never got past its first check; the test avoids a
            // NullPointerException.
            newsDialog.releaseBindings();
        }
        super.onDestroy();
    }
}
