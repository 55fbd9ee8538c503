/*
 * Drives a home-screen weather widget. onUpdate reads the time-format and unit preferences once,
 * then for each widget id updateWidget picks that widget's address through WidgetAddressManager.
 * It either shows an empty layout or starts an UpdateTask, which loads weather off the main thread
 * and passes it to renderWidget. renderWidget fills the RemoteViews, wires the click
 * PendingIntents and pushes the views to AppWidgetManager. Taps come back as broadcasts to this
 * same class, and onReceive handles them by moving between addresses or asking WidgetService to
 * refresh. Per-widget positions, refresh flags and the set of pending address ids are shared
 * through WidgetState.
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
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.service.WidgetService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NewWidgetProviderTrans extends AppWidgetProvider {

    /**
     * Created lazily by updateWidget or onReceive. UpdateTask.doInBackground also uses it and
     * relies on updateWidget having set it first.
     */
    private WidgetAddressManager addressNavigator;
    /**
     * Compared by exact string. It stays "C" until loadPreferences overwrites it.
     */
    private String temperatureUnit = "C";
    /**
     * Stays "12h" until loadPreferences runs. Any value other than "12h" renders the 24-hour
     * pattern.
     */
    private String timeFormat = "12h";
    /**
     * Holds only the task started most recently. A new updateWidget call replaces the reference,
     * but earlier tasks still run to completion.
     */
    private UpdateTask updateTask = null;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * Chooses the address for one widget and starts the render path. With no address it updates
     * synchronously with the empty layout; otherwise rendering happens later, when UpdateTask
     * finishes.
     */
    public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, int widgetId) {
        if(addressNavigator == null)
            addressNavigator = new WidgetAddressManager();



        preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);

        // The address position is read per widget from WidgetState, so each widget can show a
        // different saved location.
        Address address = addressNavigator.selectAddress(context, WidgetState.getWidgetAddressPosition(context, widgetId), widgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_new_trans);

        if (address == null) {
            remoteViews = createEmptyViews(context, widgetId);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        } else {
            // When the address has no geometry, the id falls back to an empty string and the
            // weather lookup is keyed by that.
            String addressId = address.getGeometry() == null ? "" : WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // This RemoteViews is not filled yet; renderWidget populates it on the main thread
            // once loading has finished.
            updateTask = new UpdateTask(context, appWidgetManager, widgetId, remoteViews, address, addressId);
            updateTask.execute("");
        }
    }

    /**
     * Builds the widget from the loaded weather. Current conditions are used when their hour
     * matches now; otherwise the matching hourly entry is used. With no weather it shows
     * placeholders and may request a refresh. Click targets and the refresh indicator are set
     * last, and then the views are pushed.
     */
    private void renderWidget(Context context, AppWidgetManager appWidgetManager,
                              int widgetId, RemoteViews remoteViews,
                              Address address, String addressId,
                              WeatherEntity weatherEntity) {

        String currentDate = DateFormatter.formatCurrentDate(context, "EEE") + " " +
                DateFormatter.formatCurrentDate(context);

        // Device offset in milliseconds including daylight saving. For example, a zone one hour
        // ahead during summer time gives 3,600,000 + 3,600,000 = 7,200,000.
        int timeZoneOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance()
                .getTime())) timeZoneOffset += TimeZone.getDefault().getDSTSavings();

        // The 24-hour text is built first and replaced only when the 12-hour format is selected.
        String currentTime = DateFormatter.formatCurrentTime(timeZoneOffset, "HH:mm");
        if(timeFormat.equals("12h"))
            currentTime = DateFormatter.formatCurrentTime(timeZoneOffset, "hh:mm a");



        remoteViews.setTextViewText(R.id.tv_date_time, currentTime);
        remoteViews.setTextViewText(R.id.tv_day_widget, currentDate);
        // Set before the weather branch, because the no-data path below overwrites it with "--".
        remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        boolean isNeedRefresh = false;
        if (weatherEntity == null) {

            // A request goes out only if this address id is not already pending, which keeps
            // repeated renders from queuing duplicate refreshes. isNeedRefresh later forces the
            // spinner on.
            if(!WidgetState.pendingAddressIds.contains(addressId)) {
                refreshWidgetService(context, address, null);
                isNeedRefresh = true;
            }

            remoteViews.setTextViewText(R.id.tv_address_widget, "--");
            remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
            remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(""));
            remoteViews.setTextViewText(R.id.tv_temperature_widget, "");
            remoteViews.setTextViewText(R.id.tv_temperature_type, "");
        } else {

            int offsetWeather = timeZoneOffset;
            try {
                // The offset arrives as hours in a string, for example "5.5" gives 5.5 × 3,600,000
                // = 19,800,000 ms. If parsing fails, the device offset is kept.
                offsetWeather = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // The device time zone always wins over the offset reported with the weather data
            if(offsetWeather != timeZoneOffset)
                offsetWeather = timeZoneOffset;

            String currentDateForLocation = DateFormatter.formatCurrentTime(offsetWeather, "HH:mm");
            if(timeFormat.equals("12h"))
                currentDateForLocation = DateFormatter.formatCurrentTime(offsetWeather, "hh:mm a");

            // Both sides are reduced to a yyMMddHH hour key. The currently time is in seconds,
            // hence the ×1000 before formatting.
            String currentHour = DateFormatter.formatCurrentTime(offsetWeather, "yyMMddHH");
            String currentlyHour = DateFormatter.formatTime(weatherEntity.getCurrently().getTime() * 1000, offsetWeather, "yyMMddHH");
            if(currentlyHour != null && currentHour.equals(currentlyHour)) {
                remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(weatherEntity.getCurrently().getIcon()));

                if(temperatureUnit.equals("C")) {
                    // In C mode the value is rounded to a whole number, converted, then rounded
                    // again. In F mode it is only rounded.
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                }
            } else {
                // Current data is from another hour: use the matching hourly entry instead
                ArrayList<DataHour> items = new ArrayList<>();
                // After the loop, item holds either the matching entry or, when none matched, the
                // last element. isExist is what tells those two cases apart.
                DataHour item = null;
                boolean isExist = false;
                // Each hourly entry is keyed the same way as currentHour, and the first entry
                // whose hour equals now is taken. Null entries are skipped.
                for (int i = 0; i < weatherEntity.getHourly().getData().size(); i++) {
                    item = weatherEntity.getHourly().getData().get(i);
                    if(item != null) {
                        String dataHour = DateFormatter.formatTime(item.getTime() * 1000, offsetWeather, "yyMMddHH");
                        if (currentHour.equals(dataHour)) {
                            isExist = true;
                            break;
                        }
                    }
                }

                // If no hourly entry matches, or the list is empty, nothing about the weather is
                // set. The widget then keeps only its date, time and address.
                if(isExist && item != null) {
                    remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(item.getSummary(), context));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(item.getIcon()));
                    if(temperatureUnit.equals("C")) {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(item.getTemperature()))));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(item.getTemperature()));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                    }

                    // Last updated time
                    if(System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000) {
                        // Start update weather
                        refreshWidgetService(context, address, null);
                    }
                }
            }
        }

        // Each button gets a PendingIntent whose action includes the widget id, so buttons and
        // widgets do not overwrite one another's intents.
        PendingIntent pendingNextIntent = createActionIntent(context, widgetId, "WIDGET_NEXT");
        PendingIntent pendingPreIntent = createActionIntent(context, widgetId, "WIDGET_PREVIOUS");
        PendingIntent pendingRefreshIntent = createActionIntent(context, widgetId, "WIDGET_REFRESH");

        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPreIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);



        // Next and previous are hidden here even though their click intents were attached just
        // above.
        remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        DebugLog.loge("isWidgetRefreshing: " + WidgetState.isWidgetRefreshing(widgetId));
        // The spinner replaces the refresh button while WidgetState marks this widget as
        // refreshing.
        if(WidgetState.isWidgetRefreshing(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }



        // Runs after the WidgetState check so that a request issued during this render always
        // shows the spinner.
        if(isNeedRefresh) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent intent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes each widget's activity intent distinct. Without
        // it, request code 0 plus FLAG_UPDATE_CURRENT would make every widget share one
        // PendingIntent.
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingLayout = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget, pendingLayout);

        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }



    /**
     * Both settings are stored as strings and parsed with Boolean.parseBoolean. A missing value or
     * anything other than "true" (ignoring case) selects 24-hour time and Celsius.
     */
    public void loadPreferences(final Context context) {

        if(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)))
            timeFormat = "12h";
        else timeFormat = "24h";

        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));

        if(isFahrenheit)
            temperatureUnit = "F";
        else temperatureUnit = "C";
    }

    /**
     * Layout shown when no address is available. Tapping it opens SettingActivity with the widget
     * id as an extra, so that widget can be set up.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        String currentDate = DateFormatter.formatCurrentDate(context, "EEE") + " " +
                DateFormatter.formatCurrentDate(context);
        views.setTextViewText(R.id.tv_day_widget_empty, currentDate);

        // Uses the device clock directly, since no weather offset exists on this path.
        if(timeFormat.equals("12h"))
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));

        // Go to setting activity
        Intent intent = new Intent(context, SettingActivity.class);
        // As in renderWidget, the id as the action keeps each widget's PendingIntent separate
        // despite the shared request code 0.
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingLayout = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, pendingLayout);

        return views;
    }

    private PendingIntent createActionIntent(Context context, int widgetId,
                                             String action) {
        // An explicit broadcast to this provider class, so the tap arrives in onReceive.
        Intent go = new Intent(context, getClass());
        go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        go.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The plain action name travels in this extra and is compared in onReceive. The
        // id-suffixed action set below, such as "WIDGET_NEXT42", only makes the intent unique.
        go.putExtra("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION", action);
        go.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0, go, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Asks WidgetService to refresh. Callers pass either an address (renderWidget) or only an
     * address id (onReceive), leaving the other argument null.
     */
    public void refreshWidgetService(Context context, Address address, String addressId) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.startWork(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            Intent intent = new Intent(context, WidgetService.class);
            WidgetService.startWork(context, intent);
        } catch (Exception e) {}
    }

    @Override
    public void onDisabled(Context context) {
        try {
            WidgetState.resetWidgetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class))
                context.stopService(new Intent(context, WidgetService.class));
        } catch (Exception ignored) {}
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Preferences are read once for all widgets. A failure on one widget is logged so the
        // remaining widgets still update.
        loadPreferences(context);
        // Each widget is updated inside its own try block.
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
        // The superclass dispatches the standard widget broadcasts, such as updates, before the
        // custom button actions are checked here.
        super.onReceive(context, intent);

        if(intent!= null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String widgetAction = "";
            // Stays -1 if the id extra is absent. If the key exists, getInt's own default of 0
            // applies only when the stored value is not an int.
            int appWidgetId = -1;
            if (bundle.containsKey("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION"))
                widgetAction = String.valueOf(bundle.getString("com.zentara.todays.weather.local.weather.radarWIDGET_ACTION", ""));
            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            // Broadcasts without the action extra, including system widget updates, skip
            // everything below.
            if(!widgetAction.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + widgetAction);
                if(addressNavigator == null)
                    addressNavigator = new WidgetAddressManager();

                // Next and previous only move the stored address position. They do not render
                // here.
                if(widgetAction.equals("WIDGET_NEXT"))
                    addressNavigator.showNextAddress(context, appWidgetId);
                if(widgetAction.equals("WIDGET_PREVIOUS"))
                    addressNavigator.showPreviousAddress(context, appWidgetId);
                if(widgetAction.equals("WIDGET_REFRESH")) {
                    // For refresh, the widget's address id is taken off the pending set so that
                    // later renders may request it again. Location data is then updated and the
                    // service is asked to refresh by id only.
                    String addressId = WidgetState.getWidgetAddressId(context, appWidgetId);

                    if(WidgetState.pendingAddressIds.contains(addressId)) {
                        WidgetState.pendingAddressIds.remove(addressId);
                    }

                    WidgetState.setWidgetAddressId(appWidgetId, addressId);
                    WeatherUtils.updateLocationData(context);
                    refreshWidgetService(context, null, addressId);
                }
            }
        }
    }

    /**
     * An inner, non-static class, so it calls the provider's renderWidget and reads its
     * addressNavigator. The captured views and address are handed back unchanged after loading.
     */
    private class UpdateTask extends AsyncTask<String, String, WeatherEntity> {
        private Context appContext;
        private AppWidgetManager appWidgetManager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String addressId;

        public UpdateTask(Context appContext, AppWidgetManager appWidgetManager, int widgetId,
                          RemoteViews views, Address address, String addressId) {
            this.appContext = appContext;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.addressId = addressId;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Runs off the main thread. The params argument is ignored; the address id captured at
            // construction is used instead.
            return addressNavigator.loadWeather(appContext, addressId);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread, where RemoteViews is filled and pushed, even when
            // weatherEntity is null.
            renderWidget(appContext, appWidgetManager, widgetId, views, address, addressId, weatherEntity);
        }
    }
}
