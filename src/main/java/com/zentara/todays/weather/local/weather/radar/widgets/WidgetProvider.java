/*
 * Draws a home-screen weather widget for each widget id and handles its button taps. On an update,
 * it picks the address stored for that widget and loads cached weather on a background task. It
 * then binds the current reading, or the matching hourly entry, together with date, time and click
 * actions. If no address is selected, it shows an empty layout. Refresh taps come back through
 * onReceive, which clears the pending flag for the widget's address id, redraws the widgets and
 * starts WidgetService. The tempUnit and time_format fields are shared: loadSettings fills them
 * before the views read them.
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
import com.zentara.todays.weather.local.weather.radar.util.IconUtils;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.service.WidgetService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One provider instance holds the settings and task fields below, so each value set by
 * loadSettings is read back by the binding code of the same instance.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Created lazily in updateWidget and onReceive, because either method can be the first entry
     * point for a broadcast.
     */
    private WidgetAddressManager locationManager;
    /**
     * Defaults used until loadSettings runs; buildEmptyViews reads time_format directly after
     * loadSettings in the no-address branch.
     */
    private String tempUnit = "C";
    private String time_format = "12h";
    /**
     * Replaced on every updateWidget call, so only the most recently started task is referenced.
     */
    private WeatherFetchTask weatherTask = null;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * For one widget id: looks up the address at the widget's stored position, then either draws
     * the empty layout at once or defers drawing to a WeatherFetchTask.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (locationManager == null)
            locationManager = new WidgetAddressManager();
        boolean isCurrentLocation = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The position comes from WidgetState per widget id, so each widget can show a different
        // saved address.
        Address address = locationManager.selectAddress(context, WidgetState.getWidgetAddressPosition(context, appWidgetId), appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget);
        if (address == null) {
            // Settings are loaded here because buildEmptyViews reads time_format, and the
            // background task that would otherwise load them is not started in this branch.
            this.loadSettings(context);
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
        } else {
            // The address id is built from latitude and longitude; an address without geometry
            // gets an empty id, which is still passed to the task and the cache lookup.
            String addressId = address.getGeometry() == null ? "" : WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            weatherTask = new WeatherFetchTask(context, appWidgetManager, appWidgetId, remoteViews, address, addressId);
            weatherTask.execute("");
        }
    }

    // Loads the weather for the widget's address in the background
    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {

        /**
         * Holds everything bindWidgetViews needs so the result can be applied on the main thread
         * after the background load finishes.
         */
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews remoteViews;
        private Address address;
        private String addressId;

        public WeatherFetchTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews, Address fAddress, String id) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.remoteViews = remoteViews;
            this.address = fAddress;
            this.addressId = id;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Settings are read on the worker thread, before the weather lookup, so tempUnit and
            // time_format are set when onPostExecute binds the views.
            loadSettings(context);
            // May return null when nothing is cached for this id; bindWidgetViews treats null as
            // the case that needs a refresh.
            return locationManager.loadWeather(this.context, this.addressId);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread; the RemoteViews built in updateWidget are filled and pushed
            // to AppWidgetManager here.
            bindWidgetViews(this.context, this.appWidgetManager, this.appWidgetId, this.remoteViews, this.address, this.addressId, weatherEntity);
        }
    }

    // Binds the loaded weather data to the widget views
    private void bindWidgetViews(Context context, AppWidgetManager manager, int appWidgetId, RemoteViews remoteViews
            , Address fAddress, String addressId, WeatherEntity weatherEntity) {
        // Load date time
        String date = DateFormatter.formatCurrentDate(context, "EEE") + " " + DateFormatter.formatCurrentDate(context);
        // Raw offset plus daylight saving gives the device's current offset from UTC in
        // milliseconds, the form DateFormatter.formatCurrentTime takes.
        int deviceTimeZone = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            deviceTimeZone += TimeZone.getDefault().getDSTSavings(); // Daylight savings is in milliseconds also
        }
        String time = DateFormatter.formatCurrentTime(deviceTimeZone, "HH:mm");
        // The time text is set before the weather check, so even a null weather result shows the
        // current device time.
        remoteViews.setTextViewText(R.id.tv_date_time, this.time_format.equals("12h") ? DateFormatter.formatCurrentTime(deviceTimeZone, "hh:mm a") : time);
        remoteViews.setTextViewText(R.id.tv_day_widget, date);
        remoteViews.setTextViewText(R.id.tv_address_widget, fAddress.getFormatted_address());
        // load data weather and set view
        remoteViews.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
        // Set only when this call itself asks for a refresh, to force the spinner on near the end.
        boolean request = false;
        if (weatherEntity != null) {
            //time zone weather
            int msTimeZone;
            try {
                // The offset is in hours, possibly fractional; for example "5.5" gives 5.5 * 60 *
                // 60 * 1000 = 19800000 ms. An unparsable value falls back to 0.
                msTimeZone = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
                msTimeZone = 0;
            }
            // After this check msTimeZone equals deviceTimeZone in every case, so all later
            // formatting uses the device's offset.
            if (msTimeZone != deviceTimeZone)
                msTimeZone = deviceTimeZone;
            time = DateFormatter.formatCurrentTime(msTimeZone, "HH:mm");
            if (this.time_format.equals("12h"))
                time = DateFormatter.formatCurrentTime(msTimeZone, "hh:mm a");
            // Both stamps use the pattern "yyMMddHH", so they are equal only when year, month, day
            // and hour all match; minutes are ignored.
            String currentHourVal = DateFormatter.formatCurrentTime(msTimeZone, "yyMMddHH");
            // The currently time is multiplied by 1000 because it is in seconds and formatTime
            // expects milliseconds.
            String currentlyHourVal = DateFormatter.formatTime(weatherEntity.getCurrently().getTime() * 1000, msTimeZone, "yyMMddHH");
            // When the currently block is for this hour, it is shown; otherwise the code searches
            // the hourly list below.
            if (currentlyHourVal != null && currentHourVal.equals(currentlyHourVal)) {
                // Set weather status
                remoteViews.setTextViewText(R.id.tv_address_widget, fAddress.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(weatherEntity.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, IconUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
                if (tempUnit.equals("C")) {
                    // The stored temperature is treated as Fahrenheit: it is rounded, converted,
                    // then rounded again to a whole Celsius value.
                    long temperature = Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, temperature + "");
                    // Only the unit label changes between the two branches; the Fahrenheit branch
                    // shows the stored value rounded without conversion.
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    long temperature = Math.round(weatherEntity.getCurrently().getTemperature());
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, temperature + "");
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                }
                // Clears any bitmap set earlier on this view so the icon-based background stays
                // visible.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
            } else {
                ArrayList<DataHour> hours = new ArrayList<>();
                DataHour hour = null;
                boolean isExisted = false;
                // Linear scan for the first non-null hourly entry whose hour stamp equals the
                // current one; null entries are skipped.
                for (int i = 0; i < weatherEntity.getHourly().getData().size(); i++) {
                    DataHour dataHour = weatherEntity.getHourly().getData().get(i);
                    if (dataHour != null) {
                        String hourDayString = DateFormatter.formatTime(dataHour.getTime() * 1000, msTimeZone, "yyMMddHH");
                        if (currentHourVal.equals(hourDayString)) {
                            isExisted = true;
                            hour = dataHour;
                            break;
                        }
                    }
                }
                // If no hour matches, only the date, time, address and default background are set,
                // and no refresh is requested from this branch.
                if (isExisted) {
                    // Set weather status
                    remoteViews.setTextViewText(R.id.tv_address_widget, fAddress.getFormatted_address());
                    remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(hour.getSummary(), context));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(hour.getIcon()));
                    remoteViews.setImageViewResource(R.id.iv_default_background_widget, IconUtils.getBackgroundResource(hour.getIcon()));
                    if (tempUnit.equals("C")) {
                        long temperature = Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(hour.getTemperature())));
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, temperature + "");
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        long temperature = Math.round(hour.getTemperature());
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, temperature + "");
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                    // 1800 * 1000 ms is 30 minutes; hourly data older than that triggers a
                    // background refresh while the cached hour is still shown.
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800 * 1000)
                        requestRefresh(context, fAddress, null);
                }
            }
        } else {
            // pendingAddressIds keeps repeated redraws from queuing another refresh for an address
            // id that already has one in flight.
            if (!WidgetState.pendingAddressIds.contains(addressId)) {
                request = true;
                requestRefresh(context, fAddress, null);
            }
            // Placeholders are shown until the refresh arrives; the empty icon strings select
            // whatever default the utilities return for an unknown icon.
            remoteViews.setTextViewText(R.id.tv_address_widget, "--");
            remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
            remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(""));
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, IconUtils.getBackgroundResource(""));
            remoteViews.setTextViewText(R.id.tv_temperature_widget, "");
            remoteViews.setTextViewText(R.id.tv_temperature_type, "");
        }

        PendingIntent pendingNextIntent = null;
        PendingIntent pendingPreviousIntent = null;
        PendingIntent pendingRefreshIntent = null;

        // Each action intent carries the widget id and action name, so onReceive can tell which
        // widget and which button was tapped.
        pendingNextIntent = createActionIntent(context, appWidgetId, "WIDGET_NEXT");
        pendingPreviousIntent = createActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        pendingRefreshIntent = createActionIntent(context, appWidgetId, "WIDGET_REFRESH");

        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPreviousIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
        // Next and previous are hidden, so their click intents are attached but cannot be tapped
        // in this layout.
        remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
        DebugLog.loge("isWidgetRefreshing: " + WidgetState.isWidgetRefreshing(appWidgetId));
        // The refresh button and its animation view are swapped so only one of them is visible,
        // based on the per-widget refreshing state.
        if (WidgetState.isWidgetRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // A refresh started in this call forces the animation on, even if WidgetState does not yet
        // report the widget as refreshing.
        if (request) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        // Open activity
        Intent actIntent = new Intent(context, SettingActivity.class);
        // The widget id is used as the action so intents for different widgets are not equal; with
        // request code 0 and FLAG_UPDATE_CURRENT they would otherwise share one PendingIntent and
        // its extras.
        actIntent.setAction(String.valueOf(appWidgetId));
        actIntent.putExtra("KEY_LOCATION_WIDGET", fAddress.getFormatted_address());
        // CLEAR_TASK with NEW_TASK starts SettingActivity in a fresh task, dropping any existing
        // activities in it.
        actIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent activityIntent = PendingIntent.getActivity(context, 0
                , actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget, activityIntent);

        // Pushes the whole view set at once; nothing reaches the widget until this call.
        manager.updateAppWidget(appWidgetId, remoteViews);
    }

    public void loadSettings(Context context) {
        // Both settings are stored as strings; any value other than "true" (ignoring case),
        // including a missing one, gives 24h or Celsius.
        boolean is_fomatted = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        if (is_fomatted) {
            this.time_format = "12h";
        } else {
            this.time_format = "24h";
        }
        boolean is_fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        if (is_fahrenheit) {
            this.tempUnit = "F";
        } else {
            this.tempUnit = "C";
        }
    }

    /**
     * Builds the layout shown when a widget has no address: date, time, default background, and a
     * tap that opens SettingActivity with the widget id.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // set date time
        String date = DateFormatter.formatCurrentDate(context, "EEE") + " " + DateFormatter.formatCurrentDate(context);
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, date);
        // set for others field
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        // The time is formatted by UtilsLib from the current millis, not by the offset-based
        // DateFormatter used in bindWidgetViews.
        if (this.time_format.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        // open app when click view
        Intent actIntent = new Intent(context, SettingActivity.class);
        // Same per-widget action trick as in bindWidgetViews, so each empty widget keeps its own
        // extra widget id.
        actIntent.setAction(String.valueOf(appWidgetId));
        actIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        actIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activityIntent = PendingIntent.getActivity(context, 0
                , actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, activityIntent);
        return remoteViews;
    }

    // Create action request intent
    private PendingIntent createActionIntent(Context context, int appWidgetId, String intentAction) {
        // Targets the runtime class of this provider, so the broadcast returns to onReceive here.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // onReceive reads the button name from this extra; the action string below only keeps the
        // PendingIntents of different buttons and widgets distinct.
        intent.putExtra("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION", intentAction);
        // For example, "WIDGET_REFRESH" on widget 42 gets the action "WIDGET_REFRESH42".
        intent.setAction(intentAction + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Asks the widget service to refresh the weather
    public void requestRefresh(Context context, Address address, String addressId) {
        Intent refreshIntent = new Intent(context, WidgetService.class);
        refreshIntent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        refreshIntent.putExtra("ADDRESS_ENTITY", address);
        refreshIntent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.startWork(context, refreshIntent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            // Starts the service when the first widget is placed; any failure to start is
            // swallowed so the enable broadcast does not crash.
            WidgetService.startWork(context, new Intent(context, WidgetService.class));
        } catch (Exception e) {}
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Runs when the last widget is removed: stored widget state is reset and the service
            // is stopped only if it is running.
            WidgetState.resetWidgetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class)) {
                Intent intent = new Intent(context, WidgetService.class);
                context.stopService(intent);
            }
        } catch (Exception e) {}
        // Called after cleanup so the base class sees the disable after state is cleared;
        // exceptions above cannot skip it.
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget is wrapped separately so a failure on one id is logged and the remaining ids
        // are still drawn.
        for (int appWidgetId : appWidgetIds) {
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
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String intentAction = "";
            // -1 marks a broadcast that carried no widget id extra.
            int appWidgetId = -1;
            if (bundle.containsKey("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION")) {
                intentAction = String.valueOf(bundle.getString("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION", ""));
            }
            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
            // Only broadcasts built by createActionIntent carry the action extra; all others skip
            // straight to super.onReceive.
            if (!intentAction.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + intentAction);
                if (locationManager == null)
                    locationManager = new WidgetAddressManager();
                if (intentAction.equals("WIDGET_NEXT"))
                    locationManager.showNextAddress(context, appWidgetId);
                if (intentAction.equals("WIDGET_PREVIOUS"))
                    locationManager.showPreviousAddress(context, appWidgetId);
                if (intentAction.equals("WIDGET_REFRESH")) {
                    String addressId = WidgetState.getWidgetAddressId(context, appWidgetId);
                    // The id is removed from the pending set so the redraw below is not blocked by
                    // a refresh already marked as in flight.
                    if (WidgetState.pendingAddressIds.contains(addressId)) {
                        WidgetState.pendingAddressIds.remove(addressId);
                    }
                    WidgetState.setWidgetAddressId(appWidgetId, addressId);
                    // The widgets are redrawn before the service starts, so the view can reflect
                    // the new refresh state before fresh data arrives.
                    WeatherUtils.updateWidgets(context);
                    requestRefresh(context, null, addressId);
                }
            }
        }
        // The base class routes the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled, so it must run for every intent, including the custom ones handled above.
        super.onReceive(context, intent);
    }
}
