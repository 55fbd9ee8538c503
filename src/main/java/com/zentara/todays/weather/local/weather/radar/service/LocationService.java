/*
 * Runs as enqueued background work that finds the device's place and saves it as the current
 * address. Each work item connects a Play services location client, asks for a single
 * high-accuracy fix, and passes it to FetchAddressIntentService. The reply arrives on
 * LocationResultReceiver and is handled by LocationResultTask. That task saves the address or
 * falls back to a web geocoding request parsed by AddressLookupTask. A saved address triggers a
 * widget refresh and, if the ongoing notification is on, its repeating schedule. Every outcome
 * ends in a broadcast, which also releases the work waiting in onHandleWork.
 */
package com.zentara.todays.weather.local.weather.radar.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentara.todays.weather.local.weather.radar.util.FamousCityLoader;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.GeoPlace;
import com.zentara.todays.weather.local.weather.radar.models.address.AddressLocation;
import com.zentara.todays.weather.local.weather.radar.models.address.Components;
import com.zentara.todays.weather.local.weather.radar.models.address.CurrentLocation;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.location.Geometry;
import com.zentara.todays.weather.local.weather.radar.network.UrlBuilder;
import com.zentara.todays.weather.local.weather.radar.network.WeatherCallback;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.network.VolleyGetHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationService extends JobIntentService implements Response.ErrorListener,
        WeatherCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, LocationSource.OnLocationChangedListener {

    /**
     * The latest fix, null until the first one arrives. Both lookup tasks read its coordinates
     * when saving the address.
     */
    protected Location lastLocation;
    /**
     * Set when an address lookup starts and cleared once its result is processed. onConnected
     * checks it, so a reconnection repeats a lookup that has not yet answered.
     */
    protected boolean requestingAddress = false;
    private Context appContext;
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Built in onCreate with a Handler on the main thread, so its results are delivered there.
     */
    private LocationResultReceiver resultReceiver;
    private LocationResultTask locationTask;
    private AddressLookupTask addressTask;
    private GoogleApiClient apiClient;
    /**
     * Starts at zero so a broadcast before any work arrives counts down nothing. It is volatile
     * because the worker thread replaces it while callbacks on other threads count it down.
     */
    private volatile CountDownLatch outcome = new CountDownLatch(0);

    /**
     * JobIntentService needs one fixed job id for this class. A failure to enqueue is printed and
     * the request is dropped.
     */
    public static void startWork(Context context, Intent intent) {
        try {
            enqueueWork(context, LocationService.class, 104654, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        resultReceiver = new LocationResultReceiver(new Handler());
        buildApiClient();
        // Registered here and unregistered in onDestroy, so it lives exactly as long as the
        // service.
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * When location providers change, it reconnects if GPS is now on. Otherwise it repeats the
     * address lookup for the last fix, if there is one.
     */
    BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                startLocationUpdates();
            } else {
                refreshAddressIfKnown();
            }
        }
    };

    /**
     * Builds the client only when Play services report SUCCESS; otherwise apiClient stays null and
     * startLocationUpdates connects nothing. An exception while building is announced with the
     * usual broadcast.
     */
    protected synchronized void buildApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(appContext)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            Intent localIntent = new Intent("com.droidteam.weather.location.service");
            sendBroadcast(localIntent);
        }
    }

    private void startLocationUpdates() {
        // Disconnecting first makes the following connect produce a fresh onConnected and with it
        // a new location request.
        stopLocationUpdates();

        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void stopLocationUpdates() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // A new latch with count 1 for each work item; the first broadcast releases it.
        outcome = new CountDownLatch(1);
        startLocationUpdates();
        // The connection, the fix and the address arrive later on the main thread. Returning ends
        // the job, and the service is then destroyed, which disconnects the client; so the work
        // waits for the broadcast that announces the outcome, a minute at most.
        try {
            outcome.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        }
    }

    /** Every outcome of a lookup is announced through here, and ends the work waiting for it. */
    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
        // countDown on a latch already at zero does nothing, so broadcasts after the first are
        // harmless.
        outcome.countDown();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(gpsReceiver);
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (appContext == null) {
            return;
        }
        try {
            // Both fine and coarse permission are required. Without them no fix is requested, and
            // only a pending address lookup goes on.
            if (hasLocationPermission(appContext)) {
                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // A 10 s interval, 1 s fastest, and one update only, so the request ends after a
                // single fix.
                mLocationRequest.setInterval(10000);
                mLocationRequest.setFastestInterval(1000);
                mLocationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.
                        requestLocationUpdates(apiClient, mLocationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // Repeats a lookup that was started but not answered before this connection.
            if (requestingAddress) {
                requestAddress();
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int res = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        int res2 = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return res == PackageManager.PERMISSION_GRANTED &&
                res2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting leads back to onConnected, which asks for a fix again.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Announced with the usual broadcast so the waiting work ends.
        stopLocationUpdates();

        Intent localIntent = new Intent("com.droidteam.weather.location.service");
        sendBroadcast(localIntent);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored; each real fix replaces lastLocation and starts a lookup for it.
        if (location != null) {
            lastLocation = location;
            requestAddress();
        }
    }

    private void refreshAddressIfKnown() {
        if (lastLocation != null) {
            requestAddress();
        }
    }

    /**
     * Reports false when the service or the provider check throws.
     */
    public boolean isGpsEnabled() {
        try {
            LocationManager service = (LocationManager) appContext.getSystemService(LOCATION_SERVICE);
            return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks a web geocoding service for the place at these coordinates; the answer comes to
     * onRequestSucceeded. Offline, it only sends the broadcast, so the saved address stays as it
     * was.
     */
    private void fetchAddressFromCoords(double latitude, double longitude) {
        try {
            if (WeatherUtils.isNetworkConnected(this)) {
                String url = UrlBuilder.buildGeocodeUrl(latitude, longitude);
                new VolleyGetHelper()
                        .sendRequest(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS, url);
            } else {
                notifyLocationChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins the region and country names in component order. For example, "Ontario" then "Canada"
     * gives "Ontario, Canada". With only a country it gives ", Canada", since trim removes spaces
     * only. If the components cannot be read, it returns the full formatted address.
     */
    private String formatAddress(AddressLocation result) {
        if (result == null) {
            return "";
        }
        try {
            StringBuilder fullAddress = new StringBuilder();
            ArrayList<Components> addrs = result.address_components;
            for (int i = 0; i < addrs.size(); i++) {
                if (addrs.get(i).types.contains("administrative_area_level_1")) {
                    fullAddress.append(addrs.get(i).long_name);
                }
                if (addrs.get(i).types.contains("country")) {
                    fullAddress.append(", ");
                    fullAddress.append(addrs.get(i).long_name);
                }
            }
            return fullAddress.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return result.getFormatted_address();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notifyLocationChanged();
    }

    @Override
    public void onRequestSucceeded(RequestType requestType, String json, String url) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            if (json != null && !json.isEmpty()) {
                // A newer response cancels the parse still running for an older one.
                if (addressTask != null) {
                    addressTask.cancel(true);
                    addressTask = null;
                }

                addressTask = new AddressLookupTask(this, json);
                addressTask.execute("");
            }
        }
    }

    @Override
    public void onRequestFailed(RequestType requestType, int volleyErrorType, String url) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            notifyLocationChanged();
        }
    }

    /**
     * The one broadcast used for every outcome, success or failure; it also releases the waiting
     * work.
     */
    private void notifyLocationChanged() {
        Intent localIntent = new Intent("com.droidteam.weather.location.service");
        this.sendBroadcast(localIntent);
    }

    /**
     * Parses in two steps, first into a generic JsonObject and then into CurrentLocation.
     * Malformed input gives null.
     */
    private CurrentLocation parseAddressJson(String json) {
        try {
            Gson gson = new Gson();
            JsonObject jobject = gson.fromJson(json, JsonObject.class);
            Type type = new TypeToken<CurrentLocation>() {
            }.getType();
            return gson.fromJson(jobject, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Marks a lookup as pending before starting it, so a reconnection can repeat it.
     */
    public void requestAddress() {
        requestingAddress = true;
        startFetchAddressService();
    }

    /**
     * Sends the receiver and the last fix to FetchAddressIntentService. If the service cannot be
     * started, the broadcast is sent so the work still ends.
     */
    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.zentara.todays.weather.local.weather.radar.RECEIVER", resultReceiver);
            intent.putExtra("com.zentara.todays.weather.local.weather.radar.LOCATION_DATA_EXTRA", lastLocation);
            appContext.startService(intent);
        } catch (Exception e) {
            notifyLocationChanged();
        }
    }

    /**
     * Widgets are refreshed every time; the notification schedule only when
     * KEY_NOTIFICATION_ONGOING is set.
     */
    public void updateNotification() {
        WeatherUtils.updateWidgets(this);
        if(preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)){
            scheduleNotification();
        }
    }

    /**
     * Sets a wake-up alarm that starts NotificationService every 30 minutes from now, and also
     * starts it once immediately. Request code 0 with FLAG_UPDATE_CURRENT means repeated calls
     * replace the same alarm rather than adding more.
     */
    private void scheduleNotification() {
        Intent intent = new Intent(this, NotificationService.class);
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long repeatTime = 1000 * 60 * 30; //in millis,[30 minutes]

        int alarmType = AlarmManager.RTC_WAKEUP;

        Calendar calendar = Calendar.getInstance();
        long timeMillis = calendar.getTimeInMillis();

        mAlarmManager.setRepeating(alarmType, timeMillis, repeatTime, pendingIntent);

        startService(new Intent(this, NotificationService.class));
    }

    /**
     * Passes each lookup reply to a background task, cancelling one still running for an earlier
     * reply.
     */
    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (locationTask != null) {
                locationTask.cancel(true);
                locationTask = null;
            }

            locationTask = new LocationResultTask(resultCode, resultData);
            locationTask.execute("");
        }
    }

    private class LocationResultTask extends AsyncTask<String, Void, Boolean> {
        int resultCode;
        Bundle resultBundle;

        LocationResultTask(int returnCode, Bundle bundle) {
            resultCode = returnCode;
            resultBundle = bundle;
        }

        protected Boolean doInBackground(String... args) {
            return processResult(args);
        }

        protected void onPostExecute(Boolean result) {
            onResultProcessed(result);
        }

        /**
         * Clears the pending flag first. Without a fix it stops with no broadcast. Code 0 with
         * text saves that text as the current address. Code 0 with empty text, or any other code,
         * falls back to the web lookup.
         */
        protected Boolean processResult(String... args) {
            requestingAddress = false;

            String addressOutput = resultBundle.getString("com.zentara.todays.weather.local.weather.radar.RESULT_DATA_KEY");

            if (lastLocation == null) {
                return true;
            }

            if (resultCode == 0) {
                if (addressOutput == null || addressOutput.isEmpty()) {
                    fetchAddressFromCoords(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    Address address = new Address();
                    address.setFormatted_address(addressOutput);
                    // The geometry carries the fix, so readers of KEY_OBJECT_ADDRESS such as
                    // AlarmService can rebuild its "lat,lng" key.
                    address.setGeometry(new Geometry(new com.zentara.todays.weather.local.weather.radar.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);

                    PreferenceHelper.saveKeyWeatherDataCurAllChange(appContext, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    Intent localIntent = new Intent("com.droidteam.weather.location.service");
                    sendBroadcast(localIntent);
                    updateNotification();
                }
            } else {
                DebugLog.loge("ERROR: " + addressOutput);
                fetchAddressFromCoords(lastLocation.getLatitude(), lastLocation.getLongitude());
            }

            return true;
        }

        protected void onResultProcessed(Boolean result) {
        }
    }

    /**
     * Parses the web geocoding reply off the main thread, saves the place as the current address,
     * announces it, and caches it for FetchAddressIntentService.
     */
    private class AddressLookupTask extends AsyncTask<String, Void, Boolean> {
        private String addressJson;
        private Context context;

        AddressLookupTask(Context context, String json) {
            addressJson = json;
            this.context = context;
        }

        protected Boolean doInBackground(String... args) {
            return lookupAddress(args);
        }

        protected Boolean lookupAddress(String... args) {
            CurrentLocation addressObj = parseAddressJson(addressJson);

            // No parse or no results means no address; the broadcast still ends the waiting work.
            if (addressObj == null || addressObj.getResults().isEmpty()) {
                Intent localIntent = new Intent("com.droidteam.weather.location.service");
                LocationService.this.sendBroadcast(localIntent);
                return false;
            }

            try {
                String address = addressObj.getResults().get(0).getFormatted_address();
                String short_address = formatAddress(addressObj.getResults().get(0));

                // The short region-and-country form replaces the full address unless full
                // addresses are enabled.
                if (!WeatherUtils.isFullAddressEnabled(context)) {
                    address = short_address;
                }

                Address addressValue = new Address();

                Geometry geometry = new Geometry(new com.zentara.todays.weather.local.weather.radar.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                addressValue.setFormatted_address(address);
                addressValue.setGeometry(geometry);

                PreferenceHelper.saveObjectSPR(addressValue, "KEY_OBJECT_ADDRESS", context);
                PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);

                Intent fulladdressIntent = new Intent("com.droidteam.weather.location.service");
                sendBroadcast(fulladdressIntent);
                updateNotification();
                WeatherUtils.updateWidgets(context);

                // Cached under the same four-decimal coordinates that FetchAddressIntentService
                // loads with.
                DecimalFormat df = new DecimalFormat("#.####");

                GeoPlace geoPlace = new GeoPlace();
                geoPlace.latitude = df.format(lastLocation.getLatitude());
                geoPlace.longitude = df.format(lastLocation.getLongitude());
                geoPlace.full_address_name = address;
                geoPlace.short_address_name = short_address;
                FamousCityLoader.saveGeoPlace(context, geoPlace);
            } catch (Exception e) {
                // A failure after parsing is swallowed; the result flag is never read, since
                // onLookupFinished is empty.
                return true;
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            onLookupFinished(result);
        }

        protected void onLookupFinished(Boolean result) {
        }
    }
}
