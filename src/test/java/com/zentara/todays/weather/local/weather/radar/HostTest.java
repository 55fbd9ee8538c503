package com.zentara.todays.weather.local.weather.radar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.location.Geometry;
import com.zentara.todays.weather.local.weather.radar.models.location.Location;
import com.zentara.todays.weather.local.weather.radar.network.BaseApplication;
import com.zentara.todays.weather.local.weather.radar.network.UrlBuilder;
import com.zentara.todays.weather.local.weather.radar.stubserver.WeatherServerStub;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the host tests: the server stand-in on 127.0.0.1, the app's setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected WeatherServerStub server;

    @Before
    public void startServer() throws Exception {
        BaseApplication.disable(); // as in a new process: no activity in the foreground
        server = new WeatherServerStub();
        server.start();
        UrlBuilder.apiUrl = server.getBaseUrl() + "/api.php";
        UrlBuilder.ipLocationUrl = server.getBaseUrl() + "/me";
    }

    @After
    public void stopServer() {
        // Runs what the test left posted (ButterKnife re-arms its click debounce with a post).
        shadowOf(Looper.getMainLooper()).idle();
        BaseApplication.getInstance().getRequestQueue().stop();
        server.stop();
    }

    public static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Saves a place to the app's list the way the app keeps it. */
    public static Address savePlace(String name, double lat, double lng) {
        Address address = place(name, lat, lng);
        Preference.addDataBase(RuntimeEnvironment.getApplication(), address);
        return address;
    }

    /** Runs 2 s of 20 ms frames, each computing the view's scroll: the frames that draw it while it settles. */
    public static void settle(View v) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            v.computeScroll();
        }
    }

    /** Runs the main looper, letting Volley's threads answer, until done is true (10 s at most). */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
