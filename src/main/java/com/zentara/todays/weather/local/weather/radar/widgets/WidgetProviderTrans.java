/*
 * Home-screen widget provider that shows the time, the date and the weather for the address
 * assigned to each widget instance. onUpdate loads the time-format and temperature-unit
 * preferences into fields. For each widget id, updateWidget picks the address through
 * WidgetAddressManager and draws an empty layout if there is none; otherwise it starts a
 * WeatherLoadTask that reads weather off the main thread and hands it to updateWidgetViews. The
 * next, previous and refresh buttons send broadcasts back to this provider with a custom action
 * extra, and onReceive routes them to the address manager or to WidgetTransService. Refresh and
 * pending-address flags live in WidgetState's static fields.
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
import com.zentara.todays.weather.local.weather.radar.service.WidgetTransService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WidgetProviderTrans extends AppWidgetProvider {

    /**
     * Created lazily by both onReceive and updateWidget, because either can run first on a fresh
     * provider instance.
     */
    private WidgetAddressManager addressManager;
    /**
     * "C" or "F". It stays at this default until loadPreferences runs, which happens in onUpdate.
     */
    private String temperatureUnit = "C";
    /**
     * "12h" or "24h". buildEmptyView and updateWidgetViews compare against these exact strings.
     */
    private String timeFormat = "12h";
    private PreferenceHelper preferences = new PreferenceHelper();
    private WeatherLoadTask loadTask = null;

    @Override
    public void onEnabled(Context context) {
        // The framework calls onEnabled when the first instance of this widget is placed, so the
        // service is started once per group of widgets.
        super.onEnabled(context);
        // Start widget service
        try {
            Intent intent = new Intent(context, WidgetTransService.class);
            WidgetTransService.startWork(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Stop widget service
        try {
            // Runs when the last instance is removed. It clears the saved widget-address JSON and
            // the in-memory refresh map before stopping the service.
            WidgetState.resetWidgetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetTransService.class)) {
                Intent intent = new Intent(context, WidgetTransService.class);
                context.stopService(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        loadPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            // A failure on one widget is logged so the remaining IDs still update.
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
        // The base class turns standard widget broadcasts into onUpdate, onEnabled and similar
        // calls. Broadcasts from createActionIntent carry the custom action extra and are handled
        // below.
        super.onReceive(context, intent);
        // Stays -1 when the broadcast carries no widget id.
        int appWidgetId = -1;
        String action = "";
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION")) {
                action = String.valueOf(bundle.getString("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION", ""));
            }
            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            // Only broadcasts built by createActionIntent set this extra, so framework broadcasts
            // skip the block.
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);
                if (addressManager == null) {
                    addressManager = new WidgetAddressManager();
                }
                if (action.equals("WIDGET_NEXT")) {
                    addressManager.showNextAddress(context, appWidgetId);
                }
                if (action.equals("WIDGET_PREVIOUS")) {
                    addressManager.showPreviousAddress(context, appWidgetId);
                }

                // Marks the widget as refreshing with its saved address id, so isWidgetRefreshing
                // is true and the redraw shows the spinner. The id is also removed from the
                // pending list, and then the service is asked to fetch that id. If no id was
                // saved, the empty string leaves the widget not marked as refreshing.
                if (action.equals("WIDGET_REFRESH")) {
                    String addressId = WidgetState.getWidgetAddressId(context, appWidgetId);
                    if (WidgetState.pendingAddressIds.contains(addressId)) {
                        WidgetState.pendingAddressIds.remove(addressId);
                    }
                    WidgetState.setWidgetAddressId(appWidgetId, addressId);
                    WeatherUtils.updateWidgets(context);
                    startRefreshService(context, null, addressId);
                }
            }
        }
    }

    public void loadPreferences(Context context) {
        // The flags are stored as strings. parseBoolean gives false for anything but a
        // case-insensitive "true", including null, so the fallback is 24h and Celsius.
        boolean isTimeFormat12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        timeFormat = isTimeFormat12h ? "12h" : "24h";

        boolean isFah = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        temperatureUnit = isFah ? "F" : "C";
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (addressManager == null) {
            addressManager = new WidgetAddressManager();
        }

        preferences.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The widget's stored position picks the address. Null means there are no stored addresses.
        Address address = addressManager.selectAddress(context, WidgetState.getWidgetAddressPosition(context, appWidgetId), appWidgetId);
        // The view is filled later on the main thread by the load task, not here.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans);
        if (address == null) {
            RemoteViews emptyView = buildEmptyView(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, emptyView);
            return;
        }
        // Computed the same way selectAddress saves it, so the lookup key matches the saved id.
        String addressId = address.getGeometry() == null ? "" : WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

        loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, remoteView, address, addressId);
        // fetchWeather ignores the parameter array.
        loadTask.execute(new String[]{""});
    }

    /**
     * Shown when there are no addresses. It displays today's day and time, and a tap opens
     * SettingActivity with the widget id.
     */
    public RemoteViews buildEmptyView(Context context, int appWidgetId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        String dayName = DateFormatter.formatCurrentDate(context, "EEE");
        String monthDayName = DateFormatter.formatCurrentDate(context);
        String day = dayName + " " + monthDayName;
        remoteView.setTextViewText(R.id.tv_day_widget_empty, day);

        if (timeFormat.equals("12h")) {
            String dateTime = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            remoteView.setTextViewText(R.id.tv_time_widget_empty, dateTime);
        } else {
            String dateTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            remoteView.setTextViewText(R.id.tv_time_widget_empty, dateTime);
        }

        Intent clickIntent = new Intent(context, SettingActivity.class);
        // PendingIntents with the same request code compare by action. Setting the action to the
        // widget id keeps one PendingIntent per widget, so FLAG_UPDATE_CURRENT does not overwrite
        // another widget's extras.
        clickIntent.setAction(String.valueOf(appWidgetId));
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        clickIntent.setFlags(intentFlags);
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.ll_widget_empty, clickPendingIntent);
        return remoteView;
    }

    /**
     * Fills the view in one of three ways. Weather from the current hour uses currently; otherwise
     * it uses the matching hourly entry, and null weather gives placeholders plus a refresh. It
     * then wires the buttons, sets the spinner and pushes the view.
     */
    private void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteView, Address address, String addressId, WeatherEntity weather) {
        boolean isUpdating = false;
        String dayName = DateFormatter.formatCurrentDate(context, "EEE");
        String monthDayName = DateFormatter.formatCurrentDate(context);
        String day = dayName + " " + monthDayName;
        // Device offset in ms, with DST savings added while DST is in effect. For example, UTC+1
        // during DST gives 3,600,000 + 3,600,000 = 7,200,000.
        int offsetTimeZone = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            offsetTimeZone += TimeZone.getDefault().getDSTSavings();
        }
        String currentTime24h = DateFormatter.formatCurrentTime(offsetTimeZone, "HH:mm");
        String currentTime = timeFormat.equals("12h") ? DateFormatter.formatCurrentTime(offsetTimeZone, "hh:mm a") : currentTime24h;
        remoteView.setTextViewText(R.id.tv_date_time, currentTime);
        remoteView.setTextViewText(R.id.tv_day_widget, day);
        remoteView.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        if (weather != null) {
            int offsetTimeZoneWeather = 0;
            try {
                // The stored offset is in hours. "5.5" becomes 5.5 × 3,600,000 = 19,800,000 ms; a
                // parse failure leaves 0.
                offsetTimeZoneWeather = (int) (Float.parseFloat(weather.getOffset()) * 60f * 60f * 1000f);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Any value that differs is replaced by the device offset, so every time below is
            // formatted with the device offset.
            if (offsetTimeZoneWeather != offsetTimeZone) {
                offsetTimeZoneWeather = offsetTimeZone;
            }
            currentTime24h = DateFormatter.formatCurrentTime(offsetTimeZoneWeather, "HH:mm");
            currentTime = timeFormat.equals("12h") ? DateFormatter.formatCurrentTime(offsetTimeZoneWeather, "hh:mm a") : currentTime24h;
            // Keys cut to the hour, such as 24031514 for 14:xx on the 15th. The currently block is
            // used only when its timestamp falls in the same hour as now.
            String currentTimeFormat = DateFormatter.formatCurrentTime(offsetTimeZoneWeather, "yyMMddHH");
            String dateTimeWeather = DateFormatter.formatTime(weather.getCurrently().getTime() * 1000L, offsetTimeZoneWeather, "yyMMddHH");
            if (dateTimeWeather != null && currentTimeFormat != null && currentTimeFormat.equals(dateTimeWeather)) {
                remoteView.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                remoteView.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weather.getCurrently().getSummary(), context));
                remoteView.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(weather.getCurrently().getIcon()));

                if (temperatureUnit.equals("C")) {
                    // The raw value is rounded, converted with WeatherUtils.fahrenheitToCelsius
                    // and rounded again for display. The Fahrenheit branch rounds only once.
                    remoteView.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature()))));
                    remoteView.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    remoteView.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weather.getCurrently().getTemperature()));
                    remoteView.setTextViewText(R.id.tv_temperature_type, "O F");
                }

                remoteView.setImageViewBitmap(R.id.iv_background_widget, null);
            } else {
                // Load detail current date time
                List<DataHour> hourDetails = new ArrayList<>();
                DataHour hourDetail = null;
                boolean isExistCurrentHour = false;
                for (int i = 0; i < weather.getHourly().getData().size(); i++) {
                    hourDetail = weather.getHourly().getData().get(i);
                    if (hourDetail != null) {
                        String hourDetailName = DateFormatter.formatTime(hourDetail.getTime() * 1000L, offsetTimeZoneWeather, "yyMMddHH");

                        if (currentTimeFormat.equals(hourDetailName)) {
                            isExistCurrentHour = true;
                            break;
                        }

                    }
                }

                if (isExistCurrentHour) {
                    remoteView.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    remoteView.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(hourDetail.getSummary(), context));
                    remoteView.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(hourDetail.getIcon()));

                    if (temperatureUnit.equals("C")) {
                        remoteView.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(hourDetail.getTemperature()))));
                        remoteView.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        remoteView.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(hourDetail.getTemperature()));
                        remoteView.setTextViewText(R.id.tv_temperature_type, "O F");
                    }

                    remoteView.setImageViewBitmap(R.id.iv_background_widget, null);
                    // The refresh starts only when the stored data is at least 30 minutes
                    // (1,800,000 ms) old.
                    if (System.currentTimeMillis() - weather.getUpdatedTime() >= 1000 * 60 * 30) {
                        startRefreshService(context, address, null);
                    }
                }
            }
        } else {
            // No weather stored yet. A refresh starts only if this address is not already pending,
            // and isUpdating then forces the spinner on.
            if (!WidgetState.pendingAddressIds.contains(addressId)) {
                isUpdating = true;
                startRefreshService(context, address, null);
            }

            remoteView.setTextViewText(R.id.tv_address_widget, "--");
            remoteView.setTextViewText(R.id.tv_summary_widget, "--");
            remoteView.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(""));
            remoteView.setImageViewResource(R.id.iv_default_background_widget, IconUtils.getBackgroundResource(""));
            remoteView.setTextViewText(R.id.tv_temperature_widget, "");
            remoteView.setTextViewText(R.id.tv_temperature_type, "");
        }

        PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent previousPendingIntent = createActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "WIDGET_REFRESH");

        remoteView.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
        remoteView.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
        remoteView.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

        DebugLog.loge("isWidgetRefreshing: " + WidgetState.isWidgetRefreshing(appWidgetId));
        // Shows the animated icon instead of the refresh button while this widget's refresh map
        // entry holds an address id.
        if (WidgetState.isWidgetRefreshing(appWidgetId)) {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // Overrides the check above, because the refresh just started here has not yet marked the
        // widget.
        if (isUpdating) {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // A tap on the body opens SettingActivity with the shown address. The widget-id action
        // keeps each widget's PendingIntent separate, as in buildEmptyView.
        Intent clickIntent = new Intent(context, SettingActivity.class);
        clickIntent.setAction(String.valueOf(appWidgetId));
        clickIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        clickIntent.setFlags(intentFlags);
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.ll_widget, clickPendingIntent);

        // Replaces the whole widget view with the one built here.
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Targets this provider's own class, so the broadcast comes back to onReceive.
     */
    private PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION", action);
        // Makes the action unique per button and widget, such as "WIDGET_NEXT12". This way the
        // request code 0 with FLAG_UPDATE_CURRENT does not merge the buttons or widgets into one
        // PendingIntent.
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Callers pass either an address or an address id and leave the other null.
     */
    public void startRefreshService(Context context, Address address, String addressId) {
        Intent intent = new Intent(context, WidgetTransService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetTransService.startWork(context, intent);
    }

    /**
     * Runs addressManager.loadWeather on a background thread and applies the result on the main
     * thread through updateWidgetViews. It keeps references to the RemoteViews and context passed
     * in by updateWidget.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String addressId;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address, String addressId) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.addressId = addressId;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            return fetchWeather(params);
        }

        @Override
        protected void onPostExecute(WeatherEntity weather) {
            applyWeather(weather);
        }

        protected WeatherEntity fetchWeather(String... params) {
            WeatherEntity weather = addressManager.loadWeather(context, addressId);
            return weather;
        }

        protected void applyWeather(WeatherEntity weather) {
            updateWidgetViews(context, appWidgetManager, widgetId, views, address, addressId, weather);
        }
    }
}
