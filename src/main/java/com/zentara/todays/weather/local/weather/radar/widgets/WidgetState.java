/*
 * Keeps per-widget state in static fields and one preference. The preference holds a JSON object
 * keyed by widget id, each value holding address_id and address_position; saveWidgetAddress
 * rewrites the whole object, and the getters fall back to "" or -1. In memory, refreshingWidgets
 * maps a widget id to the address being refreshed, with an empty value meaning idle; the provider
 * also reads and edits the public pendingAddressIds list directly. This in-memory state lasts only
 * as long as the process, and resetWidgetState clears the preference and two of the maps.
 */
package com.zentara.todays.weather.local.weather.radar.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.receiver.ClockReceiver;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetState {

    private static Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Widget id to the address id under refresh. An empty string means the widget is not
     * refreshing.
     */
    private static Map<Integer, String> refreshingWidgets = new HashMap<>();

    /**
     * Address ids with a refresh already under way. The provider skips starting another refresh
     * for these and removes an id on a manual refresh.
     */
    public static List<String> pendingAddressIds = new ArrayList<>();

    private static ClockReceiver clockReceiver;

    /**
     * Marks a widget as refreshing. Passing "" returns it to idle.
     */
    public static void setWidgetAddressId(int appWidgetId, String addressId) {
        refreshingWidgets.put(appWidgetId, addressId);
    }

    /**
     * True only for a widget that has an entry with a non-empty address id.
     */
    public static boolean isWidgetRefreshing(int appWidgetId) {
        if (refreshingWidgets.containsKey(appWidgetId)) {
            String addressId = refreshingWidgets.get(appWidgetId);
            if (!addressId.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static void clearRefreshingWidget(String addressId) {
        // Every widget with this address is reset. Replacing the value of an existing key is not a
        // structural change, so the iteration stays valid.
        for (Map.Entry<Integer, String> entry : refreshingWidgets.entrySet()) {
            int appWidgetId = entry.getKey();
            if (entry.getValue().equals(addressId)) {
                refreshingWidgets.put(appWidgetId, "");
            }
        }
    }

    /**
     * Does not touch pendingAddressIds or the clock receiver.
     */
    public static void resetWidgetState(Context context) {
        try {
            PreferenceHelper.saveWidgetIDUpdateDate(context, "");
            bitmapCache.clear();
            refreshingWidgets.clear();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Reads, merges and writes back the whole object. Saving widget 12 at position 2 gives
     * {"12":{"address_id":"a1","address_position":2}}, and other widgets' entries stay as they
     * were. Any failure leaves the preference unchanged.
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int pos) {
        try {
            String widgetIdUpdateDateStr = PreferenceHelper.getWidgetIDUpdateDate(context);
            // An unset preference is parsed as an empty object, so the first save creates it.
            if (widgetIdUpdateDateStr.isEmpty()) {
                widgetIdUpdateDateStr = "{}";
            }

            JSONObject jsonWidgetIdUpdateDate = new JSONObject(widgetIdUpdateDateStr);
            JSONObject jsonAddressInfo = new JSONObject();
            jsonAddressInfo.put("address_id", addressId);
            jsonAddressInfo.put("address_position", pos);
            jsonWidgetIdUpdateDate.put(String.valueOf(appWidgetId), jsonAddressInfo);
            PreferenceHelper.saveWidgetIDUpdateDate(context, jsonWidgetIdUpdateDate.toString());
        } catch (Exception e) {
            // Ignore
        }
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        try {
            String widgetIdUpdateDateStr = PreferenceHelper.getWidgetIDUpdateDate(context);
            if (widgetIdUpdateDateStr.isEmpty()) {
                widgetIdUpdateDateStr = "{}";
            }
            JSONObject jsonWidgetIdUpdateDate = new JSONObject(widgetIdUpdateDateStr);
            // getJSONObject throws for a widget with no entry, which falls through to the ""
            // return.
            JSONObject jsonAddressInfo = jsonWidgetIdUpdateDate.getJSONObject(String.valueOf(appWidgetId));
            return jsonAddressInfo.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        try {
            String widgetIdUpdateDateStr = PreferenceHelper.getWidgetIDUpdateDate(context);
            if (widgetIdUpdateDateStr.isEmpty()) {
                widgetIdUpdateDateStr = "{}";
            }
            JSONObject jsonWidgetIdUpdateDate = new JSONObject(widgetIdUpdateDateStr);
            JSONObject jsonAddressInfo = jsonWidgetIdUpdateDate.getJSONObject(String.valueOf(appWidgetId));
            // A missing entry or key returns -1. selectAddress clamps this to 0, and the
            // next/previous methods wrap it.
            return jsonAddressInfo.getInt("address_position");
        } catch (Exception e) {
            // Ignore
        }
        return -1;
    }

    /**
     * ACTION_TIME_TICK fires every minute and reaches only receivers registered at runtime, so it
     * cannot be declared in the manifest. The stored reference is what unregisterClockReceiver
     * later removes.
     */
    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // Only the registered instance can be unregistered
            if (clockReceiver != null) {
                // Cleared afterwards, so a second call does nothing instead of unregistering
                // twice.
                context.unregisterReceiver(clockReceiver);
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
