package com.zentara.todays.weather.local.weather.radar.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.FamousCity;
import com.zentara.todays.weather.local.weather.radar.models.GeoPlace;

import java.util.ArrayList;
import java.util.List;

/**
 * Famous cities (the "Famous_Cities" asset, a JSON list of FamousCity) for the search screen, and
 * the cache of reverse-geocoded places keyed by their four-decimal coordinates.
 */
public class FamousCityLoader {

    private static List<FamousCity> parse(String json) {
        try {
            List<FamousCity> cities = new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {
            }.getType());
            return cities == null ? new ArrayList<FamousCity>() : cities;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Stores every city of the asset text. */
    public static void saveFamousCities(Context context, String json) {
        ApplicationModules.getInstance().saveFamousCities(context, parse(json));
    }

    /** Stores the asset's cities of the given country, when it has any. */
    public static void loadFamousCities(Context context, String country) {
        List<FamousCity> cities = new ArrayList<>();
        for (FamousCity city : parse(WeatherUtils.readAssetFile(context, "Famous_Cities"))) {
            if (city.country_name.equalsIgnoreCase(country)) {
                cities.add(city);
            }
        }
        if (!cities.isEmpty()) {
            ApplicationModules.getInstance().saveFamousCities(context, cities);
        }
    }

    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        PreferenceHelper.saveObjectSPR(geoPlace, "GEO_PLACE_" + geoPlace.latitude + "," + geoPlace.longitude, context);
    }

    /** The cached place at these coordinates, or null. */
    public static GeoPlace loadGeoPlace(Context context, String latitude, String longitude) {
        return (GeoPlace) PreferenceHelper.getObjectSPR("GEO_PLACE_" + latitude + "," + longitude, GeoPlace.class, context);
    }
}
