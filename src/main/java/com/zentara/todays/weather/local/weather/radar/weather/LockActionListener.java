package com.zentara.todays.weather.local.weather.radar.weather;

/**
 * The lock screen's answer to its unlock bar.
 */
public interface LockActionListener {

    /** The bar was slid to the end. */
    void closeLockScreen();

    /** The bar is being touched: the pager must not take the gesture. */
    void disallowPagerIntercept();
}
