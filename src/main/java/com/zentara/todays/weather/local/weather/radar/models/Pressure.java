/*
 * Pressure units, each carrying a code string equal to its constant name.
 */
package com.zentara.todays.weather.local.weather.radar.models;

import android.content.Context;

import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    public String getValue(){
        return value;
    }

    Pressure(String value){
        this.value = value;
    }

    /**
     * Builds display names in declaration order, so the four entries run mmHg, inHg, hPa, mbar for
     * positions 0 to 3.
     */
    public static List<String> getList(Context context) {
        List<String> strings = new ArrayList<>();

        for (Pressure pressure : Pressure.values()) {
            strings.add(WeatherUtils.getDisplayName(context, pressure));
        }

        return strings;
    }
}
