/*
 * Turns a scheduled alarm into a weather notification. onHandleIntent checks that the alarm is on
 * time. refreshWeather then picks the saved address and either reuses weather stored for its
 * coordinates or requests fresh data. showNotification posts the result under one fixed id. A
 * fresh request answers through onRequestSucceeded, which hands the JSON to WeatherFetchTask to
 * parse and store off the main thread before the notification is shown. The address, its title and
 * the weather are kept in fields that these steps read in turn.
 */
package com.zentara.todays.weather.local.weather.radar.service;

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
import android.text.format.DateUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.Currently;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.WeatherFetcher;
import com.zentara.todays.weather.local.weather.radar.network.WeatherCallback;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherCallback {

    /**
     * Replaced on every refreshWeather call, and read later by WeatherFetchTask to attach a place
     * name and a storage key to newly parsed weather.
     */
    private Address address = new Address();
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * The parse in progress for the latest response; onRequestSucceeded cancels it before starting
     * another, so only the newest response is shown.
     */
    private WeatherFetchTask weatherTask;
    /**
     * Set by refreshWeather from the chosen address; showNotification uses it as the title and, on
     * newer systems, as the channel name.
     */
    private String addressTitle;
    /**
     * The weather to show, written either from the stored copy in refreshWeather or by
     * WeatherFetchTask, and read only by showNotification.
     */
    private WeatherEntity weather;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("HOUR_OF_DAY")) {
                int hour = intent.getExtras().getInt("HOUR_OF_DAY");
                // Hour and minute are read as formatted text and parsed back to ints, so they can
                // be compared with the extra and with the saved minute.
                int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
                int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
                DebugLog.loge("hour: " + hour);
                DebugLog.loge("currentHour: " + currentHour);
                DebugLog.loge("currentMinutes: " + currentMinutes);
                // Refreshes only when the alarm lands within 5 minutes of its chosen time
                // (key_notiff_minutes). An alarm delivered later than that does nothing until the
                // next alarm.
                int minutesLate = currentMinutes - PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
                // For an alarm set for 7:30, a delivery at 7:33 gives minutesLate 3 and refreshes,
                // while 7:36 gives 6 and does not. A delivery at 7:58 for an alarm set for 7:55
                // refreshes, but one at 8:01 fails the hour test and does nothing.
                if (hour == currentHour && minutesLate >= 0 && minutesLate <= 5) {
                    refreshWeather();
                }
            }
        }
    }

    /**
     * Does nothing while weather is null. Otherwise it builds the text from the current conditions
     * and posts it, tapping it opens MainActivity.
     */
    private void showNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weather != null) {
            Currently currently = weather.getCurrently();
            // Celsius is the default text, converted from the model's temperature and rounded.
            // Boolean.parseBoolean is true only for the text "true" in any case, so a missing or
            // other setting keeps Celsius.
            String temp = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            if (isFahrenheit)
                temp = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // The small icon follows the icon code of the current conditions.
            int res = WeatherUtils.getWeatherIconResource(currently.getIcon());

            Notification.Builder mBuilder = null;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a notification must name a channel, so one is created there; older
            // versions use the plain builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "com.zentara.todays.weather.local.weather.radar_Notification_weather_1.57.188";
                CharSequence name = addressTitle;
                String description = addressTitle;

                // Deletes every channel except this one, so only the channel with this id remains.
                // A failure here is printed and the notification is still posted.
                try {
                    List<NotificationChannel> list = notificationManager.getNotificationChannels();
                    for (NotificationChannel channel : list) {
                        if (!NOTIFICATION_CHANNEL_ID.equals(channel.getId())) {
                            notificationManager.deleteNotificationChannel(channel.getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Low importance lets the notification appear without making a sound.
                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);

                notificationManager.createNotificationChannel(mChannel);
            } else {
                mBuilder =
                        new Notification.Builder(this);
            }

            // -1 is DEFAULT_ALL, which asks for default sound, vibration and lights where the
            // builder still applies defaults.
            mBuilder
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(addressTitle)
                    .setContentText(temp)
                    .setDefaults(-1)
                    .setSmallIcon(res);

            Notification notification = mBuilder.build();
            // The fixed id 1100 makes each refresh replace the previous notification;
            // refreshWeather cancels the same id when no address exists.
            notificationManager.notify(1100, notification);
        }
    }

    /**
     * Chooses the address from one of two sources. With KEY_CURRENT_LOCATION set, it uses the
     * address saved under KEY_OBJECT_ADDRESS; otherwise it uses the first entry of the saved
     * address list. Without an address, or without coordinates, nothing is fetched.
     */
    private void refreshWeather() {
        boolean isUseCurrentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new TypeToken<Address>() {
        }.getType();
        // Cleared first so an address from an earlier intent handled by this same instance is
        // never reused.
        address = null;
        if (isUseCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            List<Address> list = Preference.getAddressList(this);
            if (list != null && list.size() != 0) {
                address = list.get(0);
            }
        }
        if (address == null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1100);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            addressTitle = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // The "lat,lng" text is the key for stored weather; WeatherFetchTask saves under the
            // same format.
            String currentCoordinates = lat + "," + lng;

            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(this, currentCoordinates);

            // Stored weather counts as fresh for 15 minutes: data updated 10 minutes ago is shown
            // at once, data from 20 minutes ago is fetched again. Offline with stale data, no
            // notification is posted.
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * DateUtils.MINUTE_IN_MILLIS) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                weather = weatherEntity;
                showNotification();
            } else {
                if (WeatherUtils.isNetworkConnected(this)) {
                    new WeatherFetcher(RequestType.NOTIFI_WEATHER, this).getWeatherData(lat, lng, 0L);
                }
            }
        }
    }

    /**
     * Parses the response on a background thread, stamps and stores it, then shows the
     * notification back on the main thread in onPostExecute.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        WeatherEntity weatherData = null;
        String json;
        Context context;

        WeatherFetchTask(Context context, String json) {
            this.json = json;
            this.context = context;
        }

        protected Boolean doInBackground(String... args) {
            weatherData = WeatherUtils.parseWeather(json);
            if (weatherData != null) {
                // The stamp is what the 15-minute freshness test in refreshWeather later compares
                // against.
                weatherData.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherData.setAddressFormatted(address.getFormatted_address());
                    // A storage failure is printed and skipped, so the notification still appears
                    // with the parsed data.
                    try {
                        String currentCoordinates =  address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, currentCoordinates, weatherData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Always true, and handleResult ignores the flag. If parsing failed, weatherData is
            // null and showNotification posts nothing.
            return true;
        }

        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected void handleResult(Boolean result) {
            weather = weatherData;
            showNotification();
        }
    }

    /**
     * Request errors are ignored; the notification keeps whatever it last showed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onRequestSucceeded(RequestType requestType, String json, String url) {
        // Only responses to the notification request are handled here.
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }

            weatherTask = new WeatherFetchTask(this, json);
            weatherTask.execute("");
        }
    }

    @Override
    public void onRequestFailed(RequestType requestType, int volleyErrorType, String url) {
    }
}
