/*
 * Fixed list of fifteen country names, held as an implicitly public static final interface
 * constant; two-word names use an underscore.
 */
package com.zentara.todays.weather.local.weather.radar.util;

public interface Countries {
    String[] countries = new String[]{
            "Brazil",
            "China",
            "France",
            "Germany",
            "Indonesia",
            "Korea_South",
            "Malaysia",
            "Mexico",
            "Portugal",
            "Russia",
            "Spain",
            "Sweden",
            "Thailand",
            "Turkey",
            "Vietnam"
    };

}
