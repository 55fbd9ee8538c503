/*
 * Groups the app's stateless helpers: text encoding and reading of assets and forecast JSON; unit
 * conversions and display text that read the unit and format settings from PreferenceHelper;
 * device and permission checks; the daily news alarm; address lookup by its "lat,lng" key; widget
 * refresh; and dialog helpers. The only shared state is the static loading dialog, which
 * showLoading replaces and hideLoading clears, so at most one loading dialog is tracked at a time.
 */
package com.zentara.todays.weather.local.weather.radar.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.news.ScreenStateReceiver;
import com.zentara.todays.weather.local.weather.radar.news.WeatherNewsSettings;
import com.zentara.todays.weather.local.weather.radar.service.LocationService;
import com.zentara.todays.weather.local.weather.radar.service.LockScreen;
import com.zentara.todays.weather.local.weather.radar.util.radar.RadarHelper;
import com.zentara.todays.weather.local.weather.radar.widgets.KWidgetProvider;
import com.zentara.todays.weather.local.weather.radar.widgets.NewWidgetProviderTrans;
import com.zentara.todays.weather.local.weather.radar.widgets.WidgetProvider;
import com.zentara.todays.weather.local.weather.radar.widgets.WidgetProviderTrans;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens, services and widgets. Forecast values arrive in US units
 * (°F, mph, inches) with pressure in hPa; the conversions below turn them into the units the
 * settings choose.
 */
public class WeatherUtils {

    /**
     * updateWidgets walks this list; a widget provider missing from it is never sent the redraw
     * broadcast.
     */
    private static final Class<?>[] WIDGET_PROVIDERS = {WidgetProvider.class, WidgetProviderTrans.class,
            NewWidgetProviderTrans.class, KWidgetProvider.class};

    /**
     * The loading dialog that showLoading opened and hideLoading has not yet closed, or null.
     */
    private static MaterialDialog loadingDialog;

    // ---- proxy / text encoding

    /** Proxy parameter encoding: URL-safe Base64 of the UTF-8 text, one line. */
    public static String encode(String text) {
        // URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_WRAP drops the line breaks
        // Android's Base64 would otherwise add, so the result fits in one query parameter. The '='
        // padding stays because NO_PADDING is not set; for example, "a" becomes "YQ==".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String urlEncode(String text) {
        try {
            // Form encoding: spaces become '+' and other reserved characters become %XX of their
            // UTF-8 bytes, so "New York" gives "New+York".
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the text goes out unchanged.
            return text;
        }
    }

    /** Key under which a searched text is stored and looked up (trimmed, lower case). */
    public static String getSearchKey(String query) {
        // Locale.ENGLISH keeps lower-casing the same on every device; a Turkish locale would map
        // "I" to a dotless i. For example, "  Paris " gives "paris". The query must not be null.
        return query.trim().toLowerCase(Locale.ENGLISH);
    }

