package com.zentara.todays.weather.local.weather.radar.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.zentara.todays.weather.local.weather.radar.R;

public class NotificationChecker {

    private final Context context;

    public NotificationChecker(Context context) {
        this.context = context;
    }

    /** Whether the user allows this app's notifications. */
    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Status-bar icon for a Celsius icon index: 0..60 are the temperature, 61..120 stand for
     * -1..-60 (see NotificationService).
     */
    public static int getCelsiusIcon(int index) {
        int celsius = index > 60 && index <= 120 ? 60 - index : index;
        if (celsius < 0) return R.drawable.ic_stat_temp_cold;
        if (celsius < 25) return R.drawable.ic_stat_temp_mild;
        return R.drawable.ic_stat_temp_hot;
    }

    /** Same for a Fahrenheit index: 0..140 are the temperature, 141..270 stand for -1..-130. */
    public static int getFahrenheitIcon(int index) {
        int fahrenheit = index > 140 && index <= 270 ? 140 - index : index;
        return getCelsiusIcon((int) Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)));
    }
}
