package com.zentara.todays.weather.local.weather.radar.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zentara.todays.weather.local.weather.radar.weather.listener.location.LocationChangeListener;
import com.zentara.todays.weather.local.weather.radar.weather.listener.settings.SettingsChangeListener;
import com.zentara.todays.weather.local.weather.radar.weather.listener.time.TimeChangeListener;

/**
 * App-wide holder: the ad objects shared between screens, and the one event hub. Screens register
 * with the notifiers; an event fired here reaches every screen registered for it.
 */
public class AdHolder {

    public static AdView pageBanner;
    public static AdView topBanner;
    public static AdView bottomBanner;
    public static AdView exitBanner;
    public static AdView bannerPrimary;
    public static AdView bannerSecondary;
    public static AdView bannerAd;
    public static AdView bannerView;
    public static AdView adView;
    /** The ad handed to the exit feedback prompt. */
    public static AdView exitAd;
    public static InterstitialAd giftInterstitial;
    public static boolean lockPending;

    public static String feedbackEmail = "feedback@example.com";

    public static final WeatherListeners<SettingsChangeListener> settingsNotifier = new WeatherListeners<>();
    public static final WeatherListeners<LocationChangeListener> locationNotifier = new WeatherListeners<>();
    public static final WeatherListeners<TimeChangeListener> timeNotifier = new WeatherListeners<>();

    public interface ChangeEvent {
        void notifyChanged();
    }

    public static final ChangeEvent temperatureUnitEvent = () -> {
        for (SettingsChangeListener listener : settingsNotifier) {
            listener.onTemperatureUnitChanged();
        }
    };

    public static final ChangeEvent distanceUnitEvent = () -> {
        for (SettingsChangeListener listener : settingsNotifier) {
            listener.onDistanceUnitChanged();
        }
    };

    public static final ChangeEvent timeFormatEvent = () -> {
        for (SettingsChangeListener listener : settingsNotifier) {
            listener.onTimeFormatChanged();
        }
    };

    /** Fed by MainActivity's TIME_TICK receiver; passes the tick to every time listener. */
    public static final TimeChangeListener timeTickListener = () -> {
        for (TimeChangeListener listener : timeNotifier) {
            listener.onTimeTick();
        }
    };
}
