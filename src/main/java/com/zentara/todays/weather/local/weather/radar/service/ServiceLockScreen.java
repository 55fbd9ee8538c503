package com.zentara.todays.weather.local.weather.radar.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

/**
 * Runs while the weather lock screen is switched on. It keeps a CallStateReceiver registered for
 * screen-on (which only a runtime registration receives) and phone-state changes; the receiver
 * shows the LockScreen overlay on screen-on unless a call is ringing or active.
 */
public class ServiceLockScreen extends Service {

    private CallStateReceiver callStateReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callStateReceiver = new CallStateReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(callStateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(callStateReceiver);
        super.onDestroy();
    }
}
