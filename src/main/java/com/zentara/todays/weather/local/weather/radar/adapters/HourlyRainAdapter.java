/*
 * Binds DataHour entries to RecyclerView cells that hold an icon, a time label and a
 * precipitation-probability block. On every bind, bindHolder fills the probability and picks a
 * snow or rain icon, hiding the whole block if that step throws. It then resizes the time label to
 * fit the chosen clock format and reattaches listeners. Those listeners report clicks to a
 * ClickHandler and touches, with the cell's position, to a ForecastListener.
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
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * RecyclerView adapter for hourly rows that show a rain or snow chance. is12Hour switches to a
 * wider label with 12-hour time.
 */
public class HourlyRainAdapter extends RecyclerView.Adapter {
    protected Context context;
    private ArrayList<DataHour> items;
    private int timeOffset = 0;
    public int selectedIndex = 0;
    private boolean isFahrenheit;
    private boolean is12Hour;
    private ClickHandler clickListener;
    private ForecastListener touchListener;


    /**
     * The list is kept by reference, so getItemCount and bindHolder read the caller's current
     * contents.
     */
    public HourlyRainAdapter(Context context, ArrayList<DataHour> items, int timeOffset, boolean isFahrenheit, boolean is12Hour, ClickHandler listener, ForecastListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.items = items;
        this.is12Hour = is12Hour;
        this.isFahrenheit = isFahrenheit;
        this.clickListener = listener;
        this.touchListener = touchListener;
    }


    @Override
    public HourlyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);
        return new HourlyHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HourlyHolder) holder, position);
    }

    public void bindHolder(HourlyHolder holder, final int position) {
        // The icon resource is picked from the hour's icon key before the probability block is
        // filled.
        final DataHour hour = items.get(position);

        holder.iconView.setImageResource(WeatherUtils.getWeatherIconResource(hour.getIcon()));
        // The probability is a fraction shown as a rounded percent, e.g. 0.35 gives "35%". A type
        // equal to "snow" in any letter case gets the snow icon, and any other type, including
        // null, gets the rain icon. If any step throws, the block is hidden instead, and both
        // paths set visibility because the holder may be recycled.
        try {
            holder.rainText.setText(Math.round(hour.getPrecipProbability() * 100) + "%");

            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainLayout.setVisibility(View.GONE);
        }

        // The label width is set on every bind: 50 dp for the short "HH:mm" text and 70 dp for the
        // longer 12-hour text, converted to pixels by UtilsLib.convertDPtoPixel. The cast requires
        // the label's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.hourText.getLayoutParams();
        if (!is12Hour) {

            params.width = UtilsLib.convertDPtoPixel(context, 50);
            holder.hourText.setText(DateFormatter.formatTime(hour.getTime() * 1000, timeOffset, "HH:mm"));
        } else {
            params.width = UtilsLib.convertDPtoPixel(context, 70);
            // The 12-hour text is lowercased and stripped of dots, e.g. "03:00 P.M." becomes
            // "03:00 pm".
            holder.hourText.setText(DateFormatter.formatTime(hour.getTime() * 1000, timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        // Setting the params again applies the changed width to the label.
        holder.hourText.setLayoutParams(params);

        // The click handler always receives false as its second argument.
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onViewClicked(v, false);
                }
            }
        });
        // Returning false leaves the touch unconsumed so the click listener still fires; the
        // position is the one captured when this cell was bound.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchListener.onItemTouch(view, position);
                return false;
            }
        });
    }


    /**
     * Finds each child view once per created cell; bindHolder writes only through these cached
     * fields.
     */
    public class HourlyHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public ImageView iconView;
        public TextView rainText;
        public LinearLayout rainLayout;
        public ImageView rainIcon;
        private LinearLayout hourLayout;


        public HourlyHolder(View view) {
            super(view);
            hourText = (TextView) view.findViewById(R.id.tvHourItem);
            iconView = (ImageView) view.findViewById(R.id.ivIconHourly);
            rainText = (TextView) view.findViewById(R.id.tvRainChanceValue);
            rainIcon = (ImageView) view.findViewById(R.id.ivIconRainChance);
            hourLayout = (LinearLayout) view.findViewById(R.id.ll_hour);
            rainLayout = (LinearLayout) view.findViewById(R.id.llRainChance);
        }
    }

}
