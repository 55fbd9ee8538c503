/*
 * Refreshes home-screen weather widgets for one address per queued job, and keeps a half-hour
 * redraw timer running while the service lives. onHandleWork resolves the address from the intent
 * and passes it to refreshForAddress. That method either starts current-location detection or
 * loads cached weather through AddressWeatherTask; fresh cache only triggers a redraw, while stale
 * or missing cache starts a WeatherFetcher request. onRequestSucceeded and onRequestFailed hand
 * parsing, saving or cache fallback to background tasks. The shared WidgetState refreshing and
 * pending sets are cleared or filled as each request ends.
 */
package com.zentara.todays.weather.local.weather.radar.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.LocationNetwork;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.location.Geometry;
import com.zentara.todays.weather.local.weather.radar.models.location.Location;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.LocationFetcher;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.network.WeatherCallback;
import com.zentara.todays.weather.local.weather.radar.network.WeatherFetcher;
import com.zentara.todays.weather.local.weather.radar.util.PermissionHelper;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.widgets.WidgetState;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Fetches weather data when the widget updates.
 */
public class WidgetService extends JobIntentService implements Handler.Callback, WeatherCallback
{
    /**
     * Set to the service itself in onCreate. The tasks and handleMessage use it for cache access
     * and widget redraws.
     */
    private Context context;
    private LocationFetcher locationRequester;
    private WeatherFetcher weatherRequester;
    private Handler handler;
    /**
     * Tags this service's refresh messages, so removeMessages cancels only these.
     */
    private final int refreshMessageId = 0x16;
    String lastAddressId;

