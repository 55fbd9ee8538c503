/*
 * Callback through which the chosen radar overlay type is reported back.
 */
package com.zentara.todays.weather.local.weather.radar.activities.radar;

import com.zentara.todays.weather.local.weather.radar.models.radar.RadarType;

public interface RadarTypeListener extends RadarMenuCallback {
    void onRadarTypeSelected(RadarType radarType);
}
