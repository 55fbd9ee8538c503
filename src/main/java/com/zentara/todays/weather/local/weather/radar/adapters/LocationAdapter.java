/*
 * Lists saved addresses in a RecyclerView in one of two modes. In normal mode each row shows a
 * delete icon, and a tap is passed to the ItemClickListener. In selection mode the icon is hidden,
 * and a tap toggles the row's formatted address in selectedAddresses. confirmDelete asks with a
 * dialog, then removes either one row or every selected address from Preference storage and calls
 * LocationChangeListener.onLocationsChanged. Selection is keyed by the address string, so rows
 * with equal text are selected together.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.weather.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private boolean selectionMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    private List<String> selectedAddresses = new ArrayList<>();
    private Context context;
    private ItemClickListener weatherListener;

    /**
     * Called after each confirmed deletion, in either mode.
     */
    private LocationChangeListener changeListener;

    public interface LocationChangeListener {
        void onLocationsChanged();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private ImageView deleteIcon;
        private TextView addressText;

        public LocationViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tvInfoLocation);
            deleteIcon = itemView.findViewById(R.id.ivDelete);
            rootLayout = itemView.findViewById(R.id.ll_my_location);
        }
    }

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean selectionMode,
                           ItemClickListener listener, LocationChangeListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.weatherListener = listener;
        this.changeListener = changeListener;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect which rows the adapter
     * highlights.
     */
    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the list by reference, so later toggles and clears act on the caller's list.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode in either direction drops any selection and rebinds all rows so the icons and
     * highlights match the new mode.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean hasNoSelection() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationAdapter.LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationAdapter.LocationViewHolder holder, final int position) {
        // default state
        holder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        if (selectionMode) {
            holder.deleteIcon.setVisibility(View.GONE);

            // The transparent reset above is needed because holders are recycled. Without it, a
            // row bound after a highlighted one would keep the blue background.
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.rootLayout.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());
        // The position is captured at bind time. deleteAt's range notification rebinds the later
        // rows so their captured positions stay correct after a removal.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(position);
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    weatherListener.onItemClick(v, position, false);
                }
            }
        });
    }

    /**
     * A second tap on the same address removes it, and every toggle rebinds all rows to update the
     * highlight.
     */
    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        notifyDataSetChanged();
    }

    /**
     * The position is used only in normal mode. In selection mode a confirmed delete removes every
     * selected address, whichever row's icon opened the dialog.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (selectionMode) {
                    deleteSelected();
                } else {
                    deleteAt(position);
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();
    }

    /**
     * Removes each selected address from Preference storage by its text, then empties the
     * selection. This method does not change the adapter's own addresses list or rows; it only
     * notifies changeListener.
     */
    private void deleteSelected() {
        String address;
        for (int i = 0; i < selectedAddresses.size(); i++) {
            address = selectedAddresses.get(i);
            Preference.removeAddressInDB(context, address);
        }

        // clear list
        selectedAddresses.clear();

        changeListener.onLocationsChanged();
    }

    /**
     * The in-memory list and Preference storage are both updated by the same index, so this relies
     * on them holding addresses in the same order. notifyItemRangeChanged rebinds the rows after
     * the removed one so their click listeners capture the shifted positions.
     */
    private void deleteAt(int position) {
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());

        changeListener.onLocationsChanged();
    }

    @Override
    public int getItemCount(){
        return addresses.size();
    }
}
