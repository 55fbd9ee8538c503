/*
 * Tests the home screen's jobs, launching MainActivity against the stub server that HostTest
 * starts. The jobs covered are the title and page count, every weather field and its storage,
 * pull-to-refresh, wrapping swipes, the hourly and daily strips, clock ticks, and network loss.
 * launch() builds the activity and then polls with waitFor until three things hold: the splash is
 * gone, no progress dialog shows, and the current page shows a temperature. page() and text() read
 * the current HomeFragment's views, so they work only after launch() has set activity. Other
 * helpers age stored weather, switch the shadow network on or off, and drag the pager.
 */
package com.zentara.todays.weather.local.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.zentara.todays.weather.local.weather.radar.adapters.ForecastPagerAdapter;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.fragments.HomeFragment;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.util.DateFormatter;
import com.zentara.todays.weather.local.weather.radar.util.IconUtils;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's jobs J1-J7, from MainActivity's launch against the server stand-in. */
public class HomeJobsTest extends HostTest {
    /**
     * This is the application context, so stored weather and system services read here are the
     * ones the app uses.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * launch() reassigns this on each call, so after a second launch the helpers read the newest
     * activity.
     */
    private MainActivity activity;

    private MainActivity launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is advanced 300 ms before polling, so that delayed start-up posts get a
        // chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("start-up done", waitFor(() -> startupDone(activity)));
        assertTrue("forecast shown", waitFor(() -> page() != null && page().getView() != null
                && text(R.id.tvTemperature).length() > 0));
        return activity;
    }

    /**
     * The splash has ended and the IP lookup the start-up may start has answered (its progress
     * dialog is gone). Its answer moves the pager, stores the place and its country's cities, or
     * toasts its failure, so tests wait for it.
     */
    public static boolean startupDone(MainActivity home) {
        // A splash that is still visible means start-up has not ended.
        if (home.findViewById(R.id.rl_splash).getVisibility() != View.GONE) return false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only android.app.ProgressDialog instances that are still showing count as a pending
            // lookup.
            if (d instanceof android.app.ProgressDialog && d.isShowing()) return false;
        }
        return true;
    }

    private HomeFragment page() {
        ViewPager pager = activity.getViewPager();
        // The result is null until the pager has an adapter. The cast assumes the current position
        // holds a HomeFragment, which holds for weather and ad pages alike in these tests.
        return pager.getAdapter() == null ? null
                : (HomeFragment) ((ForecastPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    private WeatherEntity stored(Address a) {
        // Weather is stored per address under ApplicationModules.getAddressId. The result is null
        // if nothing was saved.
        return ApplicationModules.getInstance().getWeatherData(ctx, ApplicationModules.getAddressId(a));
    }

    /** Makes the stored weather of a look minutes old. */
    private long age(Address a, int minutes) {
        WeatherEntity w = stored(a);
        // The 60000L literal keeps the product long. For example, 31 minutes gives 1,860,000 ms
        // subtracted from now.
        w.setUpdatedTime(System.currentTimeMillis() - minutes * 60000L);
        ApplicationModules.getInstance().saveWeatherData(ctx, ApplicationModules.getAddressId(a), w);
        // The new timestamp is returned so that tests can later assert that a fetch replaced it.
        return w.getUpdatedTime();
    }

    private void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, while up installs a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast and idle let the app's connectivity receivers react before the caller
        // checks toasts or adapters.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the pager half a page (dx < 0 forwards), lets go and lets it settle. */
    private void swipe(float dx) {
        ViewPager pager = activity.getViewPager();
        pager.beginFakeDrag();
        // The ten steps of dx/20 add up to dx/2, half a page. The 10 ms idles between steps give
        // the drag a time span for its velocity.
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(dx / 20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        pager.endFakeDrag();
        // settle runs computeScroll frames, so the release animation reaches its resting page.
        settle(pager);
    }

    @Test
    public void j1_firstRunDetectsTheCurrentLocationByIpAndShowsItsPage() throws Exception {
        launch();
        // The expected title joins the IP place's name and country with a bare comma.
        String home = server.getHome().name + "," + server.getHome().country;
        assertTrue(waitFor(() -> title().equals(home)));
        assertFalse(PreferenceHelper.getApiKeyFindLocation(ctx).isEmpty());
        assertTrue(ApplicationModules.getCurrentAddress(ctx).getGeometry() != null);
        // Index 1 is the first real page, and the pages at both ends are wrap copies.
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(4, activity.getViewPager().getAdapter().getCount()); // copy, current, ad, copy
    }

    @Test
    public void j1_savedAddressesGetOnePageEachTheAdPageLastAndTheTitleFollows() throws Exception {
        savePlace("Oslo, Norway", 59.91, 10.75);
        savePlace("Lima, Peru", -12.05, -77.04);
        launch();
        ViewPager pager = activity.getViewPager();
        // Five pages are two saved places, the ad page and two wrap copies. That puts Oslo at 1,
        // Lima at 2 and the ad at 3.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Oslo, Norway", title());
        pager.setCurrentItem(2);
        assertTrue(waitFor(() -> title().equals("Lima, Peru")));
        pager.setCurrentItem(3);
        assertTrue(waitFor(() -> title().equals(activity.getString(R.string.txt_advertisement))));
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.ll_adsview).getVisibility());
        // On the ad page, the ad view replaces the weather layout.
        assertEquals(View.GONE, page().getView().findViewById(R.id.ll_home_weather).getVisibility());
        // With the network up, no AlertDialog may be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no 'no network' dialog while online", d instanceof AlertDialog && d.isShowing());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen, on which the page's strips lie below its top
    public void j2_aPageShowsEveryFieldOfTheCurrentWeatherAndStoresIt() throws Exception {
        Address oslo = savePlace("Oslo, Norway", 59.91, 10.75);
        launch();
        WeatherEntity w = stored(oslo);
        assertNotNull(w);
        // Temperature is held in Fahrenheit and shown as rounded Celsius. For example, 50.0 gives
        // "10".
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(w.getCurrently().getTemperature()))),
                text(R.id.tvTemperature));
        for (int id : new int[] {R.id.min_temp_top, R.id.max_temp_top, R.id.tvWillHome, R.id.tvDewPoint,
                R.id.tvHumidity, R.id.tvCloudCover, R.id.tvWindSpeed, R.id.tvWind, R.id.tvPressure,
                R.id.tvPrecipitation, R.id.tvPreciProbability, R.id.tvUvIndex, R.id.tvSummary, R.id.tvSunrise,
                R.id.tvSunset}) {
            // The resource entry name serves as the failure message, so an empty field is named.
            assertTrue(activity.getResources().getResourceEntryName(id), text(id).length() > 0);
        }
        // Humidity is a fraction shown as a percentage. For example, 0.63 gives "63%".
        assertEquals(Math.round(w.getCurrently().getHumidity() * 100) + "%", text(R.id.tvHumidity));
        assertEquals(IconUtils.getBackgroundResource(w.getCurrently().getIcon()), activity.getBackgroundResId());
        assertEquals("the page shows its top", 0, page().getView().findViewById(R.id.scrollWeather).getScrollY());

        // the home toggle key_auto_change_bg: off shows the plain colour, on the weather picture again
        ImageView home = activity.findViewById(R.id.ivHome);
        // The first click turns the weather picture off, leaving no drawable and the plain colour.
        // The second click restores the drawable made from the current background resource.
        activity.findViewById(R.id.auto_change_bg).performClick();
        assertNull(home.getDrawable());
        assertEquals(activity.getColor(R.color.blue_background_2), ((ColorDrawable) home.getBackground()).getColor());
        activity.findViewById(R.id.auto_change_bg).performClick();
        assertEquals(activity.getBackgroundResId(), shadowOf(home.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j2_in12HourModeBothSunTimesReadAmPm() throws Exception {
        // The 12-hour flag is stored as the string "true", not as a boolean.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", ctx);
        savePlace("Oslo, Norway", 59.91, 10.75);
        launch();
        for (int id : new int[] {R.id.tvSunrise, R.id.tvSunset, R.id.tv_sunrise_top, R.id.tv_sunset_top}) {
            // The pattern accepts times like "06:42 AM": two-digit hours and minutes and an AM or
            // PM suffix.
            assertTrue(text(id), text(id).matches("\\d\\d:\\d\\d (AM|PM)"));
        }
    }

    @Test
    public void j2_freshStoredWeatherIsReadFromStorage() throws Exception {
        Address oslo = savePlace("Oslo, Norway", 59.91, 10.75);
        launch();
        long saved = stored(oslo).getUpdatedTime();
        // With the server failing, a second launch can only keep the saved time if it reads
        // storage instead of fetching.
        server.setFailing(true);
        launch();
        assertEquals(saved, stored(oslo).getUpdatedTime());
    }

    @Test
    public void j2_staleStoredWeatherIsFetchedAgain() throws Exception {
        Address oslo = savePlace("Oslo, Norway", 59.91, 10.75);
        launch();
        // Aging by 31 minutes is expected to make the next launch fetch again, unlike the
        // just-saved entry in the previous test.
        long old = age(oslo, 31);
        launch();
        assertTrue(waitFor(() -> stored(oslo).getUpdatedTime() > old));
    }

    @Test
    public void j3_pullToRefreshFetchesAndStoresNewWeather() throws Exception {
        Address oslo = savePlace("Oslo, Norway", 59.91, 10.75);
        launch();
        long old = age(oslo, 20);
        // onRefresh is called directly in place of a pull gesture. The wait needs both a newer
        // stored time and a stopped spinner.
        page().onRefresh();
        SwipeRefreshLayout swipe = page().getView().findViewById(R.id.swipe_refresh_layout);
        assertTrue(waitFor(() -> stored(oslo).getUpdatedTime() > old && !swipe.isRefreshing()));
    }

    @Test
    public void j3_refreshFailuresStopTheSpinner_offlineShowsItsMessageAndTheDefaultBackground() throws Exception {
        Address oslo = savePlace("Oslo, Norway", 59.91, 10.75);
        launch();
        server.setFailing(true);
        long settled = System.currentTimeMillis() + 1000;
        // A one-second wait lets replies already in flight arrive first, so they cannot bump the
        // time that age() sets next.
        waitFor(() -> System.currentTimeMillis() > settled); // answers already on their way arrive
        long old = age(oslo, 20);
        SwipeRefreshLayout swipe = page().getView().findViewById(R.id.swipe_refresh_layout);
        page().onRefresh();
        assertTrue(waitFor(() -> !swipe.isRefreshing()));
        // A failed fetch must leave the stored weather untouched.
        assertEquals(old, stored(oslo).getUpdatedTime());

        setNetwork(false);
        // The toast record is cleared so that the latest toast must come from this offline
        // refresh.
        ShadowToast.reset();
        page().onRefresh();
        assertTrue(waitFor(() -> !swipe.isRefreshing()));
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        // Offline, the page falls back to bg1 rather than the weather's picture.
        assertEquals(R.drawable.bg1, activity.getBackgroundResId());
    }

    @Test
    public void j4_swipingWrapsAtBothEndsAndTheIndicatorFollows() throws Exception {
        savePlace("Oslo, Norway", 59.91, 10.75);
        savePlace("Lima, Peru", -12.05, -77.04);
        launch();
        ViewPager pager = activity.getViewPager();
        View indicator = activity.findViewById(R.id.indicatorHome);
        // A positive dx drags backwards from index 1, and wrapping lands on index 3. The
        // indicator's private currentPage is read by reflection.
        swipe(pager.getWidth()); // back from the first page: wraps to the last (the ad page)
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, (int) ReflectionHelpers.getField(indicator, "currentPage"));
        // Going forward from index 3 wraps back to index 1, and the title returns to Oslo.
        swipe(-pager.getWidth()); // on from the last page: wraps to the first
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, (int) ReflectionHelpers.getField(indicator, "currentPage"));
        assertEquals("Oslo, Norway", title());
    }

    @Test
    public void j5_hourlyStripWithItsChartAndDailyStripWithItsBars() throws Exception {
        savePlace("Oslo, Norway", 59.91, 10.75);
        launch();
        View v = page().getView();
        // The hourly list and its chart both hold 25 entries, and both daily lists hold 8.
        assertEquals(25, ((RecyclerView) v.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        LineChart chart = v.findViewById(R.id.line_chart_hourly);
        assertEquals(25, ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues().size());
        assertEquals(8, ((RecyclerView) v.findViewById(R.id.rvDay)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) v.findViewById(R.id.rvChartDaily)).getAdapter().getItemCount());
    }

    @Test
    public void j6_aClockTickUpdatesThePagesTimeAtTheLocationsOffset() throws Exception {
        savePlace("Oslo, Norway", 59.91, 10.75);
        savePlace("Lima, Peru", -12.05, -77.04);
        launch();
        activity.getViewPager().setCurrentItem(2); // the first page keeps the device's offset (KEY_HOME_ADDRESS_OFFSET)
        assertTrue(waitFor(() -> text(R.id.tvTemperature).length() > 0));
        TextView time = page().getView().findViewById(R.id.current_time_top);
        // The text is blanked first, so only the tick can have written the value checked below.
        time.setText("");
        ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // -5 × 3,600,000 gives -18,000,000 ms, a UTC−5 clock, which is the time expected on Lima's
        // page.
        assertEquals(DateFormatter.formatCurrentTime(-5 * 3600000, "HH:mm"), time.getText().toString());
    }

    @Test
    public void j7_networkLostAndRegained() throws Exception {
        savePlace("Oslo, Norway", 59.91, 10.75);
        launch();
        // The old adapter is kept so that a reconnect can be shown to build a new one.
        Object adapter = activity.getViewPager().getAdapter();
        setNetwork(false);
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        // Tapping the toolbar title while offline opens a dialog whose positive button leads to
        // Wi-Fi settings.
        activity.findViewById(R.id.llTitleToolbar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cleared so that the next started activity checked is the one the button opens.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        setNetwork(true);
        // Regaining the network replaces the pager's adapter, and the new page loads its weather
        // again.
        assertNotEquals(adapter, activity.getViewPager().getAdapter());
        assertTrue(waitFor(() -> page().getView() != null && text(R.id.tvTemperature).length() > 0));
    }
}
