package com.zentara.todays.weather.local.weather.radar.fragments;

import android.os.Bundle;

import com.zentara.todays.weather.local.weather.radar.adapters.DetailedHourAdapter;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;

import java.util.ArrayList;

/**
 * Daily detail screen opened from the home page: one detailed card per day of KEY_DAY, at the
 * location's offset KEY_OFFSET (ms), in the user's units; the rest as the hourly detail screen.
 */
public class DailyDetailFragment extends HourlyDetailFragment {

    @SuppressWarnings("unchecked")
    @Override
    protected void showList() {
        Bundle args = getArguments();
        listView.setAdapter(new DetailedHourAdapter(getActivity(), (ArrayList<DataDay>) args.getSerializable("KEY_DAY"),
                args.getString("KEY_TIMEZONE"), args.getInt("KEY_OFFSET"), isFahrenheit(), false, false));
    }
}
