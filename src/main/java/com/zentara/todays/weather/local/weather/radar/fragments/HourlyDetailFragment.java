package com.zentara.todays.weather.local.weather.radar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.adapters.HourlyDetailsAdapter;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;

import java.util.ArrayList;

/**
 * Hourly detail screen opened from the home page: one detailed card per hour of KEY_HOURLY, at the
 * location's offset KEY_OFFSET (ms), in the user's units.
 */
public class HourlyDetailFragment extends BaseWeatherFragment {

    protected ListView listView;
    private LinearLayout bannerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_list, container, false);
        ((TextView) rootView.findViewById(R.id.tv_detail_address)).setText(getArguments().getString("KEY_ADDRESS_NAME"));
        listView = rootView.findViewById(R.id.lv_detail);
        bannerLayout = rootView.findViewById(R.id.ll_detail_banner);
        showList();
        onBannerLoaded();
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected void showList() {
        Bundle args = getArguments();
        listView.setAdapter(new HourlyDetailsAdapter(getActivity(), (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY"),
                args.getString("KEY_TIMEZONE"), args.getInt("KEY_OFFSET"), isFahrenheit(), isKmDistance(), isTimeFormat12h()));
    }

    /**
     * Puts the bottom banner under the list once MainActivity has loaded it.
     */
    public void onBannerLoaded() {
        AdManager.showBanner(bannerLayout, AdHolder.bottomBanner);
    }

    // Temperature, distance and time-format changes re-render the list.
    @Override
    public void onTemperatureUnitChanged() {
        showList();
    }

    @Override
    public void onDistanceUnitChanged() {
        showList();
    }

    @Override
    public void onTimeFormatChanged() {
        showList();
    }
}
