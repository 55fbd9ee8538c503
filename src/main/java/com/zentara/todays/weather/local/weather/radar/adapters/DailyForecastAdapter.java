/*
 * Fills one RecyclerView row per DataDay with a short weekday name, a weather icon and a
 * precipitation chance, and reports row taps to an ItemClickListener. The holder looks up the
 * row's views once. onBindViewHolder reads the day at the bound position, formats its time in the
 * stored time zone and picks icons through WeatherUtils. The days list is kept by reference, so
 * getItemCount reflects its current size.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.weather.ItemClickListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyViewHolder> {

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout dayRow;
        public TextView dayOfWeekView;
        public ImageView summaryIcon;
        public TextView rainChanceValue;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceLayout;

        public DailyViewHolder(View itemView) {
            super(itemView);
            dayOfWeekView = itemView.findViewById(R.id.tv_day_of_week);
            summaryIcon = itemView.findViewById(R.id.iv_summary);
            dayRow = itemView.findViewById(R.id.rl_day_of_week);
            rainChanceValue = itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = itemView.findViewById(R.id.ivIconRainChance);
            rainChanceLayout = itemView.findViewById(R.id.llRainChance);
        }
    }

    private Context context;
    private ArrayList<DataDay> days;
    private String timeZone;

    private ItemClickListener weatherListener;

    public DailyForecastAdapter(Context context, ArrayList<DataDay> data, String timeZone,
                                ItemClickListener listener) {
        this.context = context;
        days = data;
        this.timeZone = timeZone;
        weatherListener = listener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_daily, parent, false);
        return new DailyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, final int position) {
        DataDay day = days.get(position);

        // The time is multiplied by 1000 into milliseconds before formatting, and "EEE" gives the
        // short day name in the adapter's time zone.
        String dayOfWeek = WeatherUtils.formatDate(day.getTime() * 1000L, timeZone, "EEE");
        holder.dayOfWeekView.setText(dayOfWeek);
        holder.summaryIcon.setImageResource(WeatherUtils.getWeatherIconResource(day.getIcon()));

        try {
            // rain chance
            holder.rainChanceValue.setText(Math.round(day.getPrecipProbability() * 100.0) + "%");
            // Snow is matched case-insensitively; a null type or any other type falls back to the
            // rain icon.
            if(day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }

            holder.rainChanceLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The listener captures the position at bind time and passes false as the third argument.
        // A tap does nothing when no listener was given.
        holder.dayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weatherListener != null) {
                    weatherListener.onItemClick(v, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        return days.size();
    }
}
