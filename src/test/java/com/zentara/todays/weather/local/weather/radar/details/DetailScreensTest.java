/*
 * Checks the forecast detail screens reached from the home page, and the way back. launchHome
 * saves a London place (or takes a given intent), waits for start-up, and then waits until the
 * visible HomeFragment shows a temperature; other test classes reuse it and its helpers. Detail
 * screens are fragments in fragment_container, so shown() returns the open one, and null means the
 * pager is back. Going back by key or by the toolbar's up arrow must empty the container and leave
 * the drawer unlocked. The day test switches the fake server to failing and edits the hourly cache
 * to cover cached, partial and empty days.
 */
package com.zentara.todays.weather.local.weather.radar.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.HomeJobsTest;
import com.zentara.todays.weather.local.weather.radar.HostTest;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.fragments.DailyDetailFragment;
import com.zentara.todays.weather.local.weather.radar.fragments.HomeFragment;
import com.zentara.todays.weather.local.weather.radar.fragments.HourlyDetailFragment;
import com.zentara.todays.weather.local.weather.radar.fragments.HourlyWeatherFragment;
import com.zentara.todays.weather.local.weather.radar.fragments.NavigationDrawerFragment;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J8–J10: the forecast detail screens opened from the home page, and back to it. */
public class DetailScreensTest extends HostTest {

