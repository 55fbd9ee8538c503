/*
 * Builds the overlay menu for the radar screen as a fresh list on each call, so a caller may
 * reorder or trim it freely. Each entry pairs a localized title with an overlay id that
 * RadarHelper.toOverlayId keeps unchanged, plus an idle icon and an active icon.
 */
package com.zentara.todays.weather.local.weather.radar.util.radar;

import android.content.Context;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeHelper {

    /** The overlay menu, default overlay first. */
    public static List<RadarType> getRadarTypes(Context context) {
        // Rain goes first to match RadarHelper.DEFAULT_OVERLAY, so index 0 is the overlay shown
        // for an empty or unknown key.
        List<RadarType> types = new ArrayList<>();
        types.add(new RadarType(context.getString(R.string.util_radar_rain), "rain", R.drawable.ic_radar_rain, R.drawable.ic_radar_rain_active));
        types.add(new RadarType(context.getString(R.string.util_radar_wind), "wind", R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active));
        types.add(new RadarType(context.getString(R.string.util_radar_temp), "temp", R.drawable.ic_radar_temp, R.drawable.ic_radar_temp_active));
        types.add(new RadarType(context.getString(R.string.util_radar_clouds), "clouds", R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active));
        types.add(new RadarType(context.getString(R.string.util_radar_pressure), "pressure", R.drawable.ic_radar_pressure, R.drawable.ic_radar_pressure_active));
        return types;
    }
}
