/*
 * Contract the radar presenter uses to drive its screen: show unit settings and the address, and
 * receive overlay choices through RadarTypeListener.
 */
package com.zentara.todays.weather.local.weather.radar.activities.radar;

import com.zentara.todays.weather.local.weather.radar.base.MvpView;
import com.zentara.todays.weather.local.weather.radar.models.AppSettings;

public interface RadarView extends RadarTypeListener, MvpView {
    void showSettings(AppSettings settings);

    void setAddress(String address);
}
