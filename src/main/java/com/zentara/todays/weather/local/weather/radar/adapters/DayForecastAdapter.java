/*
 * Binds daily forecast rows with a day label, an icon and min/max temperatures, and routes taps on
 * the row and on the label to two separate listeners. The holder caches the views.
 * onBindViewHolder reads the DataDay at the position, builds the label through
 * WeatherUtils.getDayDescription, and pads single-digit values with a leading zero. When
 * isFahrenheit is false, temperatures are passed through fahrenheitToCelsius. That choice is fixed
 * at construction.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.weather.ClickHandler;
import com.zentara.todays.weather.local.weather.radar.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * One row per day with label, icon and min/max temperatures, shown raw or converted depending on
 * isFahrenheit.
 */
public class DayForecastAdapter extends RecyclerView.Adapter<DayForecastAdapter.DayViewHolder> {

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayLabel;
        public TextView minTempView;
        public TextView maxTempView;
        public ImageView iconView;
        public RelativeLayout dayLayout;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayLabel = itemView.findViewById(R.id.tvDayItem);
            minTempView = itemView.findViewById(R.id.tvMinTemperature);
            maxTempView = itemView.findViewById(R.id.tvMaxTemperature);
            iconView = itemView.findViewById(R.id.ivIconDay);
            dayLayout = itemView.findViewById(R.id.rl_day);
        }
    }

    protected Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private boolean isFahrenheit;
    /**
     * dayListener receives taps on the whole row, and itemListener receives taps on the day label
     * only; either one may be null.
     */
    private ClickHandler dayListener;
    private ItemClickListener itemListener;

    public DayForecastAdapter(Context context, ArrayList<DataDay> data, String timeZone, boolean isFahrenheit,
                              ClickHandler listener, ItemClickListener itemListener) {
        this.context = context;
        days = data;
        this.timeZone = timeZone;
        this.isFahrenheit = isFahrenheit;
        dayListener = listener;
        this.itemListener = itemListener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);
        String label = WeatherUtils.getDayDescription(day.getTime(), timeZone, context);
        // The label is underlined only when itemListener is set. From Android N the mode-taking
        // fromHtml is used, because the one-argument form is deprecated there.
        if (itemListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.dayLabel.setText(Html.fromHtml("<u>" + label + "</u>", Html.FROM_HTML_MODE_LEGACY));
        } else if (itemListener != null) {
            holder.dayLabel.setText(Html.fromHtml("<u>" + label + "</u>"));
        } else {
            holder.dayLabel.setText(label);
        }

        holder.iconView.setImageResource(WeatherUtils.getWeatherIconResource(day.getIcon()));

        // The raw values are shown when isFahrenheit is set, the converted ones otherwise.
        long max = Math.round(day.getTemperatureMax());
        long min = Math.round(day.getTemperatureMin());
        // The converted values are computed whether or not they are shown, so the padding checks
        // below can use either set.
        long maxC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long minC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));

        if(isFahrenheit) {
            // Values from 0 to 9 get a leading zero: 7 shows as "07", 12 shows as "12", and -3
            // shows as "-3" because negatives are never padded.
            if(min < 10 && min >= 0){
                holder.minTempView.setText("0" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTempView.setText("" + Math.round(day.getTemperatureMin()));
            }

            if(max < 10 && max >= 0){
                holder.maxTempView.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTempView.setText("" + Math.round(day.getTemperatureMax()));
            }
        } else {
            // The converted values get the same padding, so a converted 7.4 rounds to 7 and shows
            // as "07".
            if(maxC < 10 && maxC >= 0) {
                holder.maxTempView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            } else {
                holder.maxTempView.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }

            if(minC < 10 && minC >= 0) {
                holder.minTempView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            } else {
                holder.minTempView.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }

        // A row tap sends dayListener only the view and false, with no position.
        holder.dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dayListener != null) {
                    dayListener.onViewClicked(v, false);
                }
            }
        });

        // The label listener is attached even when itemListener is null, and the tap then does
        // nothing. It reports the position captured at bind time.
        holder.dayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemListener != null){
                    itemListener.onItemClick(v, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        return days.size();
    }
}
