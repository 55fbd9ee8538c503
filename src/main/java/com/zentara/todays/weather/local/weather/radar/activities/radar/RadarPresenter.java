/*
 * Holds the location passed from the radar screen and, on start, sends the view its unit settings
 * and then the address. The settings are built from the Fahrenheit setting and the saved
 * wind-speed unit and are offered only if a view is attached; a null address is never pushed.
 */
package com.zentara.todays.weather.local.weather.radar.activities.radar;

import android.content.Context;

import com.zentara.todays.weather.local.weather.radar.base.Presenter;
import com.zentara.todays.weather.local.weather.radar.models.AppSettings;
import com.zentara.todays.weather.local.weather.radar.models.WindSpeed;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends Presenter<RadarView> {
    private String address = "";
    private double lat = 0, lng = 0;
    private int pendingRequests = 0;
    private AppSettings settings;

    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    private Context context;

    RadarPresenter(Context context, String address, Double lat, Double lng) {
        this.context = context;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * The view must be attached before this, because both steps report to getView().
     */
    void start() {
        loadSettings();
        pushAddress();
    }

    /**
     * Any exception from the view call is logged, not thrown.
     */
    private void pushAddress() {
        try {
            if (address != null) {
                getView().setAddress(address);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The temperature unit is F or C; the wind-speed unit falls back to the string form of
     * WindSpeed.Kmh when nothing is saved under WIND_SPEED_UNIT.
     */
    private void loadSettings() {

        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }

        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());

        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        if (getView() != null) {
            getView().showSettings(settings);
        }
    }
}
