/*
 * Builds the two pages of a lock-screen ViewPager from one WeatherEntity. Page 0 is a
 * clock-and-summary page with an unlock bar, settings and camera buttons and an hourly strip. Page
 * 1 is a detail page with current conditions, an hourly strip and a daily list. Both binders read
 * the unit and 12/24-hour preferences at bind time and treat the entity's temperatures as
 * Fahrenheit, wind as mph, pressure as hPa and precipitation as inches. The constructor works out
 * a millisecond time offset and registers a per-minute tick receiver that redraws the clock views
 * saved while binding page 0; the owner must call unregisterTimeReceiver, since nothing else
 * removes it.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.weather.Currently;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.service.AlarmService;
import com.zentara.todays.weather.local.weather.radar.service.ServiceLockScreen;
import com.zentara.todays.weather.local.weather.radar.util.DateFormatter;
import com.zentara.todays.weather.local.weather.radar.util.NotificationChecker;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;
import com.zentara.todays.weather.local.weather.radar.weather.ClickHandler;
import com.zentara.todays.weather.local.weather.radar.weather.ForecastListener;
import com.zentara.todays.weather.local.weather.radar.weather.LockActionListener;
import com.zentara.todays.weather.local.weather.radar.weather.UnlockBar;
import com.zentara.todays.weather.local.weather.radar.weather.listener.settings.SettingsChangeListener;
import com.zentara.todays.weather.local.weather.radar.weather.listener.location.LocationChangeListener;
import com.zentara.todays.weather.local.weather.radar.weather.listener.time.TimeChangeListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * onTimeTick is a TimeChangeListener override that the tick receiver and bindLockLayout also call
 * directly. onItemTouch comes from ForecastListener, and this adapter is handed to each
 * HourViewAdapter as that listener.
 */
