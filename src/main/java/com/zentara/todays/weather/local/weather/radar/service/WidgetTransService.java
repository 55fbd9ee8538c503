/*
 * Keeps home-screen weather widgets current, one address per queued job, and runs a half-hour
 * redraw timer for as long as the service exists. onHandleWork finds the address in the intent
 * extras and hands it to refreshForAddress. That method either triggers current-location detection
 * or reads the cache through AddressWeatherTask; a fresh entry leads only to a redraw, while a
 * stale or missing one starts a WeatherFetcher request. onRequestSucceeded and onRequestFailed
 * move parsing, saving and cache fallback onto background tasks. The refreshing and pending sets
 * in WidgetState are shared with the widgets and updated as requests finish.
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
public class WidgetTransService extends JobIntentService implements Handler.Callback, WeatherCallback
{
    /**
     * Assigned the service itself in onCreate. The inner tasks and handleMessage use it for cache
     * access and redraws.
     */
    private Context context;
    private LocationFetcher locationRequester;
    private WeatherFetcher weatherRequester;
    private Handler handler;
    /**
     * Message code for this service's refreshes, so removeMessages leaves other messages alone.
     */
    private final int refreshMessageId = 0x16;

    public static void startWork(Context context, Intent intent)
    {
        try {
            // The job id passed here has to stay constant across enqueues of this class.
            // Exceptions are only printed, so a failed enqueue is silent to the caller.
            enqueueWork(context, WidgetTransService.class, 103230, intent);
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
        // Begins the half-hour redraw loop. handleMessage renews it each time it fires, until
        // cancelRefresh runs.
        scheduleRefresh(AlarmManager.INTERVAL_HALF_HOUR);
        try {
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Work happens only when the extras contain WIDGET_REFRESH. A serialized ADDRESS_ENTITY is
        // preferred; otherwise the address is looked up by the ADDRESS_ENTITY_ID string. When
        // neither yields an address, the job ends with no redraw.
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle extr = intent.getExtras();
                if (extr.containsKey("WIDGET_REFRESH")) {
                    Address address = (Address) extr.getSerializable("ADDRESS_ENTITY");
                    if (address == null) {
                        String addressId = extr.getString("ADDRESS_ENTITY_ID");
                        address = WeatherUtils.getAddressById(context, addressId);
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
        // Returning true asks JobIntentService to reschedule the stopped work. The queued redraw
        // message is removed in either case.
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
     * Returns early with no network, a null address, or the screen off. An address marked as
     * current but lacking coordinates leads to location detection, not a weather read. Otherwise
     * the coordinates form the cache key "lat,lng": latitude 48.85 and longitude 2.35 give
     * "48.85,2.35", which AddressWeatherTask then looks up.
     */
    public void refreshForAddress(Address address) {

        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            return;
        }
        DebugLog.logd("address_id: " + address.getFormatted_address());

        // skip the update while the screen is off
        boolean screenIsOn = true;
        // A failure reading the power service leaves screenIsOn true, so the refresh still
        // proceeds.
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // From API 21 on, isInteractive reports the screen state; earlier releases use
            // isScreenOn.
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
            // detectLocation is called unconditionally, whereas LocationService starts only when
            // location permission has been granted.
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
        // Parsing and storing happen in LocationRequestTask off the main thread, so this callback
        // does not block on them.
        new LocationRequestTask(requestType, this, fetchedData, cityKey).execute("");
        // The widgets' loads queue on the same serial AsyncTask executor behind the task, so
        // this redraw shows the data it stores.
        WeatherUtils.updateWidgets(context);


    }

    /**
     * Parses the text into a JsonObject and then into LocationNetwork. Any parse error is printed
     * and null is returned.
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
        // Only weather requests fall back to cached data. A failed location request leaves the
        // widgets untouched here.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            new WeatherFetchTask(this, cityKey).execute("");
        }
    }

    /**
     * Schedules a widget refresh after the given delay, replacing any pending one.
     */
    public void scheduleRefresh(long delay) {
        // The handler is built on first use. That first use happens in onCreate on the main
        // thread, so refresh messages arrive on the main looper.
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
            // Every refresh message redraws the widgets and then queues its successor 1,800,000 ms
            // (half an hour) ahead. This keeps the loop alive until cancelRefresh deletes the
            // pending message.
            WeatherUtils.updateWidgets(context);


            if (context != null) {
                scheduleRefresh(AlarmManager.INTERVAL_HALF_HOUR);
            }
        }
        return false;
    }

    /**
     * Carries out onRequestSucceeded's work on a background thread, branching on the request type.
     * Other request types simply return true. onRequestDone is empty, so no main-thread step
     * follows.
     */
    private class LocationRequestTask extends AsyncTask<String, Integer, Boolean> {
        private RequestType requestType;
        private String locationJson;
        private String cacheKey;
        private Context context;
        private WeatherEntity weatherEntity = null;

        LocationRequestTask(RequestType requestType, Context context, String locationJson, String cacheKey) {
            this.locationJson = locationJson;
            this.cacheKey = cacheKey;
            this.context = context;
            this.requestType = requestType;
        }

        protected Boolean doInBackground(String... args) {
            if (requestType.equals(RequestType.WEATHER_REQUEST)) {
                weatherEntity = WeatherUtils.parseWeather(locationJson);
                if (weatherEntity != null) {
                    // AddressWeatherTask measures cache age from this timestamp when deciding
                    // whether to fetch again.
                    weatherEntity.setUpdatedTime(System.currentTimeMillis());
                    // A null key skips storing, yet the refreshing and pending entries are cleared
                    // all the same.
                    if (null != cacheKey) {
                        ApplicationModules.getInstance().saveWeatherData(WidgetTransService.this.context,
                                cacheKey, weatherEntity);
                    }
                    WidgetState.clearRefreshingWidget(cacheKey);
                    // Clears the pending mark that WeatherFetchTask places when the cache had
                    // nothing for this key.
                    if (WidgetState.pendingAddressIds.contains(cacheKey)) {
                        WidgetState.pendingAddressIds.remove(cacheKey);
                    }
                }
            }
            else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
                LocationNetwork locationInfo = parseLocation(locationJson);
                // Turns the IP lookup into a current-location address. It is saved under
                // KEY_OBJECT_ADDRESS, and then the current weather is marked as needing an update.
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
     * Fallback for a failed weather request: it reads the cached data for cityKey. A missing entry
     * adds the key to pendingAddressIds. Whatever the result, the refreshing mark is cleared and
     * the widgets redraw on the main thread.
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

            WeatherUtils.updateWidgets(WidgetTransService.this.context);

        }

        //when the loading of the cached data is finished, show it in the widget
        protected void onPostExecute(WeatherEntity result) {
            onWeatherLoaded(result);
        }

    }


    /**
     * Loads the cached weather for the "lat,lng" key on a background thread. Then, on the main
     * thread, it chooses between a redraw from the cache and a network fetch.
     */
    private class AddressWeatherTask extends AsyncTask<String, Integer, WeatherEntity> {
        double latitude;
        double longitude;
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

        /**
         * Holds the last cache read. onAddressWeather uses its own parameter, which shadows this
         * field.
         */
        WeatherEntity weatherEntity;


        protected WeatherEntity loadCachedWeather(String... args) {

            weatherEntity = ApplicationModules.getInstance().getWeatherData(context, cacheKey);
            return weatherEntity;

        }

        // when the loading of the cached data is finished, show it in the view
        protected void onPostExecute(WeatherEntity result) {
            onAddressWeather(result);
        }

        protected void onAddressWeather(WeatherEntity weatherEntity) {
            // A coordinate equal to 0.0 on either axis ends the method with no redraw and no
            // fetch.
            if (latitude != 0.0 && longitude != 0.0) {

                // Freshness means an age under half an hour. An entry stamped 10 minutes ago is
                // 600,000 ms old, below 1,800,000, so the refreshing mark is cleared and the
                // widgets redraw shortly after. An entry 35 minutes old (2,100,000 ms) goes on to
                // a network fetch instead.
                if (null != weatherEntity &&
                        System.currentTimeMillis() - weatherEntity.getUpdatedTime() < AlarmManager.INTERVAL_HALF_HOUR) {

                    WidgetState.clearRefreshingWidget(WeatherUtils.getAddressId(latitude, longitude));
                    // The Handler is created inside onPostExecute, so the redraw is posted to the
                    // main thread with a one-second delay.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            WeatherUtils.updateWidgets(WidgetTransService.this.context);
                        }
                    }, 1000);


                    return;
                }

                // The extra info repeats the "lat,lng" text that refreshForAddress used as the
                // cache key.
                weatherRequester.setExtraInfo(latitude + "," + longitude);
                weatherRequester.getWeatherDataIfStale(latitude, longitude, 0);

            }
        }

    }



}
