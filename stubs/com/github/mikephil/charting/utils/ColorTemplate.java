// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in with the members the app
// calls). Predefined colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
