package com.zentara.todays.weather.local.weather.radar.weather;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dot indicator of the lock screen's two pages.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        super(context);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
