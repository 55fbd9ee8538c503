/*
 * Wind speed units, each carrying a code string equal to its constant name.
 */
package com.zentara.todays.weather.local.weather.radar.models;

import android.content.Context;

import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");

    protected String value;

    public String getValue(){
        return value;
    }

    WindSpeed(String value){
        this.value = value;
    }

    /**
     * Builds one display name per unit in declaration order, so the five entries run Mph, Kmh, Ms,
     * Knot, Fts for indexes 0 to 4.
     */
    public static List<String> getList(Context context) {
        List<String> strings = new ArrayList<>();

        for (WindSpeed wind : WindSpeed.values()) {
            strings.add(WeatherUtils.getDisplayName(context, wind));
        }

        return strings;
    }
}
