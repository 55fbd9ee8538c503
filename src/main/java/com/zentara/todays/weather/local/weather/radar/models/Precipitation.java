/*
 * Precipitation units, each carrying a code string equal to its constant name.
 */
package com.zentara.todays.weather.local.weather.radar.models;

import android.content.Context;

import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    public String getValue(){
        return value;
    }

    Precipitation(String value){
        this.value = value;
    }

    /**
     * Builds one display name per constant through WeatherUtils.getDisplayName in values() order,
     * so index 0 is mm and index 1 is in.
     */
    public static List<String> getList(Context context) {
        List<String> strings = new ArrayList<>();

        for (Precipitation precipitation : Precipitation.values()) {
            strings.add(WeatherUtils.getDisplayName(context, precipitation));
        }

        return strings;
    }
}
