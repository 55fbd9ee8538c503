/*
 * Assigns each widget one entry of the stored address list and moves that assignment forward or
 * backward. selectAddress clamps a requested position into the list bounds, saves the chosen
 * address id and position through WidgetState, and returns the address. showNextAddress and
 * showPreviousAddress read the saved position, step it with wrap-around, save the new one and then
 * ask every widget to redraw. loadWeather reads the weather stored for an address id through
 * ApplicationModules.
 */
package com.zentara.todays.weather.local.weather.radar.widgets;

import android.content.Context;

import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressManager {
    public WidgetAddressManager() {
    }

    public WeatherEntity loadWeather(Context context, String addressId) {
        return ApplicationModules.getInstance().getWeatherData(context, addressId);

    }

    /**
     * Clamps the position rather than rejecting it. With 3 addresses, -1 (what WidgetState returns
     * when nothing is saved) becomes 0 and 5 becomes 2. An empty list saves an empty id with
     * position 0 and returns null, which callers treat as "no address".
     */
    public Address selectAddress(Context context, int direction, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        Address address = null;
        if (!addressList.isEmpty()) {
            if (direction < 0) {
                direction = 0;
            }

            if (direction >= addressList.size()) {
                direction = addressList.size() - 1;
            }

            address = addressList.get(direction);
            // The saved id is empty when the address has no geometry; otherwise it is derived from
            // the latitude and longitude.
            WidgetState.saveWidgetAddress(context, appWidgetId, address.getGeometry() == null ? "" : WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), direction);
            return address;
        } else {
            WidgetState.saveWidgetAddress(context, appWidgetId, "", 0);
            return address;
        }
    }

    /**
     * Wraps past the end. With 3 addresses, position 2 or anything larger goes to 0, and an
     * unsaved position of -1 becomes 0.
     */
    public void showNextAddress(Context context, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        Address address = null;
        int pos = WidgetState.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + pos);
        if (!addressList.isEmpty()) {
            if (pos >= addressList.size() - 1) {
                address = addressList.get(0);
                WidgetState.saveWidgetAddress(context, appWidgetId, WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), 0);
            } else {
                pos++;
                address = addressList.get(pos);
                WidgetState.saveWidgetAddress(context, appWidgetId, WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), pos);
            }
        }
        // The redraw runs even when the list is empty and nothing was saved.
        WeatherUtils.updateWidgets(context);

        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetState.getWidgetAddressPosition(context, appWidgetId));
    }

    public void showPreviousAddress(Context context, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        Address address = null;
        int pos = WidgetState.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + pos);
        if (!addressList.isEmpty()) {
            // Wraps before the start. With 3 addresses, position 0, -1 or 5 all go to index 2.
            if (pos <= 0 || pos > addressList.size() - 1) {
                address = addressList.get(addressList.size() - 1);
                WidgetState.saveWidgetAddress(context, appWidgetId, WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), addressList.size() - 1);
            } else {
                pos--;
                address = addressList.get(pos);
                WidgetState.saveWidgetAddress(context, appWidgetId, WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), pos);
            }
        }
        WeatherUtils.updateWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetState.getWidgetAddressPosition(context, appWidgetId));
    }
}
