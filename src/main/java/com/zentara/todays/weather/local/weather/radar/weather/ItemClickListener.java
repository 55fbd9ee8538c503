package com.zentara.todays.weather.local.weather.radar.weather;

import android.view.View;

/**
 * Told when a row of a list (locations, search results, days) is tapped.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position, boolean longClick);
}