public class LockScreenAdapter extends PagerAdapter
        implements
        SettingsChangeListener,
        LocationChangeListener,
        TimeChangeListener,
        ForecastListener {
    /**
     * The Service given to the constructor. It is used for inflating, strings, preferences,
     * starting services and alarms. The tick receiver is registered and unregistered on this same
     * context.
     */
    private Context context;
    private WeatherEntity weather;
    /**
     * Milliseconds handed to DateFormatter.formatTime and to the hour strips. It is set once in
     * the constructor, from the entity's offset or else the device's, and never changes
     * afterwards.
     */
    private int timeOffset = 0;
    /**
     * Receives the share, rate, settings and camera clicks with true, and the dialog's Done with
     * false. The clicked view itself is passed, so the handler tells the buttons apart by the
     * view.
     */
    private ClickHandler clickHandler;
    private Listener listener;
    private LockActionListener unlockHandler;
    /**
     * Shown unchanged as the place name on both pages.
     */
    private String location;
    /**
     * Consulted each time the settings dialog opens and again on every toggle of its notification
     * switch.
     */
    private NotificationChecker notificationChecker;
    /**
     * Only used by onItemTouch.
     */
    private ViewPager pager;

    /**
     * The Service parameter matters because the tick receiver is registered on it here. That
     * registration stays active until unregisterTimeReceiver is called.
     */
    public LockScreenAdapter(Service context, WeatherEntity weather, String location, ClickHandler clickHandler,
                             Listener listener, LockActionListener unlockHandler, NotificationChecker notificationChecker, ViewPager pager) {
        super();
        this.context = context;
        this.weather = weather;
        this.clickHandler = clickHandler;
        this.listener = listener;
        this.unlockHandler = unlockHandler;
        this.location = location;
        // These three registrations are undone only in destroyItem.
        AdHolder.settingsNotifier.register(this);
        AdHolder.locationNotifier.register(this);
        AdHolder.timeNotifier.register(this);
        this.notificationChecker = notificationChecker;
        this.pager = pager;

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in code
        // like this one.
        context.registerReceiver(timeTickReceiver, intentFilter);

        if (weather != null) {
            try {
                // The offset is in hours and may be fractional: "5.5" gives 5.5 × 3,600,000 =
                // 19,800,000 ms. A string that does not parse leaves timeOffset at 0, not the
                // device offset, because the fallback below applies only when weather is null.
                timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {

            }
        }
        int defaultTimeOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            defaultTimeOffset += TimeZone.getDefault().getDSTSavings();
        }
        // The device's current offset, including daylight saving, stands in when there is no
        // weather to give the location's offset. In UTC+1 with daylight saving active that is
        // 3,600,000 + 3,600,000 = 7,200,000 ms.
        if (weather == null)
            timeOffset = defaultTimeOffset;
    }

    /**
     * Instance used only for the boolean lock-screen flag. The other preferences go through
     * PreferenceHelper's static methods and are stored as strings or ints.
     */
    private PreferenceHelper preferences = new PreferenceHelper();

    /**
     * Calling this a second time makes unregisterReceiver throw, because the receiver is no longer
     * registered. That exception is caught and logged.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void onPageSelected() {
    }

    @Override
    public void onItemTouch(View v, int position) {
        // Asking the pager not to intercept keeps the rest of the current gesture with the touched
        // child. This stops a horizontal swipe on the hourly strip from turning the page.
        this.pager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Returns the inflated page itself as its key, which isViewFromObject compares by identity.
     * Each call binds into a fresh Holder, so binding the banner again replaces the saved clock
     * views and the cached dialog. A position other than 0 or 1 returns an empty, unattached View,
     * but getCount limits the pager to these two.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = new View(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (position) {
            case 0:
                // With a null root, the layout's own root layout params are dropped. addView then
                // gives the page the container's default params.
                layout = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert layout != null;
                container.addView(layout, 0);
                bindLockLayout(layout, new Holder());
                break;

            case 1:
                layout = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert layout != null;
                container.addView(layout, 1);
                bindHomeLayout(layout, new Holder());
                break;
        }
        return layout;
    }

    /**
     * Does nothing when weather is null, leaving the layout's defaults. Otherwise it needs a
     * currently block, an hourly list and a daily list with at least one entry. Unlike
     * bindLockLayout it catches nothing, so a missing piece throws out of instantiateItem.
     */
    private void bindHomeLayout(View layout, Holder holder) {
        if (weather != null) {
            // Both flags are stored as strings. Anything other than "true", ignoring case, parses
            // as false, so Celsius and 24-hour time are the default.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isFormat12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            holder.topAdLayout = (LinearLayout) layout.findViewById(R.id.ll_native_adview_lock_top);
            holder.bottomAdLayout = (LinearLayout) layout.findViewById(R.id.ll_native_adview_lock_botton);
            holder.tempDetailView = (TextView) layout.findViewById(R.id.tv_temperature_lock_details);
            holder.tempTypeDetailView = (TextView) layout.findViewById(R.id.tv_type_temperature_details);
            holder.tempMaxDetailView = (TextView) layout.findViewById(R.id.tv_temperature_max_lock_details);
            holder.tempMinDetailView = (TextView) layout.findViewById(R.id.tv_temperature_min_lock_details);
            holder.windDetailView = (TextView) layout.findViewById(R.id.tv_wind_details);
            holder.windSpeedDetailView = (TextView) layout.findViewById(R.id.tv_wind_speed_details);
            holder.summaryDetailView = (TextView) layout.findViewById(R.id.tv_summary_details);

            holder.precipIconView = (ImageView) layout.findViewById(R.id.iv_precip_type_lock_details);
            holder.dayDetailList = (RecyclerView) layout.findViewById(R.id.rv_day_lock_details);
            holder.hourDetailList = (RecyclerView) layout.findViewById(R.id.rv_hour_lock_details);

            holder.nameView = (TextView) layout.findViewById(R.id.tv_name_lock);
            holder.humidityView = (TextView) layout.findViewById(R.id.tvHumidityLock);
            holder.precipView = (TextView) layout.findViewById(R.id.tvPrecipitationLock);
            holder.windChillView = (TextView) layout.findViewById(R.id.tvWindChillLock);
            holder.sunriseView = (TextView) layout.findViewById(R.id.tvSunriseLock);
            holder.dewPointView = (TextView) layout.findViewById(R.id.tvDewPointLock);
            holder.cloudCoverView = (TextView) layout.findViewById(R.id.tvCloudCoverLock);
            holder.pressureView = (TextView) layout.findViewById(R.id.tvPressureLock);
            holder.sunsetView = (TextView) layout.findViewById(R.id.tvSunsetLock);

            holder.weatherIconView = (ImageView) layout.findViewById(R.id.iv_weather_details_lock);
            holder.shareButton = (ImageView) layout.findViewById(R.id.iv_share_details_lock);
            holder.rateButton = (ImageView) layout.findViewById(R.id.iv_rate_details_lock);

            final Currently current = weather.getCurrently();
            ArrayList<DataDay> dayData = weather.getDaily().getData();
            ArrayList<DataHour> hourData = weather.getHourly().getData();
            // Index 0 is taken as today; its min, max, sunrise and sunset fill this page.
            DataDay currentDay = weather.getDaily().getData().get(0);
            String timezone = weather.getTimezone();

            holder.nameView.setText(location);
            holder.nameView.setSelected(true);

            // Share and rate both forward the clicked view with true.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onViewClicked(v, true);
                }
            });
            holder.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onViewClicked(v, true);
                }
            });

            // Cloud cover and humidity arrive as fractions: 0.456 becomes Math.round(45.6) = 46,
            // shown as "46 %".
            holder.cloudCoverView.setText(Math.round(current.getCloudCover() * 100) + " %");
            // The same icon resource is used for both image views.
            holder.precipIconView.setImageResource(WeatherUtils.getWeatherIconResource(current.getIcon()));
            holder.weatherIconView.setImageResource(WeatherUtils.getWeatherIconResource(current.getIcon()));
            holder.humidityView.setText(Math.round(current.getHumidity() * 100) + " %");

            // Unit 0 shows mmHg, 1 (the default) shows hPa rounded to a whole number, 2 shows atm,
            // and any other value shows mbar.
            int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", context, 1);
            if (pressureUnit == 0) {
                String mmhgStr = " " + context.getString(R.string.mmhg_str);
                holder.pressureView.setText(WeatherUtils.hpaToMmHg(current.getPressure()) + mmhgStr);
            } else if (pressureUnit == 1) {
                String hpaStr = " " + context.getString(R.string.hpa_str);
                holder.pressureView.setText(Math.round(current.getPressure()) + hpaStr);
            } else if (pressureUnit == 2) {
                String atmStr = " " + context.getString(R.string.atm_str);
                holder.pressureView.setText(WeatherUtils.hpaToAtm(current.getPressure()) + atmStr);
            } else {
                String mbarStr = " " + context.getString(R.string.mbar_str);
                holder.pressureView.setText(WeatherUtils.hpaToMbar(current.getPressure()) + mbarStr);
            }
            // Converted the same way as the temperatures, but shown with no unit suffix.
            holder.dewPointView.setText(Math.round(isFahrenheit ? current.getDewPoint() : WeatherUtils.fahrenheitToCelsius(current.getDewPoint())) + "");
            holder.summaryDetailView.setText(WeatherUtils.translateSummary(current.getSummary(), context));
            holder.windDetailView.setText(WeatherUtils.getWindDirectionText(current.getWindBearing(), context));
            // Sunrise and sunset come in seconds, hence × 1000L; the long literal keeps the
            // product in long arithmetic. Twelve-hour mode uses "hh:mm a", which prints something
            // like 06:42 AM.
            if (!isFormat12H) {
                holder.sunriseView.setText(DateFormatter.formatTime((weather.getDaily().getData().get(0).getSunriseTime() * 1000L)
                        , timeOffset, "HH:mm"));
                holder.sunsetView.setText(DateFormatter.formatTime((weather.getDaily().getData().get(0).getSunsetTime() * 1000L)
                        , timeOffset, "HH:mm"));
            } else {
                holder.sunriseView.setText(DateFormatter.formatTime((weather.getDaily().getData().get(0).getSunriseTime() * 1000L)
                        , timeOffset, "hh:mm a"));
                holder.sunsetView.setText(DateFormatter.formatTime((weather.getDaily().getData().get(0).getSunsetTime() * 1000L)
                        , timeOffset, "hh:mm a"));
            }

            // Unit 0 (the default) converts to km/h, 1 shows mph unchanged, and any other value
            // converts to m/s. Each result is rounded to a whole number.
            int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
            if (windSpeedUnit == 0) {
                holder.windSpeedDetailView.setText(Math.round(WeatherUtils.mphToKmh(current.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (windSpeedUnit == 1) {
                holder.windSpeedDetailView.setText(Math.round(current.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            } else {
                holder.windSpeedDetailView.setText(Math.round(WeatherUtils.mphToMetersPerSecond(current.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
            }

            // Unit 0 (the default) converts to millimetres. Any other value keeps inches with
            // exactly four decimals, so 0.05 shows as "0.0500", with no space before the unit.
            int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0);
            if (precipitationUnit == 0) {
                // The "#.######" pattern allows up to six decimals and drops trailing zeros, so
                // 1.0 shows as "1". Both this and the String.format below use the default locale's
                // decimal separator, which can be a comma.
                DecimalFormat myFormatter = new DecimalFormat("#.######");
                holder.precipView.setText(myFormatter.format(WeatherUtils.inchToMillimeter(current.getPrecipIntensity())) + " " + context.getString(R.string.mm_str));
            } else {
                holder.precipView.setText(String.format("%.4f", current.getPrecipIntensity()) + context.getString(R.string.inch_str));
            }

            // In Fahrenheit mode values are shown as received, with the unit label "f".
            if (isFahrenheit) {
                holder.windChillView.setText(Math.round(current.getApparentTemperature()) + "");
                holder.tempTypeDetailView.setText("f");
                holder.tempDetailView.setText(Math.round(current.getTemperature()) + "");
                holder.tempMinDetailView.setText(Math.round(currentDay.getTemperatureMin()) + "");
                holder.tempMaxDetailView.setText(Math.round(currentDay.getTemperatureMax()) + "");
            } else {
                holder.windChillView.setText(Math.round(WeatherUtils.fahrenheitToCelsius(current.getApparentTemperature())) + "");
                holder.tempTypeDetailView.setText("c");
                // Rounded Celsius values from 1 to 9 get a leading zero, so 41 °F → 5 → "05".
                // Zero, negative values and values of 10 or more are not padded. The
                // non-short-circuit & evaluates both comparisons, converting the temperature each
                // time.
                if (Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) < 10
                        & Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) > 0) {
                    holder.tempDetailView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())));

                } else {
                    holder.tempDetailView.setText(Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) + "");
                }

                holder.tempMinDetailView.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currentDay.getTemperatureMin())) + "");
                holder.tempMaxDetailView.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currentDay.getTemperatureMax())) + "");
            }

            // The hour strip gets the millisecond offset, while the day list below is given the
            // timezone name instead.
            HourViewAdapter hourViewAdapter = new HourViewAdapter(context, hourData, timeOffset, isFahrenheit, isFormat12H, null, this);
            LinearLayoutManager hlinearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.hourDetailList.setLayoutManager(hlinearLayoutManager);
            holder.hourDetailList.setItemAnimator(new DefaultItemAnimator());
            holder.hourDetailList.setAdapter(hourViewAdapter);
            hourViewAdapter.notifyDataSetChanged();

            DayForecastAdapter dayForecastAdapter = new DayForecastAdapter(context, dayData, timezone, isFahrenheit, null, null);
            LinearLayoutManager dlinearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.dayDetailList.setLayoutManager(dlinearLayoutManager);
            holder.dayDetailList.setItemAnimator(new DefaultItemAnimator());
            holder.dayDetailList.setNestedScrollingEnabled(true);
            // From API 23 the day list gets a minimum height of 600 pixels; older versions keep
            // the layout's own height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.dayDetailList.setMinimumHeight(600);
            }

            holder.dayDetailList.setAdapter(dayForecastAdapter);
            dayForecastAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Binds the banner page. The listeners and the saved clock views are set up even when weather
     * is null; only the weather fields and the hour strip need it. A daily list without entries
     * throws at currentDay and, through the catch, leaves wind, temperatures and the hour strip
     * unbound.
     */
    private void bindLockLayout(View layout, final Holder holder) {
        // Any exception ends binding at that step and is logged, so the views after it keep
        // their layout defaults.
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isFormat12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            holder.leftLayout = (LinearLayout) layout.findViewById(R.id.ll_native_lock_left);
            holder.summaryView = (TextView) layout.findViewById(R.id.tv_summary_lock);
            holder.tempTypeView = (TextView) layout.findViewById(R.id.tv_type_temperate_lock);
            holder.hourView = (TextView) layout.findViewById(R.id.tv_time_hour_lock);
            holder.typeHomeView = (TextView) layout.findViewById(R.id.tv_type_time_lock_home);
            holder.dayView = (TextView) layout.findViewById(R.id.tv_time_day_lock);
            holder.tempView = (TextView) layout.findViewById(R.id.tv_temperature_lock);
            holder.tempMaxView = (TextView) layout.findViewById(R.id.tv_temperature_max_lock);
            holder.tempMinView = (TextView) layout.findViewById(R.id.tv_temperature_min_lock);
            holder.windSpeedView = (TextView) layout.findViewById(R.id.tv_wind_speed);
            holder.thumbnailView = (ImageView) layout.findViewById(R.id.iv_thumbnail_weather);
            holder.hourList = (RecyclerView) layout.findViewById(R.id.rv_hour_weather);
            holder.settingButton = (ImageView) layout.findViewById(R.id.iv_setting_lock);
            holder.cameraButton = (ImageView) layout.findViewById(R.id.iv_camera_lock);
            holder.addressView = (TextView) layout.findViewById(R.id.tv_address_lock);
            holder.unlockBar = (UnlockBar) layout.findViewById(R.id.iv_unlock);


            // Saved for onTimeTick, which writes the clock into these two views. Until this runs,
            // onTimeTick returns at once.
            timeView = holder.hourView;
            amPmView = holder.typeHomeView;

            // init runs before any listener is attached to the bar.
            holder.unlockBar.init();
            holder.unlockBar
                    .setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                        @Override
                        public void onUnlock() {
                            if (unlockHandler != null) {
                                unlockHandler.closeLockScreen();
                            }
                        }
                    });

            // Runs on every touch of the bar and uses unlockHandler without the null check that
            // onUnlock has. Returning false leaves the event to the bar's own handling, so the
            // slide still works.
            holder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    unlockHandler.disallowPagerIntercept();
                    return false;
                }
            });

            // Reports the click, then opens the settings dialog cached in this page's holder.
            holder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onViewClicked(v, true);
                    showMenuDialog(holder, v);
                }
            });

            holder.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onViewClicked(v, true);
                }
            });

            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay currentDay = weather.getDaily().getData().get(0);
                holder.unlockBar.setContentDescription("Gif");
                holder.addressView.setText(location);
                holder.dayView.setText(DateFormatter.formatCurrentDate(context));
                holder.summaryView.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                holder.thumbnailView.setImageResource(WeatherUtils.getWeatherIconResource(currently.getIcon()));
                // Fills the clock at once instead of waiting up to a minute for the next tick.
                // With no weather, the clock keeps its layout text until the first tick.
                onTimeTick();

                // Uses the same unit codes as the detail page. Here km/h is appended without a
                // space, and mph uses a literal " mi/h" instead of the string resource.
                int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                if (windSpeedUnit == 0) {
                    holder.windSpeedView.setText(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())) + context.getString(R.string.distance_km));
                } else if (windSpeedUnit == 1) {
                    holder.windSpeedView.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                } else {
                    holder.windSpeedView.setText(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                }

                if (isFahrenheit) {
                    holder.tempView.setText(Math.round(currently.getTemperature()) + "");
                    // Max and min get their string resources as prefixes, with no separator added
                    // here.
                    holder.tempMaxView.setText(context.getString(R.string.max_temperature) + Math.round(currentDay.getTemperatureMax()));
                    holder.tempMinView.setText(context.getString(R.string.min_temperature) + Math.round(currentDay.getTemperatureMin()));
                    holder.tempTypeView.setText("f");
                } else {
                    holder.tempTypeView.setText("c");
                    if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                            & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                        holder.tempView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));

                    } else {
                        holder.tempView.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                    }
                    holder.tempMaxView.setText(context.getString(R.string.max_temperature) + Math.round(WeatherUtils.fahrenheitToCelsius(currentDay.getTemperatureMax())));
                    holder.tempMinView.setText(context.getString(R.string.min_temperature) + Math.round(WeatherUtils.fahrenheitToCelsius(currentDay.getTemperatureMin())));
                }


                ArrayList<DataHour> hourData = weather.getHourly().getData();
                HourViewAdapter hourViewAdapter = new HourViewAdapter(context, hourData, timeOffset, isFahrenheit, isFormat12H, null, this);
                LinearLayoutManager hlinearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.hourList.setLayoutManager(hlinearLayoutManager);
                holder.hourList.setItemAnimator(new DefaultItemAnimator());
                holder.hourList.setAdapter(hourViewAdapter);
                hourViewAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The dialog is built once per banner holder and then reused. Each opening reloads both
     * switches from preferences and sets fresh listeners on them and on Done.
     */
    private void showMenuDialog(final Holder holder, View v) {
        if (holder.dialog == null) {
            holder.dialog = new Dialog(context);
            holder.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature has to run before setContentView; once content has been added, the
            // window throws instead.
            holder.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A Service has no activity window to attach to, so the dialog uses a system alert
            // window type. That type needs the draw-over-other-apps permission.
            holder.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.dialog.setContentView(dialogLayout);
            holder.dialog.setCancelable(true);
            WeatherUtils.setDialogSize(context, dialogLayout, 90, -1);
        }

        ToggleButton lock_view = (ToggleButton) holder.dialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton notifi_view = (ToggleButton) holder.dialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView done = (TextView) holder.dialog.findViewById(R.id.tvDoneLock);

        // The notification flag is read as a string, while the lock flag below is a boolean
        // preference. Each must be saved the same way it is read.
        notifi_view.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_DAILY_NOTIFICATION", context)));

        lock_view.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // While notifications are off for the app, tapping cannot toggle this switch. The listener
        // below checks again and shows a toast instead of saving.
        if (!notificationChecker.areNotificationsEnabled()) {
            notifi_view.setClickable(false);
        } else {
            notifi_view.setClickable(true);

        }

        lock_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The service is started or stopped first, and the flag is saved after.
                if (isChecked) {
                    startLockService();
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }

            }

        });

        notifi_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When notifications are disabled, neither alarms nor the saved flag change, even
                // if the switch has moved.
                if (notificationChecker.areNotificationsEnabled()) {
                    if (isChecked) {
                        scheduleDailyNotifications();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);

                    } else {
                        cancelAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);

                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }


            }
        });

        // Reports the click with false, closes the dialog and broadcasts the app's unlock action.
        // Receivers of that action decide what unlocking means.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.onViewClicked(v, false);
                holder.dialog.dismiss();
                sendUnlockBroadcast();
            }
        });

        holder.dialog.show();
    }

    private void startLockService() {
        Intent startIntent = new Intent(context, ServiceLockScreen.class);
        // ServiceLockScreen is named explicitly, so only that service is started or, below,
        // stopped.
        context.startService(startIntent);
    }

    private void stopLockService() {
        Intent stopIntent = new Intent(context, ServiceLockScreen.class);
        context.stopService(stopIntent);
    }

    private void sendUnlockBroadcast() {
        // Sent with only an action string, so every receiver registered for that action gets it.
        Intent intent = new Intent("com.zentara.todays.weather.local.weather.radar.unlock");
        context.sendBroadcast(intent);
    }

    @Override
    public int getCount() {
        // Fixed at two pages: 0 is the banner and 1 is the details, the only positions
        // instantiateItem binds.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity, since instantiateItem returns the page view itself as the key.
        return view == object;
    }

    /**
     * Removing either page also unregisters this adapter from all three notifiers, and only the
     * constructor registers it again. The tick receiver is not touched here.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
        AdHolder.settingsNotifier.unregister(this);
        AdHolder.locationNotifier.unregister(this);
        AdHolder.timeNotifier.unregister(this);
    }

    /**
     * Declares no methods; the constructor only stores the instance passed for it.
     */
    public interface Listener {

    }

    /**
     * Each page gets its own Holder, so only the banner fields or only the detail fields of one
     * instance are ever filled.
     */
    private class Holder {
        LinearLayout topAdLayout;
        LinearLayout bottomAdLayout;
        LinearLayout leftLayout;
        TextView summaryView;
        TextView tempTypeView;
        UnlockBar unlockBar;
        ImageView settingButton;
        ImageView cameraButton;
        TextView hourView;
        TextView typeHomeView;
        TextView dayView;
        TextView tempView;
        TextView tempMaxView;
        TextView tempMinView;
        TextView windSpeedView;
        TextView addressView;
        ImageView thumbnailView;
        RecyclerView hourList;
        /**
         * Created on the first tap of the settings button and kept for later openings from the
         * same page.
         */
        private Dialog dialog;

        TextView nameView;
        TextView humidityView;
        TextView precipView;

        TextView tempDetailView;
        TextView tempTypeDetailView;
        TextView tempMaxDetailView;
        TextView tempMinDetailView;
        TextView windSpeedDetailView;
        TextView windDetailView;
        TextView summaryDetailView;

        TextView windChillView;
        TextView sunriseView;
        TextView dewPointView;
        TextView cloudCoverView;
        TextView pressureView;
        TextView sunsetView;

        ImageView precipIconView;
        ImageView weatherIconView;
        ImageView shareButton;
        ImageView rateButton;
        RecyclerView hourDetailList;
        RecyclerView dayDetailList;

    }

    /**
     * Set by bindLockLayout; null until the banner page is bound, which makes onTimeTick skip.
     */
    private TextView timeView;

    private TextView amPmView;

    /**
     * An inner class, so onTimeTick runs on this adapter. Without a handler, registerReceiver
     * delivers onReceive on the main thread, where the views may be updated directly.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    };

    private void scheduleDailyNotifications() {
        // nextInt(60) gives a second from 0 to 59.
        int second = new Random().nextInt(60);

        // The times chosen in NotificationSetting (defaults 05:00, 11:00, 17:00), with the same
        // random second for all three alarms.
        int minute = PreferenceHelper.getIntSPR("key_notiff_minutes", context, 0);
        scheduleAlarm(111, PreferenceHelper.getIntSPR("key_notiff_hour_morning", context, 5), minute, second);
        scheduleAlarm(112, PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", context, 11), minute, second);
        scheduleAlarm(113, PreferenceHelper.getIntSPR("key_notiff_hour_night", context, 17), minute, second);
    }

    /**
     * Each request code gets its own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an
     * existing one, so rescheduling updates HOUR_OF_DAY. RTC_WAKEUP counts wall-clock time and
     * wakes the device.
     */
    private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
        Intent intent = new Intent(context, AlarmService.class);
        // Carries the slot's hour to AlarmService.
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is the next such time of day; the alarm then repeats daily. From API 19
        // setRepeating is inexact.
        long intendedTime = WeatherUtils.nextDailyTime(hour, minute, second);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime, AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    /**
     * PendingIntent matching compares the request code and the intent's component, action and
     * data, not its extras. That is how this intent without HOUR_OF_DAY finds the alarms set by
     * scheduleAlarm. The codes 111, 112 and 113 must stay the same here and in
     * scheduleDailyNotifications.
     */
    private void cancelAlarms() {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // cancel first alarm
        PendingIntent firstPendingIntent = PendingIntent.getService(context, 111,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(firstPendingIntent);

        // cancel second alarm
        PendingIntent secondPendingIntent = PendingIntent.getService(context, 112,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(secondPendingIntent);

        // cancel third alarm
        PendingIntent thirdPendingIntent = PendingIntent.getService(context, 113,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(thirdPendingIntent);
    }

    /**
     * Shows the device's own clock, since timeOffset is not applied here. The 12-hour preference
     * is read again on every tick, so a change shows within a minute.
     */
    @Override
    public void onTimeTick() {
        if (timeView == null || amPmView == null) {
            return;
        }

        try {
            boolean isFormat12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            if (!isFormat12H) {
                timeView.setText(UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "HH:mm"));
                amPmView.setText("");
            } else {
                String timeHour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                String amPm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                timeView.setText(timeHour);
                amPmView.setText(amPm);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Left empty, so changing a unit does not rebind pages already built. The new unit appears
     * only when a page is instantiated again.
     */
    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onDistanceUnitChanged() {

    }

}
