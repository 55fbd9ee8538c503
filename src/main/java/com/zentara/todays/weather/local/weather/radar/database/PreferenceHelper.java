package com.zentara.todays.weather.local.weather.radar.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's key/value settings in one SharedPreferences file. Flags are kept as the text "true" or
 * "false", so getStringKey and getBooleanSPR read the same value; objects are kept as Gson JSON.
 */
public class PreferenceHelper {

    private static final String PREF_NAME = "com.zentara.todays.weather.local.weather.radar.PREFERENCES";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";
    private static final String KEY_API_KEY_FIND_LOCATION = "KEY_API_KEY_FIND_LOCATION";
    private static final String KEY_WIDGET_ID_UPDATE_DATE = "KEY_WIDGET_ID_UPDATE_DATE";
    private static final String KEY_WEATHER_DATA_CUR_ALL_CHANGE = "KEY_WEATHER_DATA_CUR_ALL_CHANGE";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        return getBooleanSPR(key, context, false);
    }

    public static boolean getBooleanSPR(String key, Context context, boolean defValue) {
        String value = getStringKey(key, context);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    /**
     * Null when the key was never saved.
     */
    public static String getStringKey(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntSPR(String key, Context context, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Null when the key was never saved.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = getStringKey(key, context);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(object), context);
    }

    /**
     * The chosen radar overlay type; "" until one is chosen.
     */
    public static String getRadarType(Context context) {
        return prefs(context).getString(KEY_RADAR_TYPE, "");
    }

    public static void setRadarType(Context context, String type) {
        saveStringSPR(KEY_RADAR_TYPE, type, context);
    }

    /**
     * The key for the IP-location service; "" until one is saved.
     */
    public static String getApiKeyFindLocation(Context context) {
        return prefs(context).getString(KEY_API_KEY_FIND_LOCATION, "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR(KEY_API_KEY_FIND_LOCATION, apiKey, context);
    }

    /**
     * The widgets' JSON state; "" when unset.
     */
    public static String getWidgetIDUpdateDate(Context context) {
        return prefs(context).getString(KEY_WIDGET_ID_UPDATE_DATE, "");
    }

    public static void saveWidgetIDUpdateDate(Context context, String value) {
        saveStringSPR(KEY_WIDGET_ID_UPDATE_DATE, value, context);
    }

    /**
     * Records which weather data changed, e.g. ApplicationModules.IS_NEED_UPDATE_CURRENT.
     */
    public static void saveKeyWeatherDataCurAllChange(Context context, int value) {
        saveIntSPR(KEY_WEATHER_DATA_CUR_ALL_CHANGE, value, context);
    }
}
