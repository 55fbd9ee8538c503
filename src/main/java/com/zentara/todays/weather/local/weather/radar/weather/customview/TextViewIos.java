/*
 * A TextView subclass with no behaviour of its own; both constructors only pass their arguments on
 * to TextView.
 */
package com.zentara.todays.weather.local.weather.radar.weather.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the large temperature figures.
 */
public class TextViewIos extends TextView {

    public TextViewIos(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, passing the XML attributes in attrs.
     */
    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
