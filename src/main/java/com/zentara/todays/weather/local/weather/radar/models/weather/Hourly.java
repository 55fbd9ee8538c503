/*
 * Wraps the hourly block's entry list, whose DataHour entries carry the same fields as Currently.
 */
package com.zentara.todays.weather.local.weather.radar.models.weather;

import java.util.ArrayList;

/**
 * The forecast's "hourly" block.
 */
public class Hourly {

    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
