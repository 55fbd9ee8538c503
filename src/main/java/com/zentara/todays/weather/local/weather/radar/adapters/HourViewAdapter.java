/*
 * Binds a list of DataHour entries to RecyclerView cells showing an icon, a rounded temperature
 * and a time label. onCreateViewHolder inflates a cell, and HourHolder looks up its views once.
 * onBindViewHolder hands each position to bindHolder, which rewrites every field and reattaches
 * the click and touch listeners, so recycled cells keep neither stale data nor stale positions.
 * Clicks go to a ClickHandler and touches, with their position, to a ForecastListener; either may
 * be null.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.util.DateFormatter;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.weather.ClickHandler;
import com.zentara.todays.weather.local.weather.radar.weather.ForecastListener;

import java.util.ArrayList;

public class HourViewAdapter extends RecyclerView.Adapter {
    protected Context context;

    private ArrayList<DataHour> hours;
    private int timeOffset = 0;
    private boolean is12Hour;
    private boolean useApiUnits;
    private boolean hideTemps = false;
    private ClickHandler clickListener;
    private ForecastListener touchListener;


    /**
     * This form leaves hideTemps false, so the temperature and degree symbol show in every cell.
     */
    public HourViewAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean useApiUnits, boolean is12Hour, ClickHandler listener, ForecastListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.is12Hour = is12Hour;
        this.useApiUnits = useApiUnits;
        this.clickListener = listener;
        this.touchListener = touchListener;
    }

    /**
     * Passing hideTemps as true hides the temperature and degree symbol in every cell.
     */
    public HourViewAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean useApiUnits, boolean is12Hour, ClickHandler listener, ForecastListener touchListener, boolean hideTemps) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.is12Hour = is12Hour;
        this.useApiUnits = useApiUnits;
        this.clickListener = listener;
        this.touchListener = touchListener;
        this.hideTemps = hideTemps;
    }

    @Override
    public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourHolder(v);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HourHolder) holder, position);
    }

    /**
     * The temperature is rounded with Math.round, e.g. 68.5 gives "69"; when useApiUnits is false
     * it first goes through fahrenheitToCelsius.
     */
    public void bindHolder(HourHolder holder, final int position) {
        final DataHour hour = hours.get(position);
        holder.iconView.setImageResource(WeatherUtils.getWeatherIconResource(hour.getIcon()));

        if (useApiUnits) {
            holder.tempText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.tempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
        }

        // Both branches set visibility explicitly because a recycled holder may carry either
        // state.
        if (hideTemps) {
            holder.tempText.setVisibility(View.GONE);
            holder.degreeText.setVisibility(View.GONE);
        } else {
            holder.tempText.setVisibility(View.VISIBLE);
            holder.degreeText.setVisibility(View.VISIBLE);
        }

        // The time is multiplied by 1000 before formatting. The 24-hour form uses "HH:mm"; the
        // 12-hour form uses "hh:mm a" with every dot removed, so a marker written "p.m." becomes
        // "pm" while "PM" stays unchanged.
        if (!is12Hour) {
            holder.hourText.setText(DateFormatter.formatTime(hour.getTime() * 1000, timeOffset, "HH:mm"));
        } else {
            holder.hourText.setText(DateFormatter.formatTime(hour.getTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", ""));

        }
        // The click handler always receives false as its second argument.
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onViewClicked(v, false);
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the click listener above still gets the
        // tap; the position reported is the one captured when this cell was bound.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (touchListener != null) {
                    touchListener.onItemTouch(view, position);
                }
                return false;
            }
        });
    }


    /**
     * Looks up each child view once per created cell; bindHolder then only writes to the cached
     * references.
     */
    public class HourHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public TextView tempText;
        public ImageView iconView;
        private LinearLayout hourLayout;
        private TextView degreeText;

        public HourHolder(View view) {
            super(view);
            hourText = (TextView) view.findViewById(R.id.tvHourItem);
            tempText = (TextView) view.findViewById(R.id.tvTemperature);
            iconView = (ImageView) view.findViewById(R.id.ivIconHourly);
            hourLayout = (LinearLayout) view.findViewById(R.id.ll_hour);
            degreeText = (TextView) view.findViewById(R.id.degree_symbol);
        }
    }

}
