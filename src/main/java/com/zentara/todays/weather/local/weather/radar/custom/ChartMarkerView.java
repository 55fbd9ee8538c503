package com.zentara.todays.weather.local.weather.radar.custom;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.zentara.todays.weather.local.weather.radar.R;

/**
 * The marker of the home hourly temperature chart: a dot over the tapped entry.
 */
public class ChartMarkerView extends MarkerView {

    public ChartMarkerView(Context context) {
        super(context, R.layout.view_chart_marker);
    }
}
