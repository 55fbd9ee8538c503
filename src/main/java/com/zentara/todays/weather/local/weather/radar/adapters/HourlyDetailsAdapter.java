/*
 * Adapter for a ListView that turns each DataHour into a row of the item_list_details_wethear
 * layout, reusing rows through a view holder kept in the view's tag. Temperature and clock format
 * are fixed by constructor flags, while wind, precipitation and pressure units are read from
 * PreferenceHelper each time a row is bound. Source values are shown as they are or passed through
 * WeatherUtils converters from Fahrenheit, mph, inches and hPa. Times are DataHour seconds turned
 * into milliseconds and formatted with the stored time offset.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.fragments.HomeFragment;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.util.DateFormatter;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HourlyDetailsAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The rows to show; getCount, getItem and getView all index into this list by position.
     */
    private ArrayList<DataHour> hourlyData;
    /**
     * Offset handed to DateFormatter for both the time and the date text of each row.
     */
    private int timeOffset = 0;
    private String timeZone = "";

    /**
     * useFahrenheit picks raw values over Celsius conversion, and use12HourClock picks the "hh:mm
     * a" pattern over "HH:mm".
     */
    private boolean useFahrenheit, showExtras, use12HourClock;

    public HourlyDetailsAdapter(Activity activity, ArrayList<DataHour> hourData, String mTimeZone, int mTimeOffset,
                                boolean useF, boolean showEx, boolean use12hr) {
        this.activity = activity;
        this.hourlyData = hourData;
        timeZone = mTimeZone;
        timeOffset = mTimeOffset;
        useFahrenheit = useF;
        showExtras = showEx;
        use12HourClock = use12hr;
    }


    @Override
    public int getCount() {
        return hourlyData.size();
    }

    @Override
    public Object getItem(int position) {
        return hourlyData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById calls.
     */
    public class HourViewHolder {
        TextView timeView;
        TextView dateView;
        TextView humidityView;
        TextView precipitationView;
        TextView precipProbabilityView;
        TextView windSpeedView;
        TextView windChillView;
        TextView dewPointView;
        TextView cloudCoverView;
        TextView pressureView;
        TextView uvIndexView;
        TextView windDirectionView;
        TextView temperatureView;
        TextView minTemperatureView;
        TextView maxTemperatureView;
        TextView typeTextView;
        TextView dayView;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        ImageView iconView;
        View blurView;

    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every position reports type 0, so all rows share one pool of recycled views.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        HourViewHolder holder;
        // A new row is inflated and its views looked up once, then the holder is stored as the
        // tag; recycled rows just read the holder back.
        if (view == null) {
            holder = new HourViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list_details_wethear, null);
            holder.timeView = view.findViewById(R.id.tvTimeHour);
            holder.dateView = view.findViewById(R.id.tvDateHourly);
            holder.humidityView = view.findViewById(R.id.tvHumidity);
            holder.precipitationView = view.findViewById(R.id.tvPrecipitation);
            holder.windSpeedView = view.findViewById(R.id.tvWidSpeed);
            holder.precipProbabilityView = view.findViewById(R.id.tvPrecipProbability);
            holder.uvIndexView = view.findViewById(R.id.tvUvIndex);
            holder.windChillView = view.findViewById(R.id.tvWillChill);
            holder.dewPointView = view.findViewById(R.id.tvDewPoint);
            holder.cloudCoverView = view.findViewById(R.id.tvCloudCover);
            holder.pressureView = view.findViewById(R.id.tvPressure);
            holder.iconView = view.findViewById(R.id.ivWeather);
            holder.temperatureView = view.findViewById(R.id.tvTemperature);
            holder.minTemperatureView = view.findViewById(R.id.tvMinTemperature);
            holder.maxTemperatureView = view.findViewById(R.id.tvMaxTemperature);
            holder.windDirectionView = view.findViewById(R.id.tvWindDrect);
            holder.dayView = view.findViewById(R.id.tvDay);
            holder.typeTextView = view.findViewById(R.id.tvTypeTemperature);
            holder.temperatureLayout = view.findViewById(R.id.llTemperature);
            holder.minMaxTemperatureLayout = view.findViewById(R.id.llMinMaxTemperature);
            holder.blurView = view.findViewById(R.id.img_blur);
            view.setTag(holder);
        } else {
            holder = (HourViewHolder) view.getTag();
        }

        // Visibility is set again on each bind because a recycled row may come with whatever state
        // it was last given.
        holder.blurView.setVisibility(View.GONE);
        holder.dateView.setVisibility(View.VISIBLE);
        DataHour hourlyData = (DataHour) getItem(position);
        holder.dayView.setVisibility(View.GONE);
        holder.temperatureLayout.setVisibility(View.VISIBLE);
        holder.minMaxTemperatureLayout.setVisibility(View.GONE);


        // The Fahrenheit branch rounds the raw values; the other branch converts dew point,
        // apparent temperature and temperature to Celsius before rounding, and the unit letter
        // follows the branch.
        if (useFahrenheit) {
            holder.dewPointView.setText(activity.getString(R.string.DewPoint) + ": "
                    + String.valueOf(Math.round(hourlyData.getDewPoint())));
            holder.windChillView.setText(activity.getText(R.string.details_weather_wind_chill) + " "
                    + String.valueOf(Math.round(hourlyData.getApparentTemperature())));
            holder.temperatureView.setText(String.valueOf(Math.round(hourlyData.getTemperature())));
            holder.typeTextView.setText("F");

        } else {
            holder.dewPointView.setText(activity.getString(R.string.DewPoint) + ": "
                    + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyData
                    .getDewPoint()))));
            holder.windChillView.setText(activity.getText(R.string.details_weather_wind_chill) + " "
                    + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyData
                    .getApparentTemperature()))));
            holder.temperatureView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyData
                    .getTemperature()))));
            holder.typeTextView.setText("C");

        }

        // Unit preference, default 0: 0 converts mph to km/h, 1 shows the raw value as "mi/h", and
        // any other value converts to meters per second.
        int wind_unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);
        if (wind_unit == 0) {
            holder.windSpeedView.setText(activity.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(WeatherUtils.mphToKmh(hourlyData.getWindSpeed())) + " "
                    + activity.getString(R.string.distance_km));
        } else if (wind_unit == 1) {
            holder.windSpeedView.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(hourlyData.getWindSpeed()) + " " + "mi/h");
        } else {
            holder.windSpeedView.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToMetersPerSecond(hourlyData.getWindSpeed())) + " "
                    + activity.getString(R.string.distance_mpers));
        }
        // With the default 0, millimeters are shown with up to six decimals and trailing zeros
        // dropped. Otherwise inches are always shown with four decimals, so 0.05 becomes "0.0500",
        // using the default locale's decimal sign.
        if (PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0) == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            holder.precipitationView.setText(activity.getString(R.string.details_weather_precipitation) + " "
                    + df.format(WeatherUtils.inchToMillimeter(hourlyData.getPrecipIntensity())) + " "
                    + activity.getString(R.string.mm_str));
        } else {
            holder.precipitationView.setText(activity.getString(R.string.details_weather_precipitation) + " "
                    + String.format("%.4f", hourlyData.getPrecipIntensity()) + " "
                    + activity.getString(R.string.inch_str));
        }

        if (!use12HourClock) {
            // getTime() is in seconds, so it is multiplied by 1000 before formatting.
            holder.timeView.setText(DateFormatter.formatTime(hourlyData.getTime() * 1000, timeOffset, "HH:mm"));
        } else {
            // In 12-hour mode every dot is removed from the formatted text, so a marker such as
            // "p.m." is shown as "pm".
            holder.timeView.setText(DateFormatter.formatTime(hourlyData.getTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", ""));
        }
        holder.dateView.setText(DateFormatter.formatDate(hourlyData.getTime() * 1000, timeOffset, activity));
        // Cloud cover and humidity are fractions from 0 to 1; 0.374 × 100 = 37.4, which rounds to
        // "37%".
        holder.cloudCoverView.setText(activity.getText(R.string.lbl_cloud_cover) + " "
                + Math.round(hourlyData.getCloudCover() * 100) + "%");
        holder.humidityView.setText(activity.getString(R.string.details_weather_humidity) + " "
                + Math.round(hourlyData.getHumidity() * 100) + "%");
        try {
            // A precipitation type equal to "snow" in any letter case gets the snow label and
            // anything else gets the rain label. Any exception here falls back to the generic
            // string resource label.
            if (hourlyData.getPrecipType() != null && hourlyData.getPrecipType().toLowerCase().equals("snow")) {
                holder.precipProbabilityView.setText(HomeFragment.snowChanceText + ": "
                        + Math.round(hourlyData.getPrecipProbability() * 100) + "%");
            } else {
                holder.precipProbabilityView.setText(HomeFragment.rainChanceText + ": "
                        + Math.round(hourlyData.getPrecipProbability() * 100) + "%");
            }
        } catch (Exception ex) {
            holder.precipProbabilityView.setText(activity.getText(R.string.precip_probability_str)
                    + " " + Math.round(hourlyData.getPrecipProbability() * 100)
                    + "%");
        }
        // The UV index is appended as it is, with no rounding.
        holder.uvIndexView.setText(activity.getString(R.string.uv_index_str) + " " + hourlyData.getUvIndex());

        // Pressure unit, default 1: 0 mmHg, 1 hPa rounded, 2 atm, and any other value mbar.
        // Converted values are appended as WeatherUtils returns them.
        int pressure_unit = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);
        if (pressure_unit == 0) {

            holder.pressureView.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + WeatherUtils.hpaToMmHg(hourlyData.getPressure()) + " "
                    + activity.getString(R.string.mmhg_str));
        } else if (pressure_unit == 1) {

            holder.pressureView.setText(activity.getString(R.string.details_weather_pressure) + " " + Math.round(hourlyData.getPressure()) + " "
                    + activity.getString(R.string.hpa_str));

        } else if (pressure_unit == 2) {

            holder.pressureView.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + WeatherUtils.hpaToAtm(hourlyData.getPressure()) + " "
                    + activity.getString(R.string.atm_str));
        } else {

            holder.pressureView.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + WeatherUtils.hpaToMbar(hourlyData.getPressure()) + " " + activity.getString(R.string.mbar_str));
        }
        // The icon resource comes from the hour's icon code, and the direction text from the wind
        // bearing.
        holder.iconView.setImageResource(WeatherUtils.getWeatherIconResource(hourlyData.getIcon()));
        holder.windDirectionView.setText(activity.getString(R.string.details_weather_wind_direct) + " "
                + WeatherUtils.getWindDirectionText(hourlyData.getWindBearing(), activity));


        return view;
    }
}
