/*
 * Backs a ListView of address search results, showing each Address's formatted text and reporting
 * taps to an ItemClickListener with the row position. getView inflates item_search_location only
 * when no recycled view is given, and stores a holder in the view's tag. The text and the click
 * listener are set again on every call.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.weather.ItemClickListener;

import java.util.ArrayList;

public class SearchLocationAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<Address> addresses;
    private ItemClickListener weatherListener;

    public SearchLocationAdapter(Context context, ArrayList<Address> addresses,
                                 ItemClickListener listener){
        this.context = context;
        this.addresses = addresses;
        this.weatherListener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they are not stable when the list changes.
        return position;
    }

    public class SearchLocationViewHolder {
        TextView addressText;
        LinearLayout itemLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle. The new view gets its holder in the
        // tag, and the code below reads that tag for both new and recycled rows.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_search_location, null);
            SearchLocationViewHolder holder = new SearchLocationViewHolder();
            holder.addressText = convertView.findViewById(R.id.tv_info_location_search);
            holder.itemLayout = convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        }

        final SearchLocationViewHolder holder = (SearchLocationViewHolder)
                convertView.getTag();

        Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());

        // The listener is reset on each call so a recycled row reports its current position, not
        // the one it was first built for.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLocationAdapter.this.weatherListener.onItemClick(v, position, false);
            }
        });

        return convertView;
    }
}
