/*
 * Decides on each received broadcast whether the lock-screen service should run. When phone-state
 * permission is granted, it first reads the current call state into two flags. For screen-on or
 * boot-completed actions with overlay drawing allowed, it restarts the LockScreen service, unless
 * a call is ringing or active or the KEY_LOCK_SCREEN preference is off. Every other case stops the
 * lock screen through WeatherUtils.
 */
package com.zentara.todays.weather.local.weather.radar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.util.PermissionHelper;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class CallStateReceiver extends BroadcastReceiver
{
    /**
     * Updated only when permission allows reading the call state; otherwise both flags keep their
     * previous values and those still decide the branch below.
     */
    public volatile boolean isRinging = false;
    public volatile boolean isOffHook = false;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        //check permission
        if(PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
            //check call state
            TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int lstate = TelephonyMgr.getCallState();
            // Ringing only sets isRinging and leaves isOffHook as it was. Off-hook clears
            // isRinging, and idle clears both flags. Any other state leaves the flags unchanged.
            switch (lstate) {
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    // telephone is ringing
                    isRinging = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:   // from idle/ring to off-hook
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    // we answered the call (if there was a ring) or dialed (if it was idle)
                    isOffHook = true;
                    isRinging = false;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // back to idle state after on/off-hook, or someone hung up while phone was ringing
                    DebugLog.loge("CALL_STATE_IDLE");
                    isRinging = false;
                    isOffHook = false;
                    break;
            }
        }

        if (WeatherUtils.canDrawOverlays(context) && (action.equals("android.intent.action.SCREEN_ON")
                    || action.equals("android.intent.action.BOOT_COMPLETED"))) {

            // Even with the lock screen enabled, a ringing or active call keeps it away.
            if (isOffHook || isRinging || !preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                WeatherUtils.stopLockScreen(context);
            }
            else {
                try {
                    Intent lockScreenIntent = new Intent(context, LockScreen.class);
                    // Stopping the running instance first means the start below always begins from
                    // a stopped service, not one already running.
                    context.stopService(lockScreenIntent);
                    lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startService(lockScreenIntent);

                } catch (Exception e) {
                    // A failure to stop or start the service is only logged; the lock screen is
                    // then left as it was.
                    DebugLog.loge(e);
                }
            }
        }
        else {
            // Reached for any other action, or whenever overlays cannot be drawn, so the lock
            // screen is stopped in all those cases.
            WeatherUtils.stopLockScreen(context);
        }
    }
}
