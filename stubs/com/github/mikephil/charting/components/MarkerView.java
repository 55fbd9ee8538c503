// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in with the members the app
// calls). The base of a marker view: a RelativeLayout holding the given layout, shown by the real
// library over a tapped entry (the stand-in never shows it).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }
}
