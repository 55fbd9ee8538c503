/*
 * A plain ViewPager subclass whose two constructors only pass through, so it pages like ViewPager;
 * the attrs constructor lets layouts inflate it.
 */
package com.zentara.todays.weather.local.weather.radar.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's pager of location pages.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