    public static void startWork(Context context, Intent intent)
    {
        try {
            // JobIntentService expects the same job id for every enqueue of this class. A thrown
            // enqueue is only printed, so the caller gets no sign that the work was dropped.
            enqueueWork(context, WidgetService.class, 103400, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate()
    {
        super.onCreate();
        context = this;

        locationRequester = new LocationFetcher(this);
        weatherRequester = new WeatherFetcher(this);
        // Starts the half-hour redraw cycle. handleMessage keeps renewing it until cancelRefresh
        // runs from onStopCurrentWork or onDestroy.
        scheduleRefresh(AlarmManager.INTERVAL_HALF_HOUR);
        try {
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Only intents carrying a WIDGET_REFRESH extra do anything. The address comes serialized
        // under ADDRESS_ENTITY or, failing that, is looked up by the id under ADDRESS_ENTITY_ID.
        // An address that cannot be found is skipped without any redraw.
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle extr = intent.getExtras();
                if (extr.containsKey("WIDGET_REFRESH")) {
                    Address address = (Address) extr.getSerializable("ADDRESS_ENTITY");
                    if (address == null) {
                        lastAddressId = extr.getString("ADDRESS_ENTITY_ID");
                        address = WeatherUtils.getAddressById(context, lastAddressId);
                    }
                    if (address != null) {
                        DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                        refreshForAddress(address);
                    }
                }

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        // Returning true asks JobIntentService to reschedule the interrupted work. The pending
        // redraw message is dropped in either case.
        cancelRefresh();
        return true;
    }


    @Override
    public void onDestroy() {
        try {
            cancelRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Does nothing without a network connection, for a null address, or while the screen is off. A
     * current-location address with no coordinates starts location detection instead of a weather
     * load. Any other address is keyed by its coordinates as "lat,lng", so 21.03 and 105.85 give
     * "21.03,105.85", and that key goes to AddressWeatherTask.
     */
    public void refreshForAddress(Address address) {

        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            return;
        }
        DebugLog.logd("address_id: " + address.getFormatted_address());

        // skip the update while the screen is off
        boolean screenIsOn = true;
        // If the power service cannot be read, screenIsOn stays true and the refresh goes ahead.
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from API 21 on; older releases only offer isScreenOn.
            if (Build.VERSION.SDK_INT >= 21) {
                screenIsOn = pm.isInteractive();
            } else {
                screenIsOn = pm.isScreenOn();
            }
        } catch (Exception e) {

        }

        if (!screenIsOn) {
            return;
        }


        if (address.isCurrentAddress && address.getGeometry() == null) {
            locationRequester.detectLocation(context);
            // detectLocation runs in every case, but LocationService is started only when location
            // permission is held.
            if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                Intent intent = new Intent(context, LocationService.class);
                LocationService.startWork(context, intent);
            }
        } else {
            double lLatitude  = address.getGeometry().getLocation().getLat();
            double lLongitude = address.getGeometry().getLocation().getLng();
            String cityKey = lLatitude+","+lLongitude;
            new AddressWeatherTask(this ,
                    cityKey, lLatitude, lLongitude).execute("");
        }
    }

    /**
     * Handles the fetched data in the background and refreshes the widgets.
     *
     * @param requestType whether this request is for weather or location information currently
     * @param fetchedData json-encoded data
     * @param cityKey     identifier for this data
     */
    @Override
    public void onRequestSucceeded(RequestType requestType, String fetchedData, String cityKey) {
        // Parsing and saving run off the main thread inside LocationRequestTask, so this callback
        // returns without waiting for them.
        new LocationRequestTask(requestType, this, fetchedData, cityKey).execute("");
        // The widgets' loads queue on the same serial AsyncTask executor behind the task, so
        // this redraw shows the data it stores.
        WeatherUtils.updateWidgets(context);


    }

    /**
     * Parses in two steps, first text to JsonObject and then to LocationNetwork. Malformed input
     * is printed and gives null.
     */
    private LocationNetwork parseLocation(String responseBody) {
        try {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(responseBody, JsonObject.class);

            LocationNetwork locationInfo = gson.fromJson(json, new TypeToken<LocationNetwork>() {
            }.getType());
            return locationInfo;
        } catch (Exception exx) {
            exx.printStackTrace();
            return null;
        }
    }

    /**
     * Called when a location or request response could not be retrieved or interpreted.
     * A failed weather request falls back to the cached weather data.
     *
     * @param cityKey      key of the cached weather data to load
     */
    @Override
    public void onRequestFailed(RequestType requestType, int errorCode, String cityKey) {
        // Only weather requests fall back to the cache. A failed location request changes nothing
        // here and triggers no redraw.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            new WeatherFetchTask(this, cityKey).execute("");
        }
    }

    /**
     * Schedules a widget refresh after the given delay, replacing any pending one.
     */
    public void scheduleRefresh(long delay) {
        // The handler is created lazily. The first call comes from onCreate on the main thread, so
        // refresh messages are delivered on the main looper.
        if (handler == null) {
            handler = new Handler(this);
        }

        //cancel old refreshes
        handler.removeMessages(refreshMessageId);

        //schedule resync for this service
        Message msg = new Message();
        msg.what = refreshMessageId;
        handler.sendMessageDelayed(msg, delay);
    }

    public void cancelRefresh() {
        if (handler != null) {
            handler.removeMessages(refreshMessageId);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == refreshMessageId) {
            // Each refresh message redraws the widgets and then queues the next message half an
            // hour (1,800,000 ms) later. The cycle runs until cancelRefresh removes the pending
            // message.
            WeatherUtils.updateWidgets(context);


            if (context != null) {
                scheduleRefresh(AlarmManager.INTERVAL_HALF_HOUR);
            }
        }
        return false;
    }

    /**
     * Does the work of onRequestSucceeded on a background thread, branching on the request type.
     * Request types other than weather and IP location return true untouched. onPostExecute
     * forwards to an empty onRequestDone, so nothing further happens on the main thread.
     */
    private class LocationRequestTask extends AsyncTask<String, Integer, Boolean> {
        private RequestType requestType;
        private String locationJson;
        private String cacheKey;
        private Context context;
        private WeatherEntity weatherEntity = null;

        LocationRequestTask(RequestType requestType, Context context, String locationJson, String cacheKey) {
            this.requestType = requestType;
            this.locationJson = locationJson;
            this.cacheKey = cacheKey;
            this.context = context;
        }

        protected Boolean doInBackground(String... args) {
            if (requestType.equals(RequestType.WEATHER_REQUEST)) {
                weatherEntity = WeatherUtils.parseWeather(locationJson);
                if (weatherEntity != null) {
                    // This stamp is what AddressWeatherTask compares with the half-hour limit to
                    // decide whether the cached data is still fresh.
                    weatherEntity.setUpdatedTime(System.currentTimeMillis());
                    // With a null key the save is skipped, but the refreshing and pending entries
                    // are still cleared.
                    if (null != cacheKey) {
                        ApplicationModules.getInstance().saveWeatherData(WidgetService.this.context,
                                cacheKey, weatherEntity);
                    }
                    WidgetState.clearRefreshingWidget(cacheKey);
                    // Removes the pending mark that WeatherFetchTask adds when no cached data
                    // existed for this key.
                    if (WidgetState.pendingAddressIds.contains(cacheKey)) {
                        WidgetState.pendingAddressIds.remove(cacheKey);
                    }
                }
            }
            else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
                LocationNetwork locationInfo = parseLocation(locationJson);
                // Builds a current-location address from the IP lookup. It is stored under
                // KEY_OBJECT_ADDRESS before the current weather is flagged as needing an update.
                Address address = new Address();
                address.isCurrentAddress = true;
                try {
                    address.setFormatted_address(locationInfo.getCity() + "," + locationInfo.getCountry());
                    Geometry geometry = new Geometry(new Location(locationInfo.getLatitude(), locationInfo.getLongitude()));

                    address.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                } catch (Exception e) {
                    address.setFormatted_address(context.getString(R.string.txt_advertisement));
                }
                refreshForAddress(address);
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            onRequestDone(result);
        }

        protected void onRequestDone(Boolean result) {
        }
    }

    /**
     * Fallback after a failed weather request: it loads whatever is cached for cityKey. If nothing
     * is cached, the key is added to pendingAddressIds. Either way the refreshing mark is cleared
     * and the widgets are redrawn on the main thread.
     */
    private class WeatherFetchTask extends AsyncTask<String, Integer, WeatherEntity> {
        private Context context;
        private String cityKey;

        public WeatherFetchTask(Context context, String cityKey) {
            this.context = context;
            this.cityKey = cityKey;
        }

        protected WeatherEntity doInBackground(String... args) {
            return loadWeather(args);
        }

        protected WeatherEntity loadWeather(String... args) {
            return ApplicationModules.getInstance().getWeatherData(context, cityKey);
        }

        protected void onWeatherLoaded(WeatherEntity weatherEntity) {
            if (null == weatherEntity) {
                WidgetState.pendingAddressIds.add(cityKey);
            }
            WidgetState.clearRefreshingWidget(cityKey);

            WeatherUtils.updateWidgets(WidgetService.this.context);

        }

        //when the loading of the cached data is finished, show it in the widget
        protected void onPostExecute(WeatherEntity result) {
            onWeatherLoaded(result);
        }

    }


    /**
     * Reads the cache for the "lat,lng" key in the background. Then, on the main thread, it
     * decides between redrawing from the cache and fetching from the network.
     */
    private class AddressWeatherTask extends AsyncTask<String, Integer, WeatherEntity> {
        private double latitude;
        private double longitude;
        private Context context;
        private String cacheKey;

        public AddressWeatherTask(Context context, String cacheKey, double latitude, double longitude) {
            this.context = context;
            this.cacheKey = cacheKey;
            this.latitude = latitude;
            this.longitude = longitude;

        }

        protected WeatherEntity doInBackground(String... args) {
            return loadCachedWeather(args);
        }

        protected WeatherEntity loadCachedWeather(String... args) {

            return ApplicationModules.getInstance().getWeatherData(context, cacheKey);

        }

        // when the loading of the cached data is finished, show it in the view
        protected void onPostExecute(WeatherEntity result) {
            onAddressWeather(result);
        }

        protected void onAddressWeather(WeatherEntity weatherEntity) {
            // If either coordinate is exactly 0.0, the method ends here with neither a redraw nor
            // a fetch.
            if (latitude != 0.0 && longitude != 0.0) {

                // Cached data younger than half an hour counts as fresh. Data stamped 20 minutes
                // ago gives 1,200,000 ms, below 1,800,000, so only the refreshing mark is cleared
                // and a redraw follows. At 40 minutes the age is 2,400,000 ms, which falls through
                // to a network fetch.
                if (null != weatherEntity &&
                        System.currentTimeMillis() - weatherEntity.getUpdatedTime() < AlarmManager.INTERVAL_HALF_HOUR) {

                    WidgetState.clearRefreshingWidget(WeatherUtils.getAddressId(latitude, longitude));
                    // This Handler is created during onPostExecute, so the redraw runs on the main
                    // thread one second later.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            WeatherUtils.updateWidgets(WidgetService.this.context);
                        }
                    }, 1000);


                    return;
                }

                // The extra info is the same "lat,lng" text used as the cache key in
                // refreshForAddress.
                weatherRequester.setExtraInfo(latitude + "," + longitude);
                weatherRequester.getWeatherDataIfStale(latitude, longitude, 0);

            }
        }

    }



}
