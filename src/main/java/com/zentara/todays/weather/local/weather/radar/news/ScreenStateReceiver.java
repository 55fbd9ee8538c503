/*
 * Broadcast receiver that decides whether to open the daily weather news popup. It reads the power
 * state, then returns unless BaseApplication.isEnabled() is false, news is enabled and the popup
 * has not been shown today. When all three hold, showNewsDialog starts DailyNewsDIalogActivity if
 * overlay permission is granted, and turns the news feature off otherwise.
 */
package com.zentara.todays.weather.local.weather.radar.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.zentara.todays.weather.local.weather.radar.network.BaseApplication;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String strCheck = intent.getExtras().getString("seAlarmClock");
        DebugLog.loge("action: " + action);
        DebugLog.loge("strCheck: " + strCheck);
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;

        // isInteractive exists from API 20 (KITKAT_WATCH); older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }

        // The dialog opens only when isEnabled() is false, the news feature is on and today's
        // popup has not been shown yet.
        if (!BaseApplication.isEnabled()) {
            if (!WeatherNewsSettings.isNewsEnabled(context) || WeatherNewsSettings.isNewsShownToday(context)) {
                return;
            }
        } else {
            return;
        }

        showNewsDialog(context);
    }

    /**
     * Without overlay permission the feature is switched off, and setNewsEnabled(false) also
     * cancels the news alarm. NEW_TASK is required because a receiver's context is not an
     * activity.
     */
    public void showNewsDialog(Context context)
    {
        if(RuntimePermissions.checkOverlayPermission(context))
        {
            Intent intent = new Intent(context, DailyNewsDIalogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }else{
            WeatherNewsSettings.setNewsEnabled(context,false);
        }
    }
}
