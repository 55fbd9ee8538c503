/*
 * Saves and reads one integer position through PreferenceHelper, and both methods use the same
 * "POSITION" key.
 */
package com.zentara.todays.weather.local.weather.radar.models;

import android.content.Context;

import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;

public class LocationPreferenceHelper {

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    public int getLocationPosition(Context context) {
        // 0 is passed as the default value.
        return PreferenceHelper.getIntSPR("POSITION", context, 0);

    }
}
