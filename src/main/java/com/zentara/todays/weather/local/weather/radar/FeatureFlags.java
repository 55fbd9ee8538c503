/*
 * Holds static boolean switches parsed from fixed strings. The named flags are aliases of the
 * numbered ones: isProVersion follows flagOne, adsRemoved follows flagTwo, and both adsEnabled and
 * bannerAdsEnabled follow flagThree.
 */
package com.zentara.todays.weather.local.weather.radar;

public final class FeatureFlags {
    public final static boolean flagOne = Boolean.parseBoolean("false");
    public final static boolean flagTwo = Boolean.parseBoolean("false");
    public final static boolean flagThree = Boolean.parseBoolean("true");
    public final static boolean flagFour = Boolean.parseBoolean("false");
    public final static boolean isProVersion = flagOne;
    public final static boolean adsRemoved = flagTwo;
    public final static boolean adsEnabled = flagThree;
    public final static boolean bannerAdsEnabled = flagThree;
}
