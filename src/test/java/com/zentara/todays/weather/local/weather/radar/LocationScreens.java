package com.zentara.todays.weather.local.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** What the location tests share: the device, stored places, the home screen and its screens. */
public abstract class LocationScreens extends HostTest {
    protected Application app;
    protected LocationManager locationManager;

    @Before
    public void device() {
        // JobIntentService keeps each service's enqueuer, and with it the JobScheduler of the
        // first test's application, in a static map: start each test with the device's own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** waitFor with room for a loaded host: 30 s at most. */
    protected static boolean await(Callable<Boolean> done) throws Exception {
        return waitFor(done) || waitFor(done) || waitFor(done);
    }

    protected void storeCurrent(String name, double lat, double lng) {
        PreferenceHelper.saveObjectSPR(place(name, lat, lng), "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
    }

    protected Address current() {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), app);
    }

    protected MainActivity launch() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("start-up done", await(() -> HomeJobsTest.startupDone(home)));
        return home;
    }

    /** The page of the place is shown: its name as the title, and the weather fetched for it. */
    protected static boolean shows(MainActivity home, String name, double lat, double lng) {
        TextView title = home.findViewById(R.id.tvTitle);
        return name.equals(title.getText().toString())
                && ApplicationModules.getInstance().getWeatherData(home, lat + "," + lng) != null;
    }

    private static final Map<Activity, Intent> requests = new HashMap<>();

    /** Starts the activity the screen asked for with the request code expected. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        requests.put(screen, next.intent);
        return screen;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(requests.get(from), shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static RecyclerView rows(Activity myLocations) {
        RecyclerView list = myLocations.findViewById(R.id.rv_my_location);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
