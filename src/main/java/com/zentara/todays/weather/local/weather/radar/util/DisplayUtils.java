package com.zentara.todays.weather.local.weather.radar.util;

import android.content.Context;

public class DisplayUtils {

    /** Height of the system status bar in pixels, 0 when the system does not define one. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
