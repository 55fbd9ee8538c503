/*
 * Serializable set of boolean options and three integer unit selections; every flag starts false
 * except isDistanceKm, and pressureUnit starts at 1 while the other two start at 0.
 */
package com.zentara.todays.weather.local.weather.radar.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;
    public int precipitationUnit = 0;
    public int windSpeedUnit = 0;
    public int pressureUnit = 1;
}
