package com.zentara.todays.weather.local.weather.radar.weather;

/**
 * Keeps the home lock icon and the drawer's lock toggle in step.
 */
public interface LockIconListener {

    void updateLockIcon(boolean lockOn, String from);
}
