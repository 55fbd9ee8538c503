/*
 * WeatherUtils.parseWeather builds this from a forecast reply with Gson, which fills the fields by
 * name. addressFormatted and updatedTime are not part of the reply, so they have setters and
 * callers add them before saving, as DailyNewsDIalogActivity does. Coordinates, timezone and
 * offset are kept as text.
 */
package com.zentara.todays.weather.local.weather.radar.models.weather;

/**
 * A forecast reply: {"latitude":..,"longitude":..,"timezone":..,"offset":..,"currently":{..},"hourly":{"data":[..]},
 * "daily":{"data":[..]}}, plus the app's own address text and save time (epoch ms).
 */
public class WeatherEntity {

    private String latitude;
    private String longitude;
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private String addressFormatted;
    /**
     * Stays 0 until set, the same value DailyNewsDIalogActivity sends when nothing is stored.
     */
    private long updatedTime;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
