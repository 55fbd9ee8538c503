/*
 * Static preference helpers for the weather news popup. They store the enabled flag (default
 * true), the date the popup was last shown, and a show counter that limits how long the turn-off
 * description appears. setNewsEnabled also posts WEATHER_NEWS_STATUS_CHANGED on EventBus and then
 * schedules or cancels the alarm that targets ScreenStateReceiver.
 */
package com.zentara.todays.weather.local.weather.radar.news;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.Event;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsSettings {

    /**
     * Stores the formatted date string rather than a timestamp; commit() writes synchronously, so
     * the next check sees the new value.
     */
    public static void saveNewsShownDate(Context context) {
        String currentDate = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
        SharedPreferences settings = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("com.utilityFLAG_SHOW_WEATHER_NEWS", currentDate);
        editor.commit();
    }

    /** Whether saveNewsShownDate has stored today's date. */
    public static boolean isNewsShownToday(Context context) {
        // True only when the stored string equals today's formatted date, so any other day
        // compares unequal.
        return UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy").equals(context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE).getString("com.utilityFLAG_SHOW_WEATHER_NEWS", ""));
    }

    public static void incrementTurnOffCount(Context context) {
        int count = PreferenceHelper.getIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", context, 0);
        count++;
        PreferenceHelper.saveIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", count, context);
    }

    /**
     * True for stored counts 0 through 9.
     */
    public static boolean shouldShowTurnOffDescription(Context context) {
        int count = PreferenceHelper.getIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", context, 0);
        return (count < 10);
    }

    public static void setNewsEnabled(Context context, boolean newStatus) {

        // Save the new status.
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        preferenceHelper.saveBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", newStatus, context);

        // Notify that the news status has been changed.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);

        if (newStatus) {
            WeatherUtils.scheduleWeatherNewsAlarm(context);
        } else {
            // Cancel the pending weather news alarm.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The cancel builds a PendingIntent with request code 1 and an intent to this
            // receiver. AlarmManager matches on these, so they must agree with how the alarm was
            // scheduled.
            Intent intent = new Intent(context, ScreenStateReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    public static boolean isNewsEnabled(Context context) {
        PreferenceHelper prefs = new PreferenceHelper();
        // Defaults to true when no value has been saved.
        return prefs.getBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", context, true);
    }

    /**
     * This SharedPreferences file is used only by the shown-date methods; the other values go
     * through PreferenceHelper.
     */
    private static String prefsName = "FLAG_SHOW_WEATHER_NEWS_KEY";
}
