package com.zentara.todays.weather.local.weather.radar.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores repeated clicks within a second of the last one.
 */
public abstract class SimpleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