    /** The home page the pager shows, once its view exists. */
    public static HomeFragment visibleHome(MainActivity activity) {
        // The fragment manager can hold several HomeFragments for the pager. The one with the
        // user-visible hint and a created view is the page on screen; null if none qualifies yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getUserVisibleHint() && f.getView() != null) {
                return (HomeFragment) f;
            }
        }
        return null;
    }

    public static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    /** MainActivity launched with one saved address; returns once its page shows the weather. */
    public static MainActivity launchHome() throws Exception {
        // The coordinates matter: forecast() looks up the stored data by this exact
        // latitude,longitude text.
        savePlace("London", 51.5074, -0.1278);
        return launchHome(null);
    }

    /** MainActivity launched with the intent (null: the launcher's); returns once its page shows the weather. */
    public static MainActivity launchHome(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets 300 ms of main-looper time pass, so work posted with a delay at launch runs before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Start-up must finish first, so later assertions don't race its jobs. Then the visible
        // page must show a non-empty temperature.
        assertTrue("start-up done", waitFor(() -> HomeJobsTest.startupDone(activity)));
        assertTrue(waitFor(() -> {
            HomeFragment h = visibleHome(activity);
            return h != null && text(h.getView(), R.id.tvTemperature).getText().length() > 0;
        }));
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void pressBack(MainActivity activity) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key goes through the activity, and the wait ends once the container holds no
        // fragment. Callers assert the empty container themselves afterwards.
        waitFor(() -> shown(activity) == null);
    }

    /** A row of a list, bound by its adapter. */
    static View row(ListView list, int position) {
        // Passes no convert view, so the adapter binds a fresh row that can be read without the
        // list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The page's forecast as the app stored it. */
    static WeatherEntity forecast(MainActivity activity) {
        // Keyed to the London place that launchHome saves. Tests launched with other places would
        // read whatever is stored under London's key.
        return ApplicationModules.getInstance().getWeatherData(activity, "51.5074,-0.1278");
    }

    static View upButton(android.support.v7.widget.Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The first ImageButton child is taken as the up arrow; null if the toolbar has none.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    static void assertDrawerUnlocked() {
        // After leaving a detail screen, the start-side drawer must be back in unlocked mode.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void moreHoursAndHourCellOpenHourlyDetail() throws Exception {
        MainActivity activity = launchHome();
        HomeFragment home = visibleHome(activity);
        home.getView().findViewById(R.id.llMoreHour).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof HourlyDetailFragment && shown(activity).getView() != null));
        View detail = shown(activity).getView();
        assertEquals("London", text(detail, R.id.tv_detail_address).getText().toString());
        ListView list = detail.findViewById(R.id.lv_detail);
        assertEquals(forecast(activity).getHourly().getData().size(), list.getAdapter().getCount());
        // With no unit chosen, the hourly row's unit reads C.
        assertEquals("C", text(row(list, 0), R.id.tvTypeTemperature).getText().toString());

        pressBack(activity);
        assertNull(shown(activity));
        // Going back also makes the pager visible again.
        assertEquals(View.VISIBLE, activity.getViewPager().getVisibility());
        assertDrawerUnlocked();

        // A tap on an hour cell of the strip opens the same screen.
        RecyclerView hours = home.getView().findViewById(R.id.rvHour);
        hours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_hour).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof HourlyDetailFragment));
    }

    @Test
    public void moreDaysOpensDailyDetail() throws Exception {
        MainActivity activity = launchHome();
        visibleHome(activity).getView().findViewById(R.id.llMoreDay).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof DailyDetailFragment && shown(activity).getView() != null));
        ListView list = shown(activity).getView().findViewById(R.id.lv_detail);
        assertEquals(forecast(activity).getDaily().getData().size(), list.getAdapter().getCount());
        assertTrue(text(row(list, 0), R.id.tvMaxTemperature).getText().length() > 0);
        pressBack(activity);
        assertNull(shown(activity));
    }

    @Test
    public void dayTapOpensItsHoursFromServerThenCache() throws Exception {
        MainActivity activity = launchHome();
        RecyclerView days = visibleHome(activity).getView().findViewById(R.id.rvDay);
        // Position 1 is the second day row. Its time is used below to find the cached hours for
        // that day.
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_day_of_week).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof HourlyWeatherFragment
                && ((ListView) shown(activity).getView().findViewById(R.id.lvHour)).getAdapter() != null));
        View view = shown(activity).getView();
        ListView list = view.findViewById(R.id.lvHour);
        // The list has one row more than the 24 hours, while the strip holds exactly 24 items.
        assertEquals(24 + 1, list.getAdapter().getCount());
        RecyclerView strip = view.findViewById(R.id.rvHour);
        assertEquals(24, strip.getAdapter().getItemCount());
        assertNotNull(((com.github.mikephil.charting.charts.LineChart) view.findViewById(R.id.chart_hour)).getData());
        // The hours are those of the tapped day, and they are cached under its time.
        long day = forecast(activity).getDaily().getData().get(1).getTime();
        WeatherEntity cached = ApplicationModules.getInstance().getHourlyWeatherData(activity, day);
        // Times are in seconds. Hour 12 of the cached data must lie within 86400 seconds (one day)
        // of the tapped day's time, which ties the cache entry to that day.
        assertTrue(Math.abs(cached.getHourly().getData().get(12).getTime() - day) < 86400);

        // Its up arrow returns to the home page.
        upButton(view.findViewById(R.id.toolbar_hourly)).performClick();
        assertTrue(waitFor(() -> shown(activity) == null));
        assertDrawerUnlocked();

        // The same day again comes from the cache: the server is down now.
        server.setFailing(true);
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_day_of_week).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof HourlyWeatherFragment && shown(activity).getView() != null
                && ((ListView) shown(activity).getView().findViewById(R.id.lvHour)).getAdapter() != null));
        pressBack(activity);
        assertNull(shown(activity));

        // A cached day of fewer than 24 hours shows the hours it has.
        cached.getHourly().getData().subList(12, 24).clear();
        ApplicationModules.getInstance().saveHourlyWeatherData(activity, String.valueOf(day), cached);
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_day_of_week).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof HourlyWeatherFragment && shown(activity).getView() != null
                && ((ListView) shown(activity).getView().findViewById(R.id.lvHour)).getAdapter() != null));
        assertEquals(12, ((RecyclerView) shown(activity).getView().findViewById(R.id.rvHour)).getAdapter().getItemCount());
        pressBack(activity);

        // A cached day with no hours hides the list.
        cached.getHourly().getData().clear();
        ApplicationModules.getInstance().saveHourlyWeatherData(activity, String.valueOf(day), cached);
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_day_of_week).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof HourlyWeatherFragment && shown(activity).getView() != null
                && shown(activity).getView().findViewById(R.id.lvHour).getVisibility() == View.GONE));
        pressBack(activity);
    }
}
