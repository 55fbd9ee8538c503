package com.zentara.todays.weather.local.weather.radar;

/**
 * showAds: the global switch for showing banners; testMode: use the test ad unit ids and device.
 */
public final class AppConfig {
    public static boolean showAds = true;
    public static boolean testMode = false;
}
