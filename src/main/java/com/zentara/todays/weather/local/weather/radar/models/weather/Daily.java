/*
 * Wraps the daily block's entry list; each DataDay adds the day's extremes and its sun times.
 */
package com.zentara.todays.weather.local.weather.radar.models.weather;

import java.util.ArrayList;

/**
 * The forecast's "daily" block.
 */
public class Daily {

    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
