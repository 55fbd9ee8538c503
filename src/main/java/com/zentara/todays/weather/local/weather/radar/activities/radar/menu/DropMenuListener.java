/*
 * Callback a menu row fires with the RadarType the user tapped.
 */
package com.zentara.todays.weather.local.weather.radar.activities.radar.menu;

import com.zentara.todays.weather.local.weather.radar.models.radar.RadarType;

public interface DropMenuListener {

    void onRadarTypeSelected(RadarType type);
}
