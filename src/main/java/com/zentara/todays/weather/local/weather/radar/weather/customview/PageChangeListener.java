package com.zentara.todays.weather.local.weather.radar.weather.customview;

import android.support.v4.view.ViewPager;

import com.zentara.todays.weather.local.weather.radar.adapters.ForecastPagerAdapter;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;

import java.util.ArrayList;

/**
 * The home pager's listener. A selected page is refreshed (title and weather of its address). With
 * more than one address the pager wraps around: once a swipe settles on the copy at page 0 it jumps
 * to the last real page, and from the copy at count+1 to page 1.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private final ForecastPagerAdapter adapter;
    private final ArrayList<Address> addresses;

    public PageChangeListener(ViewPager viewPager, ForecastPagerAdapter adapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        adapter.refreshFragmentAt(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int count = addresses.size();
        if (state != ViewPager.SCROLL_STATE_IDLE || count < 2) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            viewPager.setCurrentItem(count, false);
        } else if (position == count + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
