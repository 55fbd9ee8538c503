/*
 * Creates banner and interstitial ads of fixed sizes, each starting its load at creation, and
 * places a banner into a container. Banners are returned hidden (GONE), so the caller decides when
 * to show them. Unit ids come from string resources. Several builders swap in test ids when
 * AppConfig.testMode is set, and requests from buildAdRequest then also mark this device as a test
 * device by its hashed id.
 */
package com.zentara.todays.weather.local.weather.radar.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.zentara.todays.weather.local.weather.radar.AppConfig;
import com.zentara.todays.weather.local.weather.radar.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdManager {
    /**
     * One request, built once and shared by the builders that don't use buildAdRequest, so it
     * carries no test-device setting.
     */
    public static final AdRequest adRequest = new AdRequest.Builder().build();

    public static AdView createExitAppBanner(Context context, AdListener adListener) {
        // The banner is built on the application context rather than the caller's context.
        return createBanner(context.getApplicationContext(), context.getString(R.string.medium_banner_exit_app), adListener);
    }

    public static AdView createBanner(Context context, String id, AdListener adListener) {
        AdView bannerAd = new AdView(context);
        bannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        bannerAd.setAdUnitId(id);
        // Loading starts before the listener is attached here, whereas createLargeBanner attaches
        // the listener first.
        bannerAd.loadAd(adRequest);
        if (adListener != null) {
            bannerAd.setAdListener(adListener);
        }
        bannerAd.setVisibility(View.GONE);
        return bannerAd;
    }

    public static void showBanner(ViewGroup viewGroup, AdView ad) {
        try {
            // Does nothing when ads are turned off or no ad was made; any exception below is
            // swallowed.
            if (!AppConfig.showAds || ad == null) {
                return;
            }
            // A view can have only one parent, so the ad's current parent is emptied first, which
            // removes its other children too.
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeAllViews();
            }
            viewGroup.setVisibility(View.VISIBLE);
            viewGroup.removeAllViews();
            viewGroup.addView(ad);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the other builders, this one sets the listener even when it is null and never
     * switches to a test id.
     */
    public static AdView createBannerAd(Context context, AdListener adListener) {
        AdView bannerAd = new AdView(context);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(context.getResources().getString(R.string.banner_ads));
        bannerAd.setAdListener(adListener);
        bannerAd.loadAd(adRequest);
        bannerAd.setVisibility(View.GONE);
        return bannerAd;
    }

    /**
     * Uses the shared request, so no test device is registered.
     */
    public static InterstitialAd createGiftInterstitial(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_gift));
        interstitialAd.loadAd(adRequest);
        return interstitialAd;
    }

    public static InterstitialAd createOpenAppInterstitial(Context context, AdListener adListener){
        String adId = context.getString(R.string.interstitial_open_app);
        adId = AppConfig.testMode?context.getString(R.string.interstitial_test_id):adId;
        return createInterstitialAd(context,adId,adListener);
    }

    public static InterstitialAd createInterstitialAd(Context context, String adId, AdListener adListener){
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        if (adListener != null) {
            interstitialAd.setAdListener(adListener);
        }
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }

    /**
     * A fresh builder is made on each call; in test mode, this device's hashed id is added as a
     * test device.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        if(AppConfig.testMode) {
            adRequest.addTestDevice(getHashedDeviceId(context));
        }
        return adRequest.build();
    }

    /**
     * Returns the hex MD5 of ANDROID_ID in upper case, with each byte as two digits: byte 0x0A
     * gives "a", padded to "0a" and finally "0A", and byte -1 gives "FF" through the 0xFF mask.
     * Returns an empty string if MD5 is unavailable.
     */
    public static String getHashedDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(androidId.getBytes());
            byte[] md5 = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5.length; i++) {
                String s = Integer.toHexString(0xFF & md5[i]);
                while (s.length()<2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * In test mode, the banner test id replaces the weather-news id.
     */
    public static AdView createWeatherNewsBanner(Context context, AdListener listener){
        String adId = context.getString(R.string.banner_medium_ad_weather_news);
        if (AppConfig.testMode) {
            adId = context.getString(R.string.banner_test_id);
        }
        return createLargeBanner(context,adId,listener);
    }

    public static AdView createLargeBanner(Context context, String adId, AdListener listener){
        AdView bannerAd = new AdView(context);
        bannerAd.setAdSize(AdSize.LARGE_BANNER);
        bannerAd.setAdUnitId(adId);
        if (listener!=null) {
            bannerAd.setAdListener(listener);
        }
        bannerAd.setVisibility(View.GONE);
        bannerAd.loadAd(buildAdRequest(context));
        return bannerAd;
    }

    /**
     * Builds a medium-rectangle banner on the application context, using the test id in test mode;
     * its request is the shared one, not one from buildAdRequest.
     */
    public static AdView createPageBanner(Context context, AdListener adListener) {
        String adUnitId = context.getString(R.string.banner_medium_ad_page);
        if (AppConfig.testMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }
        return createBanner(context.getApplicationContext(), adUnitId, adListener);
    }
}
