/*
 * Binds a list of DataDay forecast entries into recycled ListView rows, one row per entry. Each
 * row shows the hour, the date, min/max temperatures, wind, precipitation, cloud cover, humidity,
 * UV, pressure and a weather icon. getView inflates a row only when no recycled one is offered,
 * caches its child views in a DetailHolder stored as the view's tag, and on every call rewrites
 * every field from the entry at that position. Units come from two places: the useApiUnits flag
 * given to the constructor decides temperature conversion, while wind, precipitation and pressure
 * units are read from PreferenceHelper on each bind, so a changed preference shows on the next
 * redraw without rebuilding the adapter.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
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
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;
import com.zentara.todays.weather.local.weather.radar.util.DateFormatter;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DetailedHourAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, so getCount and getItem see later changes the caller makes to
     * it; the caller must call notifyDataSetChanged for the ListView to redraw.
     */
    private ArrayList<DataDay> items;
    private Activity activity;
    /**
     * timeZone is passed to WeatherUtils.getDayDescription for the date label, while timeOffset
     * goes to DateFormatter.formatHour for the hour label.
     */
    private String timeZone = "";
    private int timeOffset = 0;
    /**
     * When true, temperatures are shown as delivered; when false, each one goes through
     * WeatherUtils.fahrenheitToCelsius before rounding.
     */
    private boolean useApiUnits;

    private boolean showSnow;
    private boolean showDetails;

    public DetailedHourAdapter(Activity activity, ArrayList<DataDay> list, String timeZone, int timeOffset, boolean useApiUnits, boolean showSnow, boolean showDetails) {
        this.items = list;
        this.activity = activity;
        this.timeZone = timeZone;
        this.timeOffset = timeOffset;
        this.useApiUnits = useApiUnits;
        this.showSnow = showSnow;
        this.showDetails = showDetails;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        DetailedHourAdapter.DetailHolder detailHolder;

        // A null convertView means no recycled row is available, so a row is inflated and its
        // child views are looked up once and cached in a holder set as the tag; a recycled row
        // hands the holder back through getTag and skips every findViewById.
        if (convertView == null) {
            detailHolder = new DetailHolder();
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_list_details_wethear, null);

            detailHolder.hourText = (TextView) view.findViewById(R.id.tvTimeHour);
            detailHolder.dateText = (TextView) view.findViewById(R.id.tvDateHourly);
            detailHolder.humidityText = (TextView) view.findViewById(R.id.tvHumidity);
            detailHolder.precipText = (TextView) view.findViewById(R.id.tvPrecipitation);
            detailHolder.windSpeedText = (TextView) view.findViewById(R.id.tvWidSpeed);
            detailHolder.precipProbText = (TextView) view.findViewById(R.id.tvPrecipProbability);
            detailHolder.uvIndexText = (TextView) view.findViewById(R.id.tvUvIndex);
            detailHolder.windChillText = (TextView) view.findViewById(R.id.tvWillChill);
            detailHolder.dewPointText = (TextView) view.findViewById(R.id.tvDewPoint);
            detailHolder.cloudCoverText = (TextView) view.findViewById(R.id.tvCloudCover);
            detailHolder.pressureText = (TextView) view.findViewById(R.id.tvPressure);
            detailHolder.iconView = (ImageView) view.findViewById(R.id.ivWeather);
            detailHolder.tempText = (TextView) view.findViewById(R.id.tvTemperature);
            detailHolder.minTempText = (TextView) view.findViewById(R.id.tvMinTemperature);
            detailHolder.maxTempText = (TextView) view.findViewById(R.id.tvMaxTemperature);
            detailHolder.windDirText = (TextView) view.findViewById(R.id.tvWindDrect);

            detailHolder.dayText = (TextView) view.findViewById(R.id.tvDay);
            detailHolder.tempTypeText = (TextView) view.findViewById(R.id.tvTypeTemperature);
            detailHolder.tempLayout = (LinearLayout) view.findViewById(R.id.llTemperature);
            detailHolder.minMaxLayout = (LinearLayout) view.findViewById(R.id.llMinMaxTemperature);
            detailHolder.blurView = view.findViewById(R.id.img_blur);


            view.setTag(detailHolder);
        } else {
            detailHolder = (DetailHolder) convertView.getTag();
            Log.d("holder", "" + convertView.getTag());
            view = convertView;
        }
        // Hide the blur overlay
        detailHolder.blurView.setVisibility(View.GONE);
        // Visibility is reset on every bind because a recycled row can arrive in whatever state an
        // earlier position left it; the temperature layouts below are reset for the same reason.
        detailHolder.dateText.setVisibility(View.VISIBLE);

        DataDay dataDay = (DataDay)getItem(position);
        detailHolder.dayText.setVisibility(View.VISIBLE);

        // The single-temperature layout is hidden and the min/max pair is shown, so each row
        // displays a range rather than one value.
        detailHolder.tempLayout.setVisibility(View.GONE);
        detailHolder.minMaxLayout.setVisibility(View.VISIBLE);

        // Every temperature is rounded to a whole number with Math.round, e.g. 21.5 becomes "22"
        // and 21.4 becomes "21"; the wind-chill label takes the apparent maximum temperature.
        if (useApiUnits) {
            detailHolder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
            detailHolder.dewPointText.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(dataDay.getDewPoint())));
            detailHolder.maxTempText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
            detailHolder.minTempText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
        } else {
            detailHolder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
            detailHolder.dewPointText.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getDewPoint()))));
            detailHolder.maxTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
            detailHolder.minTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
        }

        // Read on each bind with a default of 0 when nothing is stored: 0 converts with mphToKmh
        // and adds the km label, 1 prints the raw value with a literal "mi/h", and any other value
        // converts with mphToMetersPerSecond. The result is rounded, e.g. 12.6 shows "13" in the
        // mi/h branch.
        int windUnitId = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);

        if (windUnitId == 0) {
            detailHolder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToKmh(dataDay.getWindSpeed())) + " " + activity.getString(R.string.distance_km));
        } else if (windUnitId == 1) {
            detailHolder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(dataDay.getWindSpeed()) + " mi/h");
        } else {
            detailHolder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToMetersPerSecond(dataDay.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers));
        }

        // Default 0 converts with inchToMillimeter and formats with "#.######", which keeps up to
        // six decimals and drops trailing zeros (2.5400 gives "2.54", 3.0 gives "3"). Any other
        // value prints the raw intensity with exactly four decimals via String.format, e.g. 0.1
        // gives "0.1000", using the default locale's decimal separator.
        int precipUnitId = PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0);

        if (precipUnitId == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            detailHolder.precipText.setText(activity.getString(R.string.details_weather_precipitation) + " " + df.format(WeatherUtils.inchToMillimeter(dataDay.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));
        } else {
            detailHolder.precipText.setText(activity.getString(R.string.details_weather_precipitation) + " " + String.format("%.4f", dataDay.getPrecipIntensity()) + " " + activity.getString(R.string.inch_str));
        }

        // Cloud cover, and humidity below, are fractions scaled by 100 and rounded, e.g. 0.456
        // shows "46%".
        detailHolder.cloudCoverText.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(dataDay.getCloudCover() * 100) + "%");

        String dayDes = WeatherUtils.getDayDescription(dataDay.getTime(), timeZone, activity);
        // dayText is blanked but left visible, so a recycled row shows no stale day text; the day
        // description goes into dateText instead.
        detailHolder.dayText.setText("");
        detailHolder.dateText.setText(dayDes);
        // getTime() is multiplied by 1000 because it is treated as seconds, while DateFormatter
        // receives milliseconds.
        detailHolder.hourText.setText(DateFormatter.formatHour(dataDay.getTime() * 1000, timeOffset, activity));
        detailHolder.humidityText.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(dataDay.getHumidity() * 100) + "%");
        // A precipitation type equal to "snow" in any letter case takes the HomeFragment snow
        // label, and any other type, including null, takes the rain label. If either branch
        // throws, the catch writes the generic precipitation-probability string with the same
        // percentage.
        try {
            if (dataDay.getPrecipType() != null && dataDay.getPrecipType().toLowerCase().equals("snow")) {
                detailHolder.precipProbText.setText(HomeFragment.snowChanceText + ": " + Math.round(dataDay.getPrecipProbability() * 100) + "%");
            } else {
                detailHolder.precipProbText.setText(HomeFragment.rainChanceText + ": " + Math.round(dataDay.getPrecipProbability() * 100) + "%");
            }
        } catch (Exception e) {
            detailHolder.precipProbText.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(dataDay.getPrecipProbability() * 100) + "%");
        }
        // The UV index is printed as returned, without rounding.
        detailHolder.uvIndexText.setText(activity.getString(R.string.uv_index_str) + " " + dataDay.getUvIndex());

        // Default 1 prints rounded hPa. Values 0, 2 and anything else go through hpaToMmHg,
        // hpaToAtm and hpaToMbar, and the converted value is printed as it comes back, with no
        // rounding here.
        int pressureUnitId = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);

        if (pressureUnitId == 0) {
            detailHolder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.hpaToMmHg(dataDay.getPressure()) + " " + activity.getString(R.string.mmhg_str));
        } else if (pressureUnitId == 1) {
            detailHolder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + Math.round(dataDay.getPressure()) + " " + activity.getString(R.string.hpa_str));
        } else if (pressureUnitId == 2) {
            detailHolder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.hpaToAtm(dataDay.getPressure()) + " " + activity.getString(R.string.atm_str));
        } else {
            detailHolder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.hpaToMbar(dataDay.getPressure()) + " " + activity.getString(R.string.mbar_str));
        }

        detailHolder.tempText.setVisibility(View.GONE);
        // The icon resource is picked from the entry's icon key, and the wind direction text from
        // its bearing.
        detailHolder.iconView.setImageResource(WeatherUtils.getWeatherIconResource(dataDay.getIcon()));
        detailHolder.windDirText.setText(activity.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirectionText(dataDay.getWindBearing(), activity));

        return view;
    }


    /**
     * Both the count and getItem index the held list directly, so getItem throws for a position
     * outside 0 to size-1.
     */
    @Override

    public int getCount() {

        return items.size();

    }

    @Override

    public Object getItem(int position) {

        return items.get(position);

    }

    /**
     * The position doubles as the row id, so an id follows the slot, not the entry, if the list is
     * reordered.
     */
    @Override

    public long getItemId(int position) {

        return position;

    }


    /**
     * Holds the child view references found once per inflated row, so later getView calls reach
     * them through the view's tag.
     */
    public class DetailHolder {
        TextView dateText, humidityText, precipText, precipProbText, uvIndexText, windChillText, dewPointText, cloudCoverText, pressureText, windSpeedText, maxTempText, minTempText, tempText, windDirText, dayText, tempTypeText;
        TextView hourText;
        LinearLayout tempLayout, minMaxLayout;
        ImageView iconView;
        View blurView;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    /**
     * Every position reports type 0, so all rows share the one layout and any recycled row can be
     * reused for any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
