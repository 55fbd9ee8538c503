/*
 * Maps a forecast icon name to a full-screen background drawable, the counterpart of
 * WeatherUtils.getWeatherIconResource, which picks the small icon. Names must match exactly,
 * letter case included.
 */
package com.zentara.todays.weather.local.weather.radar.util;

import com.zentara.todays.weather.local.weather.radar.R;

public class IconUtils {

    /** Background picture for a forecast icon name; bg1 is the default background. */
    public static int getBackgroundResource(String icon) {
        // This check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (icon == null) return R.drawable.bg1;
        switch (icon) {
            case "clear-day": return R.drawable.bg_weather_clear_day;
            case "clear-night": return R.drawable.bg_weather_clear_night;
            case "rain": return R.drawable.bg_weather_rain;
            case "snow": return R.drawable.bg_weather_snow;
            case "sleet": return R.drawable.bg_weather_sleet;
            case "wind": return R.drawable.bg_weather_wind;
            case "fog": return R.drawable.bg_weather_fog;
            case "cloudy": return R.drawable.bg_weather_cloudy;
            case "partly-cloudy-day": return R.drawable.bg_weather_partly_cloudy_day;
            case "partly-cloudy-night": return R.drawable.bg_weather_partly_cloudy_night;
            // Unlisted names, and listed names in another letter case, get the default background.
            default: return R.drawable.bg1;
        }
    }
}
