package com.zentara.todays.weather.local.weather.radar.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentara.todays.weather.local.weather.radar.models.FamousCity;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.location.Geometry;
import com.zentara.todays.weather.local.weather.radar.models.location.Location;
import com.zentara.todays.weather.local.weather.radar.models.search.SearchAddress;
import com.zentara.todays.weather.local.weather.radar.models.search.SearchAddressEntity;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The address list as the screens show it, and the stores kept in their own SharedPreferences files
 * as Gson JSON: weather by "lat,lng", hourly weather by the requested time (unix seconds), searched
 * addresses by their search key, and the famous cities as one list.
 */
public class ApplicationModules {

    /**
     * Passed to PreferenceHelper.saveKeyWeatherDataCurAllChange when the current location changed.
     */
    public static final int IS_NEED_UPDATE_CURRENT = 3;

    private static final String STORE_WEATHER = "com.zentara.todays.weather.local.weather.radar.WEATHER_DATA";
    private static final String STORE_HOURLY = "com.zentara.todays.weather.local.weather.radar.HOURLY_WEATHER_DATA";
    private static final String STORE_SEARCH = "com.zentara.todays.weather.local.weather.radar.SEARCH_ADDRESS";
    private static final String STORE_FAMOUS = "com.zentara.todays.weather.local.weather.radar.FAMOUS_CITIES";
    private static final String KEY_FAMOUS_CITIES = "KEY_FAMOUS_CITIES";

    private static ApplicationModules instance;
    private final Gson gson = new Gson();

    public interface SearchLocalListener {
        void onSuccess(String query, List<Address> list);
    }

    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    private static SharedPreferences store(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The stored current-location address (KEY_OBJECT_ADDRESS) marked as current, or null.
     */
    public static Address getCurrentAddress(Context context) {
        Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), context);
        if (address != null) {
            address.isCurrentAddress = true;
        }
        return address;
    }

    /**
     * The current address first when auto-detect is on and one is stored, then the saved addresses.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> list = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            if (current != null) {
                list.add(current);
            }
        }
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            list.addAll(saved);
        }
        return list;
    }

    /**
     * The weather key of an address: "lat,lng".
     */
    public static String getAddressId(Address address) {
        return address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
    }

    public WeatherEntity getWeatherData(Context context, String key) {
        return read(store(context, STORE_WEATHER), key);
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        store(context, STORE_WEATHER).edit().putString(key, gson.toJson(weatherEntity)).apply();
    }

    public WeatherEntity getHourlyWeatherData(Context context, long time) {
        return read(store(context, STORE_HOURLY), String.valueOf(time));
    }

    public void saveHourlyWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        store(context, STORE_HOURLY).edit().putString(key, gson.toJson(weatherEntity)).apply();
    }

    /**
     * Drops the hourly entries for times more than a day in the past.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        SharedPreferences hourly = store(context, STORE_HOURLY);
        SharedPreferences.Editor editor = hourly.edit();
        long oldest = System.currentTimeMillis() / 1000 - 24 * 60 * 60;
        for (String key : hourly.getAll().keySet()) {
            if (Long.parseLong(key) < oldest) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    private WeatherEntity read(SharedPreferences prefs, String key) {
        String json = prefs.getString(key, null);
        return json == null ? null : gson.fromJson(json, WeatherEntity.class);
    }

    public void saveAddressSearched(Context context, SearchAddress searchAddress) {
        store(context, STORE_SEARCH).edit().putString(searchAddress.key, gson.toJson(searchAddress)).apply();
    }

    public List<FamousCity> getFamousCities(Context context) {
        String json = store(context, STORE_FAMOUS).getString(KEY_FAMOUS_CITIES, null);
        return json == null ? null : gson.fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
    }

    public void saveFamousCities(Context context, List<FamousCity> cities) {
        store(context, STORE_FAMOUS).edit().putString(KEY_FAMOUS_CITIES, gson.toJson(cities)).apply();
    }

    /**
     * Looks the query up in the store and calls back on the caller's thread with the query as
     * given: every address saved for the query's search key, then the other saved addresses and
     * the famous cities whose name contains the query (ignoring case), each name once.
     */
    public void searchLocal(Context context, String query, SearchLocalListener listener) {
        String key = WeatherUtils.getSearchKey(query);
        String text = query.trim().toLowerCase();
        List<Address> result = new ArrayList<>();
        List<String> names = new ArrayList<>();
        SharedPreferences searched = store(context, STORE_SEARCH);
        List<String> keys = new ArrayList<>(searched.getAll().keySet());
        if (keys.remove(key)) {
            keys.add(0, key);
        }
        for (String storedKey : keys) {
            SearchAddress searchAddress = gson.fromJson(searched.getString(storedKey, null), SearchAddress.class);
            for (SearchAddressEntity item : searchAddress.results) {
                if (storedKey.equals(key) || item.address_name.toLowerCase().contains(text)) {
                    add(result, names, item.address_name, item.latitude, item.longitude);
                }
            }
        }
        List<FamousCity> cities = getFamousCities(context);
        if (cities != null) {
            for (FamousCity city : cities) {
                if (city.search_name.toLowerCase().contains(text) || city.address_name.toLowerCase().contains(text)) {
                    add(result, names, city.address_name, city.latitude, city.longitude);
                }
            }
        }
        listener.onSuccess(query, result);
    }

    private void add(List<Address> result, List<String> names, String name, double lat, double lng) {
        if (names.contains(name.toLowerCase())) {
            return;
        }
        names.add(name.toLowerCase());
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        result.add(address);
    }
}
