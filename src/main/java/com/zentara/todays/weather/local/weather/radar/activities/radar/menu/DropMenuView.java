/*
 * Builds the radar-type drop menu: it inflates its layout, loads the available radar types and the
 * stored selection, and shows them in a two-column grid through MenuAdapter. The view is also the
 * adapter's listener, so a tap comes back here, is saved and redrawn, and is then passed on to the
 * RadarMenuCallback.
 */
package com.zentara.todays.weather.local.weather.radar.activities.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.activities.radar.RadarMenuCallback;
import com.zentara.todays.weather.local.weather.radar.activities.radar.adapter.MenuAdapter;
import com.zentara.todays.weather.local.weather.radar.base.BaseLayout;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.radar.RadarType;
import com.zentara.todays.weather.local.weather.radar.util.radar.RadarTypeHelper;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class DropMenuView extends BaseLayout implements DropMenuListener {

    private MenuAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private RadarMenuCallback listener;
    private Context context;
    private List<RadarType> radarTypes = new ArrayList<>();
    private String selectedType = "";

    /**
     * super runs first and may call onBaseLayoutAttached on the activity before listener and
     * context are set here.
     */
    public DropMenuView(Context context, RadarMenuCallback listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        init();
    }

    /**
     * The selection must be loaded before setupRecyclerView, because the adapter takes its
     * starting selectedType when it is constructed.
     */
    public void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        loadRadarTypes();
        setupRecyclerView();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeHelper.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // Fall back to the first radar type when none is stored
        if (selectedType.isEmpty()) {
            // Needs at least one radar type; the chosen default is also saved, so later reads
            // return it.
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void setupRecyclerView() {
        // The adapter keeps this same radarTypes list instance.
        adapter = new MenuAdapter(context, radarTypes, this, selectedType);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // When offline, the tap is refused with a toast, so neither the stored selection nor the
        // highlighted one changes.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = type.type;
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        listener.onRadarTypeSelected(type);
    }
}
