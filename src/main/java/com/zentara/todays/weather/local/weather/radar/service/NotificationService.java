/*
 * Posts an ongoing weather notification with id 1122 from an IntentService. onHandleIntent picks
 * an address: the current location from preferences, or else the first saved address.
 * CachedWeatherTask then loads stored weather for that "lat,lng" key and shows it; if nothing is
 * stored or it is 15 minutes old or more, a NOTIFI_TEMP_WEATHER request follows. The reply reaches
 * onRequestSucceeded, where WeatherFetchTask parses it, shows it and saves it under the same key.
 * The address, addressFormatted and weatherEntity fields carry data between these steps.
 */
package com.zentara.todays.weather.local.weather.radar.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.util.NotificationChecker;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.Currently;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.WeatherCallback;
import com.zentara.todays.weather.local.weather.radar.network.WeatherFetcher;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.List;

public class NotificationService extends IntentService implements Response.ErrorListener, WeatherCallback {
    private Address address = new Address();
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Written by both tasks and read by showNotification, so each task assigns it before it calls
     * showNotification.
     */
    private WeatherEntity weatherEntity;
    private String addressFormatted;
    /**
     * At most one parse task is kept here; a new response cancels and replaces the previous one.
     */
    private WeatherFetchTask weatherTask;

    /**
     * The name only labels the IntentService worker thread.
     */
    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        loadLocationAndWeather();
    }

    /**
     * Which address is used depends on KEY_CURRENT_LOCATION: true reads the stored
     * current-location object, false takes the first entry of the saved list.
     */
    public void loadLocationAndWeather() {
        boolean currentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {
        }.getType();
        // Reset on every run so an address from an earlier intent is never reused.
        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else {
            List<Address> addressList = Preference.getAddressList(this);
            if (addressList != null && addressList.size() > 0) {
                address = addressList.get(0);
            }
        }
        // With no address, any existing notification is removed. The block below is skipped
        // because it needs a non-null address.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1122);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            addressFormatted = address.getFormatted_address();

            final double lat = address.getGeometry().getLocation().getLat();
            final double lng = address.getGeometry().getLocation().getLng();
            synchronized (this) {
                // Same "lat,lng" key format that WeatherFetchTask uses when saving, so the two
                // refer to the same entry.
                final String locationKey = lat + "," + lng;
                CachedWeatherTask task = new CachedWeatherTask(this, locationKey, lat, lng);
                task.execute("");
            }
        }
    }

    /**
     * Cancels the notification and returns if KEY_NOTIFICATION_ONGOING is off, and returns without
     * change if no weather is loaded. Stored temperatures are in Fahrenheit: the Fahrenheit branch
     * rounds them as they are, and the Celsius branch converts them first.
     */
    public void showNotification() {
        if (!this.preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", NotificationService.this)) {
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }
        if (weatherEntity == null) {
            return;
        }
        Currently currently = weatherEntity.getCurrently();

        // Stored as a string; Boolean.parseBoolean gives false for null or anything other than
        // "true" ignoring case, so Celsius is the default.
        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        int temp;
        String temper = "";

        if (isFahrenheit) {
            // For example, 71.6 rounds to 72, giving the text "72°F (summary)".
            temp = (int) Math.round(currently.getTemperature());
            temper += temp;
            temper += "\u00B0F" + " " + "(" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // Only the icon value is remapped, after the label is built: -1..-130 become 141..270,
            // so -5 gives 145, while the label keeps -5.
            if (-130 <= temp && temp <= -1) {
                temp = 140 - temp;
            }
        } else {
            temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
            temper += temp;
            temper += "\u00B0C" + " " + "(" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // Celsius negatives -1..-60 become 61..120 for the icon lookup; for example, -10 gives
            // 70.
            if (-60 <= temp && temp <= -1) {
                temp = 60 - temp;
            }
        }


        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, 0);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // API 26+ needs a channel. Every other channel of this app is deleted, then the fixed id
        // is registered again with the current address as its visible name and low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = addressFormatted;
            String channelID = "com.zentara.todays.weather.local.weather.radar_Notification_weather_1.57.188";
            Log.d("ChannelID", channelID);
            try {
                for (final NotificationChannel channel : mNotificationManager.getNotificationChannels()) {
                    if (!channelID.equals(channel.getId())) {
                        mNotificationManager.deleteNotificationChannel(channel.getId());
                    }
                }

            } catch (Exception e) {
                // Errors while pruning channels are printed and ignored, so the notification is
                // still posted.
                e.printStackTrace();
            }
            final NotificationChannel mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
            builder = new Notification.Builder(this, channelID);
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            builder = new Notification.Builder(this);
        }
        if (isFahrenheit) {
            builder.setSmallIcon(NotificationChecker.getFahrenheitIcon(temp));
        } else {
            builder.setSmallIcon(NotificationChecker.getCelsiusIcon(temp));
        }

        // 24-hour "HH:mm" by default, or "hh:mm a" when the 12-hour preference is set; for
        // example, 14:05 versus 02:05 PM.
        String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
        if (this.is12HourFormat()) {
            time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
        }
        // The custom RemoteViews layout carries the visible content; the title and text set below
        // are plain builder fields.
        remoteViews.setTextViewText(R.id.tv_temperature_second, temper);
        remoteViews.setTextViewText(R.id.tv_address_second, addressFormatted);
        remoteViews.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getWeatherIconResource(currently.getIcon()));
        remoteViews.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getWeatherIconResource(currently.getIcon()));
        remoteViews.setTextViewText(R.id.tv_time_system, time);


        builder.setAutoCancel(true);

        builder.setContentIntent(resultPendingIntent);
        builder.setContent(remoteViews);
        builder.setContentTitle("Check Title");
        builder.setContentText("Check");
        // Ongoing plus FLAG_NO_CLEAR keeps the user from swiping or clearing it. Reusing id 1122
        // makes each post replace the previous one and lets cancel(1122) remove it.
        builder.setOngoing(true);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(1122, notification);

    }

    /*
    Method to check whether the 12 hour time format is selected
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onRequestSucceeded(RequestType type, String response, String tag) {
        if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }
            weatherTask = new WeatherFetchTask(this, response);
            weatherTask.execute("");
        }
    }

    @Override
    public void onRequestFailed(RequestType type, int code, String tag) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /*
     Loads the cached weather for a location and shows the notification
     */
    private class CachedWeatherTask extends AsyncTask<String, String, WeatherEntity> {
        /**
         * Kept so showCachedWeather can request fresh data for the same point when the cache is
         * missing or stale.
         */
        double latitude;
        double longitude;
        private String locationKey;
        private Context context;

        public CachedWeatherTask(Context context, String locationKey, double lat, double lng) {
            this.context = context;
            this.locationKey = locationKey;
            this.latitude = lat;
            this.longitude = lng;

        }

        /**
         * Writes the outer weatherEntity as well as returning it, because showNotification reads
         * the field, not the result.
         */
        protected WeatherEntity loadCachedWeather(String... strings) {
            weatherEntity = ApplicationModules.getInstance().getWeatherData(context, locationKey);
            return weatherEntity;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return loadCachedWeather(strings);
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            // Runs after the load completes, handing the loaded entity, possibly null, to
            // showCachedWeather.
            showCachedWeather(result);
        }

        protected void showCachedWeather(WeatherEntity result) {
            if (result != null) {
                NotificationService.this.showNotification();

                // 900000 ms is 15 minutes. Newer cache entries are only logged; the notification
                // was already shown above. Older ones are fetched again below.
                if (System.currentTimeMillis() - result.getUpdatedTime() < AlarmManager.INTERVAL_FIFTEEN_MINUTES) {
                    DebugLog.loge("\nUse data in DB - Data updated: "
                            + UtilsLib.getDateTime(result.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }
            // Nothing stored, or older than 15 minutes: ask the server (NOTIFI_TEMP_WEATHER).
            new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, NotificationService.this).getWeatherData(latitude, longitude, 0L);
        }
    }

/*
    method:- parses a weather response and saves it
 */
    private class WeatherFetchTask extends AsyncTask<String, String, Boolean> {
        private WeatherEntity result = null;
        private Context context;
        private String response;

        WeatherFetchTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return fetchWeather(strings);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onFetchComplete(success);
        }

        protected Boolean fetchWeather(String... strings) {
            // Sets both the field and the local result. When parsing fails, both are null and
            // showNotification returns without posting, so the previous notification stays.
            weatherEntity = result = WeatherUtils.parseWeather(response);
            NotificationService.this.showNotification();
            if (result != null) {
                // This timestamp is what CachedWeatherTask compares against the 15-minute limit on
                // later runs.
                result.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    result.setAddressFormatted(address.getFormatted_address());
                    try {
                        // Same key format as loadLocationAndWeather, so the next cache lookup
                        // finds this entry.
                        final String locationKey = address.getGeometry().getLocation().getLat()
                                + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, locationKey, result);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Always true whatever the parse result; onFetchComplete ignores the value.
            return true;
        }

        protected void onFetchComplete(Boolean success) {
        }
    }
}
