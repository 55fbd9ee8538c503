package com.zentara.todays.weather.local.weather.radar.util.radar;

import android.content.Context;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

/**
 * Radar overlay types. A type key is the radar page's overlay id ("rain", "wind", "temp",
 * "clouds", "pressure"); an empty or unknown key means the default overlay.
 */
public class RadarHelper {

    public static final String DEFAULT_OVERLAY = "rain";

    public static String toOverlayId(String type) {
        if (type != null) {
            switch (type.toLowerCase()) {
                case "rain":
                case "wind":
                case "temp":
                case "clouds":
                case "pressure":
                    return type.toLowerCase();
            }
        }
        return DEFAULT_OVERLAY;
    }

    public static String getRadarTypeTitle(Context context, String type) {
        switch (toOverlayId(type)) {
            case "wind": return context.getString(R.string.util_radar_wind);
            case "temp": return context.getString(R.string.util_radar_temp);
            case "clouds": return context.getString(R.string.util_radar_clouds);
            case "pressure": return context.getString(R.string.util_radar_pressure);
            default: return context.getString(R.string.util_radar_rain);
        }
    }

    /** The page's metric for the overlay in the app's units; "" when the overlay has none. */
    public static String getMetricValue(Context context, String type) {
        switch (toOverlayId(type)) {
            case "temp":
                return WeatherUtils.isFahrenheit(context) ? "°F" : "°C";
            case "wind": {
                int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                return unit == 0 ? "km/h" : unit == 1 ? "mph" : "m/s";
            }
            case "rain":
                return PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0) == 0 ? "mm" : "in";
            case "pressure":
                return PreferenceHelper.getIntSPR("key_pressure_unit", context, 1) == 0 ? "mmHg" : "hPa";
            default:
                return "";
        }
    }

    /** Extra page-URL query for the overlay: "&metric=..." or "". */
    public static String getUrlParams(Context context, String type) {
        String metric = getMetricValue(context, type);
        return metric.isEmpty() ? "" : "&metric=" + WeatherUtils.urlEncode(metric);
    }
}
