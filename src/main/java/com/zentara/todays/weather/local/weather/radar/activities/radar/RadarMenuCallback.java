package com.zentara.todays.weather.local.weather.radar.activities.radar;

import com.zentara.todays.weather.local.weather.radar.models.radar.RadarType;

/**
 * DropMenuView hands the overlay type picked in its menu to this callback (RadarActivity).
 */
public interface RadarMenuCallback {
    void onRadarTypeSelected(RadarType radarType);
}
