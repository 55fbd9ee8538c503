/*
 * Draws a home-screen weather widget and handles its button taps. onUpdate first reads the
 * time-format and temperature-unit preferences into fields, then handles each widget id. For each
 * id, updateWidget picks an address through WidgetAddressManager and WidgetState. With no address
 * it shows an empty layout; otherwise a WeatherLoadTask fetches weather off the main thread and
 * renderWidget fills and pushes the RemoteViews. Taps broadcast back to this class, and onReceive
 * either changes the shown address or asks WidgetService to refresh, sharing the static
 * WidgetState.pendingAddressIds set with renderWidget to avoid duplicate refresh requests.
 */
package com.zentara.todays.weather.local.weather.radar.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.activities.SettingActivity;
import com.zentara.todays.weather.local.weather.radar.util.DateFormatter;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.service.WidgetService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class KWidgetProvider extends AppWidgetProvider {

    /**
     * Either "C" or "F", matched by string equality in renderWidget and fillHourlyViews; it stays
     * "C" until loadPreferences runs on this instance.
     */
    private String temperatureUnit = "C";
    /**
     * Either "12h" or "24h"; "12h" selects the "hh:mm a" style patterns and anything else the
     * "HH:mm" ones.
     */
    private String timeFormat = "12h";
    /**
     * Created lazily in both updateWidget and onReceive; it chooses the address to show and loads
     * its weather.
     */
    private WidgetAddressManager navigator;
    /**
     * Holds only the most recently started task; each updateWidget call replaces it.
     */
    private WeatherLoadTask loadTask = null;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * The address case does not push anything here: the push happens later in renderWidget, once
     * the background load finishes; only the no-address case updates the widget synchronously.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }

        preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        Address address = navigator.selectAddress(context, WidgetState.getWidgetAddressPosition(context, widgetId), widgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_kwidget);

        if (address == null) {
            appWidgetManager.updateAppWidget(widgetId, buildEmptyViews(context, widgetId));
        } else {

            // The address id is derived from latitude and longitude, and is the empty string when
            // the address has no geometry.
            String addressId = address.getGeometry() == null ? "" : WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            // The freshly inflated views travel with the task, so renderWidget fills this same
            // RemoteViews object after loading.
            loadTask = new WeatherLoadTask(context, appWidgetManager, widgetId, views, address, addressId);
            loadTask.execute("");

        }


    }


    private void renderWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address,String addressId, WeatherEntity weather) {


        String todayDate = DateFormatter.formatCurrentDate(context, "EEE") + " " + DateFormatter.formatCurrentDate(context);
        // Device offset from UTC in milliseconds, including daylight saving when it is in effect;
        // e.g. UTC+1 during DST gives 3,600,000 + 3,600,000 = 7,200,000.
        int timeZone = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            timeZone += TimeZone.getDefault().getDSTSavings();
        }
        DateFormatter.formatCurrentTime(timeZone, "HH:mm");
        // Set the date text
        views.setTextViewText(R.id.tv_day_widget, todayDate);

        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        DataDay dataDay = null;
        boolean needRefresh = false;

        if (weather != null) {
            // Humidity is a fraction scaled to a percentage, e.g. 0.634 → 63.4 → rounds to 63 →
            // "63%".
            views.setTextViewText(R.id.hudimity, Math.round(weather.getCurrently().getHumidity() * 100) + "%");
            // Preference value 0, also the default, means millimetres; the stored intensity is
            // treated as inches and converted, and "#.######" keeps up to six decimals while
            // dropping trailing zeros.
            if (PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0) == 0) {
                String rainValue = String.valueOf(new DecimalFormat("#.######").format(WeatherUtils.inchToMillimeter(weather.getCurrently().getPrecipIntensity())) + " " + context.getString(R.string.mm_str));
                views.setTextViewText(R.id.precipitation, rainValue);
            } else {
                views.setTextViewText(R.id.precipitation, weather.getCurrently().getPrecipIntensity() + context.getString(R.string.inch_str));
            }


            int offset = 0;

            try {
                // The weather offset is a string of hours converted to milliseconds, e.g. "5.5" →
                // 19,800,000; if parsing fails, offset stays 0.
                offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Whatever was parsed, offset ends up equal to the device offset, so every time
            // formatted below uses the device's zone.
            if (offset != timeZone) {
                offset = timeZone;
            }

            if (timeFormat.equals("12h")) {
                // Upper-casing makes the am/pm marker read "AM"/"PM".
                views.setTextViewText(R.id.updated_time, UtilsLib.getDateTime(weather.getUpdatedTime(), "hh:mm a").toUpperCase());
            } else {

                views.setTextViewText(R.id.updated_time, UtilsLib.getDateTime(weather.getUpdatedTime(), "HH:mm").toUpperCase());
            }



            fillHourlyViews(views, weather, offset);




            // Both stamps keep only year-month-day-hour, so current conditions are used only when
            // they fall in the same clock hour as now; e.g. 14:05 and 14:59 match, while 14:59 and
            // 15:00 do not.
            final String timestamp = DateFormatter.formatCurrentTime(offset, "yyMMddHH");
            final String currentItemTimestamp = DateFormatter.formatTime(weather.getCurrently().getTime() * 1000L, offset, "yyMMddHH");
            String time = "";
            boolean shown = false;
            DataHour dataHour = null;
            if (currentItemTimestamp != null && timestamp.equals(currentItemTimestamp)) {
                views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weather.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(weather.getCurrently().getIcon()));

                if (temperatureUnit.equals("C")) {
                    // The Fahrenheit value is rounded, converted, then rounded again; e.g. 71.6 →
                    // 72 → 22.2 → 22.
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temperature_type, "° C");
                    // Daily entry 0 supplies today's minimum and maximum, so this branch needs a
                    // non-empty daily list.
                    dataDay = weather.getDaily().getData().get(0);

                    views.setTextViewText(R.id.min_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(dataDay.getTemperatureMin()))) + "°C"));
                    views.setTextViewText(R.id.max_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(dataDay.getTemperatureMax()))) + "°C"));


                } else {
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weather.getCurrently().getTemperature()));
                    views.setTextViewText(R.id.tv_temperature_type, "° F");
                    dataDay = weather.getDaily().getData().get(0);

                    views.setTextViewText(R.id.min_temp, String.valueOf(Math.round(dataDay.getTemperatureMin()) + "°F"));
                    views.setTextViewText(R.id.max_temp, String.valueOf(Math.round(dataDay.getTemperatureMax()) + "°F"));

                }

            } else {
                // The current data is stale; look for the hourly entry of the current hour
                ArrayList<DataHour> dataHours = weather.getHourly().getData();
                // The scan stops at the first non-null hourly entry whose hour stamp equals now;
                // if none match, shown stays false and no summary, icon or temperature is set for
                // the main area.
                for (int i = 0; i < dataHours.size(); i++) {
                    dataHour = dataHours.get(i);
                    if (dataHour != null) {
                        time = DateFormatter.formatTime(dataHour.getTime() * 1000L, offset, "yyMMddHH");
                        if (timestamp.equals(time)) {
                            shown = true;
                            break;
                        }
                    }
                }
                if (shown) {
                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(dataHour.getSummary(), context));
                     views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(dataHour.getIcon()));

                    if (temperatureUnit.equals("C")) {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(dataHour.getTemperature()))));
                        views.setTextViewText(R.id.tv_temperature_type, "° C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(dataHour.getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "° F");
                    }
                    // The hourly fallback also triggers a background refresh once the data is at
                    // least 30 minutes old (1,800,000 ms).
                    if ((System.currentTimeMillis() - weather.getUpdatedTime()) >= 1000 * 60 * 30) {
                        requestWidgetRefresh(context, address, null);
                    }
                }


            }


            // The UV index is taken from current conditions in both of the branches above.
            views.setTextViewText(R.id.uv_index, weather.getCurrently().getUvIndex());


        } else {

            // Without weather, a refresh is requested unless the address id is already pending,
            // which avoids a second request for the same address.
            needRefresh=true;
            if(WidgetState.pendingAddressIds.contains(addressId)){
                needRefresh=false;
            }
            if(needRefresh) {
                requestWidgetRefresh(context, address, null);
            }

            // Placeholders keep the layout readable until data arrives.
            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(""));
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");

        }


        // Next, previous & refresh buttons
        PendingIntent widgetNext = createActionIntent(context, widgetId, "WIDGET_NEXT");
        // Each button gets its own PendingIntent because createActionIntent puts the action name
        // and widget id into the intent action.
        PendingIntent widgetPrevious = createActionIntent(context, widgetId, "WIDGET_PREVIOUS");
        PendingIntent widgetRefresh = createActionIntent(context, widgetId, "WIDGET_REFRESH");
        // Attach an on-click listener to the icon

        views.setOnClickPendingIntent(R.id.iv_next_widget, widgetNext);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, widgetPrevious);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, widgetRefresh);
        // The next and previous buttons are hidden, though their click intents stay attached.
        views.setViewVisibility(R.id.iv_next_widget, View.GONE);
        views.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        DebugLog.loge("isWidgetRefreshing: " + WidgetState.isWidgetRefreshing(widgetId));
        // While WidgetState reports this widget as refreshing, the static refresh icon is swapped
        // for the animated one.
        if (WidgetState.isWidgetRefreshing(widgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }


        // This overrides the choice above: when this call just requested a refresh, the animation
        // is shown even if WidgetState does not yet report refreshing.
        if(needRefresh) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }



        Intent homeIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action keeps each widget's PendingIntent distinct; with
        // request code 0 and FLAG_UPDATE_CURRENT, equal intents would share one PendingIntent and
        // overwrite each other's extras.
        homeIntent.setAction(String.valueOf(widgetId));
        homeIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent homePendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.main_view, homePendingIntent);

        // Tell the AppWidgetManager to perform an update on the current app widget
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Both preferences are stored as strings; Boolean.parseBoolean is true only for "true"
     * (ignoring case), so any other or missing value selects 24h and Celsius.
     */
    public void loadPreferences(Context context) {
        boolean is12hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

        if (is12hour) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        boolean fahrenheitTemp = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        if (fahrenheitTemp) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Used when no address can be chosen: it shows today's date and the current time, and a tap
     * opens SettingActivity with the widget id as an extra.
     */
    public RemoteViews buildEmptyViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        String todayDate = DateFormatter.formatCurrentDate(context, "EEE") + " " + DateFormatter.formatCurrentDate(context);


        views.setTextViewText(R.id.tv_day_widget_empty, todayDate);

        // Depends on timeFormat, so loadPreferences must run first or the "12h" default applies.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {

            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent homeIntent = new Intent(context, SettingActivity.class);
        homeIntent.setAction(String.valueOf(widgetId));
        homeIntent.putExtra("appWidgetId", widgetId);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent homePendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, homePendingIntent);
        return views;
    }

    private PendingIntent createActionIntent(Context context, int widgetId, String action) {
        // The broadcast is aimed at this provider class itself, so the tap returns through
        // onReceive.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // onReceive ignores any broadcast without this extra.
        intent.putExtra("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION", action);

        //-- give unique ID to action to prevent cancelling each intent each other
        //-- at this point put actionID in the action
        intent.setAction(action + String.valueOf(widgetId));

        // Request code 0 is shared by all buttons; uniqueness comes only from the action set
        // above.
        PendingIntent refreshIntentWidget = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return refreshIntentWidget;
    }


    /**
     * Callers pass either an address or an address id and null for the other; the service receives
     * both extras either way.
     */
    public void requestWidgetRefresh(Context context, Address address, String id) {
        final Intent serviceIntent = new Intent(context, WidgetService.class);
        serviceIntent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        serviceIntent.putExtra("ADDRESS_ENTITY", address);
        serviceIntent.putExtra("ADDRESS_ENTITY_ID", id);
        WidgetService.startWork(context, serviceIntent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Starts WidgetService when the provider becomes enabled; any failure to start it is
        // ignored.
        try {
            final Intent serviceIntent = new Intent(context, WidgetService.class);
            WidgetService.startWork(context, serviceIntent);
        } catch (Exception e) {
            // Nothing
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Clears the stored widget state before stopping the service when the provider is
            // disabled.
            WidgetState.resetWidgetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class)) {
                final Intent serviceIntent = new Intent(context, WidgetService.class);
                context.stopService(serviceIntent);
            }

        } catch (Exception e) {
            // Nothing
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Preferences are read once per batch, before any widget is drawn, so every widget in the
        // batch uses the same unit and time format.
        loadPreferences(context);
        // Each id is handled in its own try so that an exception in one widget only gets logged.
        for (int appWidgetId : appWidgetIds) {
            // An exception in one widget is logged so the remaining ids still update.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still handles the standard widget broadcasts, such as dispatching to
        // onUpdate; only the custom button actions are handled below.
        super.onReceive(context, intent);

        if (intent == null || intent.getExtras() == null) {
            return;
        }


        final Bundle extras = intent.getExtras();
        String action = "";
        // Stays -1 when the broadcast carries no widget id.
        int id = -1;

        if (extras.containsKey("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION", ""));
        }

        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }


        // Broadcasts that lack the action extra, including system ones that passed the earlier
        // checks, stop here.
        if (action.isEmpty()) {
            return;
        }

        DebugLog.loge("[" + id + "]: " + action);

        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }

        // These are three separate checks, and at most one can match a given action.
        if (action.equals("WIDGET_NEXT")) {
            navigator.showNextAddress(context, id);

        }

        if (action.equals("WIDGET_PREVIOUS")) {
            navigator.showPreviousAddress(context, id);
        }

        if (action.equals("WIDGET_REFRESH")) {
            // Removing the address id from the pending set lets renderWidget request again later
            // for this address instead of suppressing it.
            String addressId = WidgetState.getWidgetAddressId(context, id);
            if(WidgetState.pendingAddressIds.contains(addressId)){
                WidgetState.pendingAddressIds.remove(addressId);
            }
            WidgetState.setWidgetAddressId(id, addressId);
            WeatherUtils.updateLocationData(context);
            // The refresh is requested by address id only; the address object is passed as null.
            requestWidgetRefresh(context, null, addressId);
        }


    }


    /**
     * Always fills the first six hourly entries, not entries starting from the current hour, so
     * the hourly list must hold at least six items.
     */
    private void fillHourlyViews(RemoteViews views, WeatherEntity weather, int offset) {
        int[] images = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6};
        int[] times = {R.id.time_1, R.id.time_2, R.id.time_3, R.id.time_4, R.id.time_5, R.id.time_6};
        int[] temperatures = {R.id.temp_1, R.id.temp_2, R.id.temp_3, R.id.temp_4, R.id.temp_5, R.id.temp_6};

        ArrayList<DataHour> hours = weather.getHourly().getData();
        for (int i = 0; i < images.length; i++) {
            if (timeFormat.equals("12h")) {
                // Dots are stripped before upper-casing, so a marker written like "p.m." becomes
                // "PM".
                views.setTextViewText(times[i], DateFormatter.formatTime(hours.get(i).getTime() * 1000L, offset, "hh:mma").replaceAll("\\.", "").toUpperCase());
            } else {
                views.setTextViewText(times[i], DateFormatter.formatTime(hours.get(i).getTime() * 1000L, offset, "HH:mm").toUpperCase());

            }
            if (temperatureUnit.equals("C")) {
                // Unlike the main temperature, this value is not rounded before conversion; e.g.
                // 71.6 → 22.0 → 22.
                views.setTextViewText(temperatures[i], String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hours.get(i).getTemperature()))) + "°C");
            } else {
                views.setTextViewText(temperatures[i], String.valueOf(Math.round(hours.get(i).getTemperature())) + "°F");
            }
            views.setImageViewResource(images[i], WeatherUtils.getWeatherIconResource(hours.get(i).getIcon()));
        }
    }

    /**
     * As an inner class it uses the provider's navigator and renderWidget; doInBackground runs the
     * load off the main thread, and onPostExecute renders the result back on the main thread.
     */
    private class WeatherLoadTask extends AsyncTask<String, String, WeatherEntity> {
        private Context context;


        private AppWidgetManager appWidgetManager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String addressId;



        public WeatherLoadTask(Context context,AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address,String addressId) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.addressId = addressId;



        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            return loadWeather(params);

        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            showWeather(weatherEntity);

        }

        protected WeatherEntity loadWeather(String... params) {
            // A null result leads renderWidget to show placeholders and possibly request a
            // refresh.
            return navigator.loadWeather(context, addressId);
        }

        protected void showWeather(WeatherEntity weatherEntity) {
            renderWidget(context, appWidgetManager, widgetId, views, address,addressId,weatherEntity);
        }


    }


}
