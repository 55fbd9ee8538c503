package com.zentara.todays.weather.local.weather.radar.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time text for the screens and widgets. An offset is the location's distance from UTC
 * in milliseconds (e.g. 3,600,000 for UTC+1); times are epoch milliseconds.
 */
public class DateFormatter {

    private static final String DATE_PATTERN = "MMM dd";

    private static String format(long millis, int offset, String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis + offset));
    }

    public static String formatTime(long millis, int offset, String pattern) {
        return format(millis, offset, pattern, Locale.getDefault());
    }

    /** The present time at the given offset. */
    public static String formatCurrentTime(int offset, String pattern) {
        return formatTime(System.currentTimeMillis(), offset, pattern);
    }

    /** Same as formatTime, in the language of the app's resources. */
    public static String formatLocalized(long millis, int offset, String pattern, Context context) {
        return format(millis, offset, pattern, context.getResources().getConfiguration().locale);
    }

    public static String formatDate(long millis, int offset, Context context) {
        return formatLocalized(millis, offset, DATE_PATTERN, context);
    }

    /** Today's date at the given offset. */
    public static String getDateText(Context context, int offset) {
        return formatDate(System.currentTimeMillis(), offset, context);
    }

    /** Hour text in the 12/24 h format the settings choose. */
    public static String formatHour(long millis, int offset, Context context) {
        return formatLocalized(millis, offset, WeatherUtils.is12HourFormat(context) ? "hh:mm a" : "HH:mm", context);
    }

    /** Today on the device clock. */
    public static String formatCurrentDate(Context context, String pattern) {
        return new SimpleDateFormat(pattern, context.getResources().getConfiguration().locale).format(new Date());
    }

    public static String formatCurrentDate(Context context) {
        return formatCurrentDate(context, DATE_PATTERN);
    }
}
