/*
 * Feeds a list of radar types into a RecyclerView as a single kind of row, drawing the row whose
 * type matches the selected type (ignoring case) with the active icon, background and black text,
 * and every other row with the inactive ones. The overridden create and bind methods delegate to
 * inflateViewHolder and bindViewHolder. Tapping a row only reports its RadarType to the
 * DropMenuListener. The highlight moves only when the owner calls setSelectedType, which redraws
 * every row.
 */
package com.zentara.todays.weather.local.weather.radar.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.activities.radar.menu.DropMenuListener;
import com.zentara.todays.weather.local.weather.radar.models.radar.RadarType;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {

    private List<RadarType> radarTypes;
    private Context context;
    private DropMenuListener listener;
    /**
     * Type key of the highlighted row; it may match no item, in which case no row is highlighted.
     */
    private String selectedType;

    public MenuAdapter(Context context, List<RadarType> radarTypes, DropMenuListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because inflateViewHolder is the only source of holders, and it always
        // returns an ItemViewHolder.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row shares one layout, so the view type is always 0.
        return 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        ViewGroup container;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            icon = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            container = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }

    /**
     * A new selection can change two rows, the old one and the new one, so the whole list is
     * rebound rather than a single item.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    /**
     * Inflates the layout for a radar type item.
     */
    public ItemViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_drop, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Binds a radar type to its item view holder.
     */
    public void bindViewHolder(final ItemViewHolder holder, final int position) {
        final RadarType radarType = radarTypes.get(position);
        holder.title.setText(radarType.title);
        // Example: a selected type of "radar" highlights an item whose type is "Radar"; a null
        // selection matches nothing.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.icon.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.icon.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Holders are recycled, so the listener is replaced on each bind to report the item now at
        // this position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }
}
