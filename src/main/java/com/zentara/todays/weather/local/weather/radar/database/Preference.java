/*
 * Keeps the saved addresses as one JSON list. Each change reads the whole list, edits it in memory
 * and writes it all back, so the stored order is the add order with removals closed up.
 */
package com.zentara.todays.weather.local.weather.radar.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;

import java.util.ArrayList;

/**
 * The saved addresses, in the order they were added, as one JSON list in PreferenceHelper.
 */
public class Preference {

    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /**
     * Null until an address has been saved.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        return (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
    }

    private static void saveAddressList(Context context, ArrayList<Address> list) {
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
    }

    public static void addDataBase(Context context, Address address) {
        ArrayList<Address> list = getAddressList(context);
        // The first add creates the list, since nothing is stored yet.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(address);
        saveAddressList(context, list);
    }

    public static void removeDataBase(Context context, int index) {
        ArrayList<Address> list = getAddressList(context);
        if (list != null) {
            // index counts within this saved list only, not the shown list, which may have the
            // current address in front. An index past the end throws.
            list.remove(index);
            saveAddressList(context, list);
        }
    }

    /**
     * Removes every saved address whose formatted text equals formattedAddress.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> list = getAddressList(context);
        if (list != null) {
            // Walking backwards keeps the unvisited indexes valid as matches are removed.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (formattedAddress.equals(list.get(i).getFormatted_address())) {
                    list.remove(i);
                }
            }
            // The list is written back even when nothing matched.
            saveAddressList(context, list);
        }
    }
}
