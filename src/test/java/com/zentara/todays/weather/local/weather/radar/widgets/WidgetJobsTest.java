/*
 * Drives the app's widget providers and their two widget services through Robolectric's
 * AppWidgetManager shadow, and checks what the widgets draw and what is cached. Work that the code
 * enqueues through JobScheduler is gathered in the static JobRunnerShadow.work list and run in
 * order by runJobs, so a test chooses when fetches happen. The tests share that list,
 * WidgetState's static fields, the preferences and the weather cache, which is why setUp clears
 * them before every test. Most tests follow the same order: save a place or cache weather, add a
 * widget, run jobs, then poll with waitFor until the expected view text or cache time appears.
 */
package com.zentara.todays.weather.local.weather.radar.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.HostTest;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.network.UrlBuilder;
import com.zentara.todays.weather.local.weather.radar.network.WeatherCallback;
import com.zentara.todays.weather.local.weather.radar.service.WidgetService;
import com.zentara.todays.weather.local.weather.radar.service.WidgetTransService;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@Config(shadows = JobRunnerShadow.class)
public class WidgetJobsTest extends HostTest {
    /**
     * The application context, used for preferences, the cache and broadcasts.
     */
    private Application app;
    private AppWidgetManager manager;
    /**
     * The Robolectric shadow of the manager; it creates widgets and returns the views they
     * rendered, which all assertions read.
     */
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        host = shadowOf(manager);
        // work and pendingAddressIds are static, so without these resets jobs and pending places
        // from an earlier test would leak into this one.
        JobRunnerShadow.work.clear();
        WidgetState.pendingAddressIds.clear();
        WidgetState.resetWidgetState(app);
    }

    /**
     * The host hands an explicit broadcast to every manifest receiver whose filter takes the action, where a
     * device hands it only to the named one; so the providers not under test are taken off.
     */
    private void onlyProvider(Class<? extends AppWidgetProvider> provider) {
        // Goes through every registered receiver and leaves only the provider under test, so an
        // update broadcast draws one widget type only.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Receivers that are not AppWidgetProviders are kept, and so is the provider whose
            // class matches exactly.
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider && wrapper.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }

    // ---- helpers


    /** Stores the stand-in server's forecast for the place as the app's cache, as fetched at updatedTime. */
    private WeatherEntity cacheWeather(double lat, double lng, long updatedTime) throws Exception {
        // Fetches a forecast from the server that the forecast URL reaches and parses it as a JSON
        // tree so one field can be changed before parsing.
        JsonObject forecast = new Gson().fromJson(forecast(lat, lng), JsonObject.class);
        // The forecast's time field is in seconds and updatedTime is in milliseconds, so 7,200,000
        // ms is written as 7200.
        forecast.getAsJsonObject("currently").addProperty("time", updatedTime / 1000);
        WeatherEntity entity = WeatherUtils.parseWeather(forecast.toString());
        // The entity also keeps the millisecond time, and cachedTime reads it back, so the
        // freshness checks in these tests compare against this value.
        entity.setUpdatedTime(updatedTime);
        // The cache key is the address id built from the coordinates, the same key cachedTime and
        // the widgets look up.
        ApplicationModules.getInstance().saveWeatherData(app, WeatherUtils.getAddressId(lat, lng), entity);
        return entity;
    }

    private String forecast(double lat, double lng) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body as one token.
        return new Scanner(new URL(UrlBuilder.buildForecastUrl(lat, lng)).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private int addWidget(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        // Removing the other providers must come before createWidget, or their receivers would
        // also take the update broadcast.
        onlyProvider(provider);
        int id = host.createWidget(provider, layout);
        // Returns only once the widget shows a day label, so callers can read its views at once.
        waitFor(() -> drawn(id));
        return id;
    }

    /**
     * A widget counts as drawn when its day label has text, looking first in the weather layout
     * and then in the empty layout.
     */
    private boolean drawn(int id) {
        View view = host.getViewFor(id);
        TextView day = view.findViewById(R.id.tv_day_widget);
        if (day == null) {
            day = view.findViewById(R.id.tv_day_widget_empty);
        }
        // False when neither label is present or when the label is still empty.
        return day != null && day.getText().length() > 0;
    }

    private String text(int widgetId, int viewId) {
        // String.valueOf turns a null text into the string null instead of throwing.
        return String.valueOf(((TextView) host.getViewFor(widgetId).findViewById(viewId)).getText());
    }

    private boolean spinner(int widgetId) {
        // The spinner is the refresh animation view; it counts as shown only when VISIBLE, not
        // INVISIBLE or GONE.
        return host.getViewFor(widgetId).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE;
    }

    private void click(int widgetId, int viewId) throws Exception {
        host.getViewFor(widgetId).findViewById(viewId).performClick();
        // A condition that holds at once, used as a settle step after the click.
        waitFor(() -> true);
    }

    /** Does what the system does with the work a JobIntentService enqueued: runs it in a fresh service. */
    private void runJobs() throws Exception {
        // The list is checked again after each job, so work enqueued while one job runs is run
        // too, in the order it was enqueued.
        while (!JobRunnerShadow.work.isEmpty()) {
            Intent intent = JobRunnerShadow.work.remove(0);
            // The component that JobRunnerShadow set names the service class to build.
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            // Each job gets a fresh service that is created before and destroyed after its work,
            // as the system would run it.
            ServiceController<?> controller = Robolectric.buildService((Class) cls).create();
            // onHandleWork is not public, so it is looked up on the class and opened by
            // reflection.
            Method handle = cls.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            handle.invoke(controller.get(), intent);
            controller.destroy();
            waitFor(() -> true);
        }
    }

    /**
     * Collects the queued intents that carry WIDGET_REFRESH without removing them, so runJobs
     * still runs them afterwards.
     */
    private List<Intent> refreshes() {
        List<Intent> refreshes = new ArrayList<>();
        for (Intent intent : JobRunnerShadow.work) {
            if (intent.hasExtra("WIDGET_REFRESH")) {
                refreshes.add(intent);
            }
        }
        return refreshes;
    }

    private long cachedTime(double lat, double lng) {
        WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(app, WeatherUtils.getAddressId(lat, lng));
        // Zero when nothing is cached, so a check of greater than zero means a save happened.
        return entity == null ? 0 : entity.getUpdatedTime();
    }

    // ---- jobs

    @Test
    public void addedWidgetFetchesSavesAndDrawsWeather() throws Exception {
        savePlace("Lyon, France", 45.75, 4.85);
        int id = addWidget(WidgetProvider.class, R.layout.view_widget);
        // Before any job runs the widget shows the placeholder summary and the spinner.
        assertEquals("--", text(id, R.id.tv_summary_widget));
        assertTrue(spinner(id));

        runJobs();
        assertTrue(waitFor(() -> cachedTime(45.75, 4.85) > 0 && "Lyon, France".equals(text(id, R.id.tv_address_widget))));
        // The temperature is a whole number, possibly negative.
        assertTrue(text(id, R.id.tv_temperature_widget).matches("-?\\d+"));
        assertTrue(waitFor(() -> !spinner(id)));
    }

    /** One service instance handles refreshes and responses of two places that come together, as its queue does. */
    @Test
    public void servicesFinishEveryPlaceOfRefreshesAndResponsesThatComeTogether() throws Exception {
        // The same steps run once for each widget service class.
        for (Class<?> cls : new Class<?>[]{WidgetService.class, WidgetTransService.class}) {
            ServiceController<?> controller = Robolectric.buildService((Class) cls).create();
            Method handle = cls.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            // Two hours ago in milliseconds, 2 × 60 × 60 × 1000 = 7,200,000, so both caches count
            // as old and a later save is seen as a larger time.
            long old = System.currentTimeMillis() - 2 * 60 * 60 * 1000L;
            cacheWeather(45.75, 4.85, old);
            cacheWeather(59.91, 10.75, old);
            // Three widgets on two places, two of them on Lyon, so each place must clear the
            // refreshing flag of all its widgets.
            WidgetState.setWidgetAddressId(1, "45.75,4.85");
            WidgetState.setWidgetAddressId(2, "45.75,4.85");
            WidgetState.setWidgetAddressId(3, "59.91,10.75");
            // Both refreshes go to one service instance back to back, before either fetch has
            // finished.
            handle.invoke(controller.get(), new Intent().putExtra("WIDGET_REFRESH", "").putExtra("ADDRESS_ENTITY", place("Lyon, France", 45.75, 4.85)));
            handle.invoke(controller.get(), new Intent().putExtra("WIDGET_REFRESH", "").putExtra("ADDRESS_ENTITY", place("Oslo, Norway", 59.91, 10.75)));
            assertTrue(waitFor(() -> cachedTime(45.75, 4.85) > old && cachedTime(59.91, 10.75) > old && !WidgetState.isWidgetRefreshing(1)
                    && !WidgetState.isWidgetRefreshing(2) && !WidgetState.isWidgetRefreshing(3)));

            cacheWeather(45.75, 4.85, old);
            cacheWeather(59.91, 10.75, old);
            // This task holds AsyncTask's default executor, which runs tasks one at a time, so any
            // work the callbacks post there waits until countDown.
            CountDownLatch busy = new CountDownLatch(1);
            AsyncTask.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
            ((WeatherCallback) controller.get()).onRequestSucceeded(RequestType.WEATHER_REQUEST, forecast(45.75, 4.85), "45.75,4.85");
            ((WeatherCallback) controller.get()).onRequestSucceeded(RequestType.WEATHER_REQUEST, forecast(59.91, 10.75), "59.91,10.75");
            // The release must come before the wait below, or the queued work could not run while
            // the test polls.
            busy.countDown();
            // Both places must be saved even though their responses arrived together.
            assertTrue(waitFor(() -> cachedTime(45.75, 4.85) > old && cachedTime(59.91, 10.75) > old));
            // The service built at the top of this loop pass is destroyed here before the next
            // class gets its own.
            controller.destroy();
        }
    }

    @Test
    public void freshCacheIsDrawnAndOldCacheRefetched() throws Exception {
        savePlace("Oslo, Norway", 59.91, 10.75);
        // A cache stamped now is fresh, so adding the widget should draw it without enqueuing a
        // refresh.
        cacheWeather(59.91, 10.75, System.currentTimeMillis());
        int id = addWidget(NewWidgetProviderTrans.class, R.layout.view_widget_new_trans);
        assertTrue(text(id, R.id.tv_temperature_widget).matches("-?\\d+"));
        assertTrue(refreshes().isEmpty());

        long old = System.currentTimeMillis() - 2 * 60 * 60 * 1000L;
        // Backdating the same cache by two hours makes the next redraw treat it as old and enqueue
        // a refresh.
        cacheWeather(59.91, 10.75, old);
        WeatherUtils.updateWidgets(app);
        assertTrue(waitFor(() -> !refreshes().isEmpty()));
        runJobs();
        assertTrue(waitFor(() -> cachedTime(59.91, 10.75) > old));
    }

    @Test
    public void placeWithoutCoordinatesIsFoundByIp() throws Exception {
        // With the current-location flag on and an address that has only a name, the coordinates
        // must come from the IP lookup.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        Address current = new Address();
        current.setFormatted_address("Current location");
        PreferenceHelper.saveObjectSPR(current, "KEY_OBJECT_ADDRESS", app);
        int id = addWidget(KWidgetProvider.class, R.layout.layout_kwidget);

        runJobs();
        String home = server.getHome().name;
        // The drawn address and the saved geometry are both expected to come from the server's
        // home place.
        assertTrue(waitFor(() -> text(id, R.id.tv_address_widget).startsWith(home)));
        Address found = ApplicationModules.getCurrentAddress(app);
        // Latitude must match within one millionth of a degree.
        assertEquals(server.getHome().lat, found.getGeometry().getLocation().getLat(), 1e-6);
    }

    @Test
    public void emptyWidgetTapOpensApp() throws Exception {
        // No place is saved after setUp, so the widget draws its empty layout.
        int id = addWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        assertNotNull(host.getViewFor(id).findViewById(R.id.ll_widget_empty));
        click(id, R.id.ll_widget_empty);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zentara.todays.weather.local.weather.radar.activities.SettingActivity", started.getComponent().getClassName());
    }

    @Test
    public void clockTickRedrawsTime() throws Exception {
        savePlace("Lyon, France", 45.75, 4.85);
        cacheWeather(45.75, 4.85, System.currentTimeMillis());
        int id = addWidget(WidgetProvider.class, R.layout.view_widget);
        TextView clock = host.getViewFor(id).findViewById(R.id.tv_date_time);
        // Clearing the clock first means matching text can only have come from the redraw after
        // the tick.
        clock.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // HH:MM shape, two digits on each side of the colon.
        assertTrue(waitFor(() -> text(id, R.id.tv_date_time).matches("\\d\\d:\\d\\d")));
    }

    @Test
    public void refreshShowsSpinnerFetchesSavesAndClearsIt() throws Exception {
        savePlace("Lyon, France", 45.75, 4.85);
        long old = System.currentTimeMillis() - 2 * 60 * 60 * 1000L;
        cacheWeather(45.75, 4.85, old);
        int id = addWidget(WidgetProvider.class, R.layout.view_widget);
        // Drops the job from adding the widget, so runJobs below runs only what the refresh click
        // enqueued.
        JobRunnerShadow.work.clear();

        click(id, R.id.iv_refresh_widget);
        // The spinner must show before the jobs run and be gone after the save.
        assertTrue(waitFor(() -> spinner(id)));
        runJobs();
        assertTrue(waitFor(() -> cachedTime(45.75, 4.85) > old && !spinner(id)));
    }

    @Test
    public void nextAndPreviousMoveThroughPlacesAndStay() throws Exception {
        savePlace("Lyon, France", 45.75, 4.85);
        savePlace("Oslo, Norway", 59.91, 10.75);
        cacheWeather(45.75, 4.85, System.currentTimeMillis());
        cacheWeather(59.91, 10.75, System.currentTimeMillis());
        int id = addWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        // The first saved place is shown first.
        assertEquals("Lyon, France", text(id, R.id.tv_address_widget));

        click(id, R.id.iv_next_widget);
        assertTrue(waitFor(() -> "Oslo, Norway".equals(text(id, R.id.tv_address_widget))));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // A condition that never holds makes waitFor run to its end, giving the tick the full wait
        // to redraw.
        waitFor(() -> false);
        // The clock tick must not switch the widget back to the first place.
        assertEquals("Oslo, Norway", text(id, R.id.tv_address_widget));
        click(id, R.id.iv_previous_widget);
        assertTrue(waitFor(() -> "Lyon, France".equals(text(id, R.id.tv_address_widget))));
    }

    @Test
    public void bodyTapOpensAppOnThatPlace() throws Exception {
        savePlace("Lyon, France", 45.75, 4.85);
        cacheWeather(45.75, 4.85, System.currentTimeMillis());
        int id = addWidget(KWidgetProvider.class, R.layout.layout_kwidget);
        // Tapping the body opens the settings activity with the widget's place name as an extra.
        click(id, R.id.main_view);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zentara.todays.weather.local.weather.radar.activities.SettingActivity", started.getComponent().getClassName());
        assertEquals("Lyon, France", started.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void unitsAndTimeFormatFollowSettings() throws Exception {
        savePlace("Lyon, France", 45.75, 4.85);
        WeatherEntity weather = cacheWeather(45.75, 4.85, System.currentTimeMillis());
        // These settings are stored as the strings true and false, and the precipitation unit as
        // an int where 1 gives inches and 0 millimetres.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        PreferenceHelper.saveIntSPR("key_precipitation_unit", 1, app);
        int id = addWidget(KWidgetProvider.class, R.layout.layout_kwidget);
        // With Fahrenheit on, the shown value is the cached temperature rounded, so a cached 68.4
        // shows 68.
        assertEquals("" + Math.round(weather.getCurrently().getTemperature()), text(id, R.id.tv_temperature_widget));
        assertTrue(text(id, R.id.tv_temperature_type).endsWith("F"));
        // Twelve-hour format adds AM or PM after HH:MM.
        assertTrue(text(id, R.id.updated_time).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(id, R.id.precipitation).endsWith(app.getString(R.string.inch_str)));

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", app);
        PreferenceHelper.saveIntSPR("key_precipitation_unit", 0, app);
        // Changing settings does not redraw by itself; updateWidgets triggers the redraw the
        // checks wait for.
        WeatherUtils.updateWidgets(app);
        assertTrue(waitFor(() -> text(id, R.id.tv_temperature_type).endsWith("C")));
        // The Celsius value is converted from the already rounded Fahrenheit one and rounded
        // again, so 68.4 is first rounded to 68 and then converted.
        assertEquals("" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature()))), text(id, R.id.tv_temperature_widget));
        assertTrue(text(id, R.id.updated_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(id, R.id.precipitation).endsWith(app.getString(R.string.mm_str)));
    }

    @Test
    public void severalWidgetsAreAllDrawn() throws Exception {
        savePlace("Lyon, France", 45.75, 4.85);
        cacheWeather(45.75, 4.85, System.currentTimeMillis());
        onlyProvider(WidgetProvider.class);
        // Two widgets of one provider are created in one call, so both ids arrive in one update.
        int[] ids = host.createWidgets(WidgetProvider.class, R.layout.view_widget, 2);
        assertTrue(waitFor(() -> drawn(ids[0]) && drawn(ids[1]) && "Lyon, France".equals(text(ids[0], R.id.tv_address_widget))
                && "Lyon, France".equals(text(ids[1], R.id.tv_address_widget))));
    }

    @Test
    public void firstAddedStartsServiceLastRemovedResetsAndStopsIt() throws Exception {
        addWidget(WidgetProvider.class, R.layout.view_widget);
        // Adding the first widget enqueues exactly one job, aimed at WidgetService.
        assertEquals(1, JobRunnerShadow.work.size());
        assertEquals("com.zentara.todays.weather.local.weather.radar.service.WidgetService", JobRunnerShadow.work.get(0).getComponent().getClassName());

        // Widget 7 gets a saved place and a current place id, so the reset below has state to
        // clear.
        WidgetState.saveWidgetAddress(app, 7, "45.75,4.85", 0);
        WidgetState.setWidgetAddressId(7, "45.75,4.85");
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(app, "com.zentara.todays.weather.local.weather.radar.service.WidgetService");
        // The ActivityManager shadow is made to list WidgetService as running, so the disabled
        // handling has a running service to stop.
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(running));
        // The disabled broadcast is aimed at WidgetProvider by class.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));
        waitFor(() -> true);
        // After the last widget goes, widget 7's saved place id reads back as empty and it is no
        // longer refreshing.
        assertEquals("", WidgetState.getWidgetAddressId(app, 7));
        assertTrue(!WidgetState.isWidgetRefreshing(7));
        assertEquals("com.zentara.todays.weather.local.weather.radar.service.WidgetService", shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