    public static String readAssetFile(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            // The bytes are gathered whole and decoded only once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing asset or a read error gives "", which FamousCityLoader's parse turns into
            // an empty city list.
            return "";
        }
    }

    public static WeatherEntity parseWeather(String json) {
        try {
            // Gson fills fields by name, so reply keys with no matching field are dropped, and
            // fields absent from the reply keep null or 0.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            // Malformed JSON gives null rather than an exception; callers such as
            // DailyNewsDIalogActivity check for null before saving.
            return null;
        }
    }

    // ---- unit conversions

    public static double fahrenheitToCelsius(double fahrenheit) {
        // For example, 212 °F gives 180 × 5 / 9 = 100 °C, and 32 °F gives 0.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double mphToKmh(double mph) {
        // Exact mile-to-kilometre factor; for example, 10 mph gives 16.09 km/h.
        return mph * 1.609344;
    }

    public static double mphToMetersPerSecond(double mph) {
        // 1 mph is exactly 0.44704 m/s, so 10 mph gives 4.47 m/s.
        return mph * 0.44704;
    }

    public static double inchToMillimeter(double inch) {
        // For example, 0.5 in gives 12.7 mm.
        return inch * 25.4;
    }

    public static String hpaToMmHg(double hpa) {
        // Rounded to whole mmHg: 1013.25 hPa × 0.750062 ≈ 760.0 gives "760".
        return String.valueOf(Math.round(hpa * 0.750062));
    }

    public static String hpaToAtm(double hpa) {
        // Divides by one standard atmosphere and shows up to three decimals with trailing zeros
        // dropped, using the device locale's separator: 1000 hPa gives "0.987" and 1013.25 gives
        // "1".
        return new DecimalFormat("#.###").format(hpa / 1013.25);
    }

    /** 1 hPa is 1 mbar. */
    public static String hpaToMbar(double hpa) {
        // Math.round rounds halves up, so 1013.5 gives "1014".
        return String.valueOf(Math.round(hpa));
    }

    public static String formatPressure(double hpa) {
        // Whole hPa, with the same rounding as hpaToMbar.
        return String.valueOf(Math.round(hpa));
    }

    /** 0 to 9 get a leading zero, as the home and lock screens show them. */
    public static String formatTemperature(long temperature) {
        // Only 1 to 9 get the zero: 7 gives "07", while 0, 12 and -3 stay "0", "12" and "-3".
        return (temperature > 0 && temperature < 10 ? "0" : "") + temperature;
    }

    // ---- formatting as the screens show it

    public static String translateSummary(String summary, Context context) {
        // Null becomes "" so the result can go straight into a text view; any other summary is
        // returned as it is.
        return summary == null ? "" : summary;
    }

    /** Compass point of a wind bearing in degrees (0 = from the north), 16 points. */
    public static String getWindDirectionText(double bearing, Context context) {
        String[] points = context.getResources().getStringArray(R.array.util_wind_directions);
        // Any bearing, negative or above 360, is first brought into 0..360, then counted in
        // rounded 22.5° sectors. For example, -45 becomes 315 / 22.5 = 14, and 350 gives 15.6,
        // which rounds to 16 and wraps through % 16 to the north entry 0. The array needs at least
        // 16 entries.
        int index = (int) Math.round((((bearing % 360) + 360) % 360) / 22.5) % 16;
        return points[index];
    }

    /** Wind speed in the unit of key_wind_speed_unit (0 km/h, 1 mph, other m/s). */
    public static String getWindSpeedText(Context context, double mph) {
        // Results are rounded to whole units. For 10 mph, unit 0 gives "16" km/h, unit 1 gives
        // "10", and any other value gives "4" m/s.
        int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
        if (unit == 0) {
            return Math.round(mphToKmh(mph)) + " " + context.getString(R.string.distance_km);
        } else if (unit == 1) {
            return Math.round(mph) + " " + context.getString(R.string.MPH);
        }
        return Math.round(mphToMetersPerSecond(mph)) + " " + context.getString(R.string.distance_mpers);
    }

    public static boolean isPrecipTypeEmpty(Context context, String precipType) {
        // Whitespace-only text counts as empty, like null.
        return precipType == null || precipType.trim().isEmpty();
    }

    public static String getPrecipTypeText(Context context, String precipType) {
        // Matching ignores case, so "Rain" maps too; any other type, null included, is returned
        // unchanged.
        if ("snow".equalsIgnoreCase(precipType)) return context.getString(R.string.util_precip_snow);
        if ("sleet".equalsIgnoreCase(precipType)) return context.getString(R.string.util_precip_sleet);
        if ("rain".equalsIgnoreCase(precipType)) return context.getString(R.string.util_precip_rain);
        return precipType;
    }

    /** Label of a unit choice for the settings pickers. */
    public static String getDisplayName(Context context, Enum<?> unit) {
        // Matches on the enum constant's name, so a constant with no case here, or one renamed,
        // shows its raw name. unit must not be null.
        switch (unit.name()) {
            case "Mph": return context.getString(R.string.MPH);
            case "Kmh": return context.getString(R.string.distance_km);
            case "Ms": return context.getString(R.string.distance_mpers);
            case "Knot": return context.getString(R.string.util_unit_knot);
            case "Fts": return context.getString(R.string.util_unit_fts);
            case "mmHg": return context.getString(R.string.mmhg_str);
            case "inHg": return context.getString(R.string.util_unit_inhg);
            case "hPa": return context.getString(R.string.hpa_str);
            case "mbar": return context.getString(R.string.mbar_str);
            case "mm": return context.getString(R.string.mm_str);
            case "in": return context.getString(R.string.inch_str);
            default: return unit.name();
        }
    }

    public static int getWeatherIconResource(String icon) {
        // The null check must come first, because a switch on a null String throws
        // NullPointerException; unknown names fall to the not-available icon.
        if (icon == null) return R.drawable.ic_weather_na;
        switch (icon) {
            case "clear-day": return R.drawable.ic_weather_clear_day;
            case "clear-night": return R.drawable.ic_weather_clear_night;
            case "rain": return R.drawable.ic_weather_rain;
            case "snow": return R.drawable.ic_weather_snow;
            case "sleet": return R.drawable.ic_weather_sleet;
            case "wind": return R.drawable.ic_weather_wind;
            case "fog": return R.drawable.ic_weather_fog;
            case "cloudy": return R.drawable.ic_weather_cloudy;
            case "partly-cloudy-day": return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night": return R.drawable.ic_weather_partly_cloudy_night;
            default: return R.drawable.ic_weather_na;
        }
    }

    public static String formatTime(long millis, String pattern) {
        // Uses the device time zone and locale, unlike formatDate below.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Formats epoch milliseconds in the named time zone (e.g. "Europe/London"). */
    public static String formatDate(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // An unknown zone ID makes TimeZone fall back to GMT rather than fail.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(millis));
    }

    /** Day label for a forecast day given in epoch seconds, e.g. "Mon, Mar 04". */
    public static String getDayDescription(long timeSeconds, String timeZoneId, Context context) {
        // Forecast day times are in seconds; × 1000 gives the milliseconds that Date expects.
        return formatDate(timeSeconds * 1000L, timeZoneId, "EEE, MMM dd");
    }

    // ---- settings reads (the drawer stores these as "true"/"false" strings)

    public static boolean isFahrenheit(Context context) {
        // parseBoolean is true only for "true" in any letter case; a missing (null) or other value
        // reads as off.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /** Whether resolved addresses keep every part rather than the short form; off unless set. */
    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context, false);
    }

    // ---- device state

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which reports as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names, so only the exact given class counts.
            if (serviceClass.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The system can return null when nothing runs; that is treated as not running.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must match exactly, so a process whose name has a suffix such as
            // ":remote" does not count.
            if (process.processName.equals(packageName)) return true;
        }
        return false;
    }

    // ---- lock screen overlay permission

    public static boolean canDrawOverlays(Context context) {
        // Before Android M the overlay right is granted at install, so no check is needed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the overlay permission screen; MainActivity handles the result as request 1102. */
    public static void openOverlaySettings(Activity activity) {
        // On older versions nothing opens, since canDrawOverlays already holds there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 1102);
        }
    }

    /** The overlay the weather news popup needs was granted: schedule the news if it is on. */
    public static void onOverlayGranted(Context context) {
        if (WeatherNewsSettings.isNewsEnabled(context)) {
            // Runs only when news is enabled; otherwise granting the overlay schedules nothing.
            scheduleWeatherNewsAlarm(context);
        }
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }

    /** Daily alarm at 07:00 for the weather news popup (cancelled in WeatherNewsSettings). */
    public static void scheduleWeatherNewsAlarm(Context context) {
        Intent intent = new Intent(context, ScreenStateReceiver.class);
        intent.putExtra("seAlarmClock", "seAlarmClock");
        // Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so a
        // repeat call replaces the existing alarm instead of adding a second one. Cancelling needs
        // an intent to the same receiver with request code 1.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires by wall-clock time even while the device sleeps, then again every
        // INTERVAL_DAY after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextDailyTime(7, 0, 0), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * First trigger of a daily alarm: today at hour:minute:second (the milliseconds stay those of
     * now), or tomorrow once that time has passed.
     */
    public static long nextDailyTime(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // At 08:30, today's 07:00 has passed, so the trigger moves to 07:00 tomorrow; at 06:00 it
        // stays today. A time exactly equal to now also moves a day ahead.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    // ---- addresses, widgets, location

    /** Key of an address: "lat,lng", the same form the weather store uses. */
    public static String getAddressId(double latitude, double longitude) {
        // Uses Java's text for doubles: 51.5 and -0.12 give "51.5,-0.12", and 10 gives "10.0".
        // Lookups only match when both keys come from the same double values.
        return latitude + "," + longitude;
    }

    public static Address getAddressById(Context context, String addressId) {
        // A linear scan of the stored list; the first matching address wins, and null means none
        // matched.
        for (Address address : ApplicationModules.getAddressList(context)) {
            if (getAddressId(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng()).equals(addressId)) {
                return address;
            }
        }
        return null;
    }

    /** Redraws every placed widget of the four providers. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : WIDGET_PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // Providers with no placed widget get no broadcast.
            if (ids != null && ids.length > 0) {
                // The intent names the provider class explicitly, so only that provider receives
                // the update for its own ids.
                Intent intent = new Intent(context, provider);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    /** Re-detects the current location when auto-detect is on, and redraws the widgets. */
    public static void updateLocationData(Context context) {
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            LocationService.startWork(context, new Intent(context, LocationService.class));
        }
        // Widgets redraw right away from stored data, whether or not detection runs, without
        // waiting for the location service.
        updateWidgets(context);
    }

    /** Stores the default radar overlay when none is chosen yet. */
    public static void prepareRadarSettings(Context context) {
        String type = PreferenceHelper.getRadarType(context);
        // Null and empty both count as unset; an existing choice is never overwritten.
        if (type == null || type.isEmpty()) {
            PreferenceHelper.setRadarType(context, RadarHelper.DEFAULT_OVERLAY);
        }
    }

    // ---- dialogs and views

    public static MaterialDialog createDialog(Activity activity) {
        // An indeterminate spinner the user cannot cancel. It is returned unshown, so the caller
        // must show and dismiss it.
        return new MaterialDialog.Builder(activity)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    public static void showLoading(Context context, String message) {
        // The previous dialog is closed first, so only one is tracked and none is left open
        // without a reference.
        hideLoading();
        loadingDialog = new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .show();
    }

    public static void hideLoading() {
        // isShowing avoids dismissing a dialog that is already closed; the field is cleared either
        // way, so a second call does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public static void setLoadingShown(Context context, boolean shown) {
        // Only false acts; true changes nothing here.
        if (!shown) {
            hideLoading();
        }
    }

    /** Shows the plain colour in place of the home's weather picture. */
    public static void setColorBackground(Activity activity, int colorRes, ImageView view) {
        // An ImageView draws its background beneath the image, so the picture is cleared first to
        // let the colour show.
        view.setImageDrawable(null);
        view.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
    }

    /** Sizes a dialog's content to a percentage of the screen; a negative height wraps. */
    public static void setDialogSize(Context context, View layout, int widthPercent, int heightPercent) {
        // Multiplying before dividing keeps integer precision; for example, a 1080-pixel-wide
        // screen at 90 gives 1080 × 90 / 100 = 972.
        int width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        // Any negative height, not only -1, gives WRAP_CONTENT.
        int height = heightPercent < 0 ? FrameLayout.LayoutParams.WRAP_CONTENT
                : context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
        layout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }
}
