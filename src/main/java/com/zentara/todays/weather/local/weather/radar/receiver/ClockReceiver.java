/*
 * Refreshes the app widgets through WeatherUtils.updateWidgets each time the broadcast it is
 * registered for arrives, logging the delivery first; it keeps no state of its own.
 */
package com.zentara.todays.weather.local.weather.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICKK");
        WeatherUtils.updateWidgets(context);
    }

}
