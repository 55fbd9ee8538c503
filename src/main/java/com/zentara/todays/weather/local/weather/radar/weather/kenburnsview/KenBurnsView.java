package com.zentara.todays.weather.local.weather.radar.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen's background image, cropped to fill the screen.
 */
public class KenBurnsView extends ImageView {

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
