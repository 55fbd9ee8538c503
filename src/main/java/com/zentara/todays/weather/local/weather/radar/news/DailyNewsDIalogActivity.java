package com.zentara.todays.weather.local.weather.radar.news;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;

/**
 * Transparent host of the daily weather-news popup, started by ScreenStateReceiver. It shows
 * WeatherNewsDialog and closes when the dialog is dismissed; the news banner goes into the card
 * once it has loaded.
 */
public class DailyNewsDIalogActivity extends Activity {

    private WeatherNewsDialog newsDialog;
    private AdView newsBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsDialog = new WeatherNewsDialog();
        newsDialog.show(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        if (!newsDialog.isDialogShowing()) {
            finish();
            return;
        }
        newsBanner = AdManager.createWeatherNewsBanner(this, new AdListener() {
            @Override
            public void onAdLoaded() {
                newsDialog.showAds(newsBanner);
            }
        });
    }

    @Override
    protected void onDestroy() {
        newsDialog.releaseBindings();
        super.onDestroy();
    }
}
