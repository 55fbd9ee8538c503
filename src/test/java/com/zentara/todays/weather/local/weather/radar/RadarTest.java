/*
 * Tests the radar screen and the home controls that open it. RecordingWebView, installed through
 * @Config, logs every loadUrl so tests can assert exact sequences of JavaScript calls, while
 * ShadowWebView still reports the last URL. Helpers build the radar intent from name, latitude and
 * longitude extras, launch home or the radar activity, and fetch the radar WebView; NoAdTest
 * reuses radarIntent and openRadar. The chosen overlay is stored through PreferenceHelper's radar
 * type and shows up in the page address, the type label and the JavaScript calls.
 */
package com.zentara.todays.weather.local.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.activities.radar.RadarActivity;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.fragments.HomeFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * Applies the recording shadow to every WebView created during these tests.
 */
@Config(shadows = RadarTest.RecordingWebView.class)
public class RadarTest extends HostTest {
    static final String PARIS_PAGE = "http://radar.weather.example/en/radar-mobile?lat=48.8566&lng=2.3522";

    /** Keeps every address a WebView is told to load, "javascript:" calls included, in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so one list is shared by all WebViews and all tests; clearRecord empties it
         * before each test, and a test can clear it again to keep only later calls.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Records before delegating so the shadow's last-loaded URL still updates as usual.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    @Before
    public void clearRecord() {
        RecordingWebView.urls.clear();
    }

    /** Lets ButterKnife's click debounce re-arm before the next test. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 300 ms of looper time ends the splash, but unlike LocationScreens.launch this does not wait
     * for start-up jobs to finish.
     */
    static MainActivity launchHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    /**
     * Uses the same extra keys that home puts on its radar intent, as
     * drawerRadarItemOpensRadarForShownPlace checks; latitude and longitude travel as doubles.
     */
    static Intent radarIntent(String name, double lat, double lng) {
        return new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class)
                .putExtra("ADDRESS_NAME", name).putExtra("ADDRESS_LAT", lat).putExtra("ADDRESS_LNG", lng);
    }

    static RadarActivity openRadar(Intent intent) {
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    static WebView radarWeb(Activity radar) {
        return radar.findViewById(R.id.web_view_radar);
    }

    /**
     * With two places saved, the drawer item starts RadarActivity for result with request code
     * 888, carrying the first page's place, Paris.
     */
    @Test
    public void drawerRadarItemOpensRadarForShownPlace() {
        savePlace("Paris, France", 48.8566, 2.3522);
        savePlace("London, UK", 51.5074, -0.1278);
        MainActivity main = launchHome();
        main.findViewById(R.id.llWeatherRadar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(888, started.requestCode);
        assertEquals("Paris, France", started.intent.getStringExtra("ADDRESS_NAME"));
        assertEquals(48.8566, started.intent.getDoubleExtra("ADDRESS_LAT", 0), 1e-9);
        assertEquals(2.3522, started.intent.getDoubleExtra("ADDRESS_LNG", 0), 1e-9);
    }

    @Test
    public void radarPageLoadsForPlaceAndKeptOverlay() {
        PreferenceHelper.setRadarType(RuntimeEnvironment.getApplication(), "wind");
        RadarActivity radar = openRadar(radarIntent("Paris, France", 48.8566, 2.3522));
        // A stored "wind" type appends "&overlay=wind&metric=km%2Fh" to the Paris page and labels
        // the screen "Wind".
        assertEquals(PARIS_PAGE + "&overlay=wind&metric=km%2Fh", shadowOf(radarWeb(radar)).getLastLoadedUrl());
        assertEquals("Paris, France", ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
        assertEquals("Wind", ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());
    }

    @Test
    public void firstRadarPageUsesDefaultOverlay() {
        RadarActivity radar = openRadar(radarIntent("Paris, France", 48.8566, 2.3522));
        // With no stored type the page uses the rain overlay with metric mm.
        assertEquals(PARIS_PAGE + "&overlay=rain&metric=mm", shadowOf(radarWeb(radar)).getLastLoadedUrl());
    }

    @Test
    public void choosingOverlayInMenuChangesMapKeepsChoiceAndClosesMenu() {
        Context context = RuntimeEnvironment.getApplication();
        RadarActivity radar = openRadar(radarIntent("Paris, France", 48.8566, 2.3522));
        radar.findViewById(R.id.iv_drop_menu).performClick();
        ViewGroup menu = radar.findViewById(R.id.fr_drop_menu_radar);
        assertEquals(View.VISIBLE, menu.getVisibility());
        RecyclerView list = menu.findViewById(R.id.rv_drop_menu);
        // Exact width with at-most height lets every row be measured and laid out, so
        // findViewHolderForAdapterPosition(3) finds a holder; row 3 of the five is the clouds
        // overlay.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals(5, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.view_type_radar_item).performClick();

        // The choice changes the map through a JavaScript store call rather than a page reload, is
        // saved as "clouds", and closes the menu by hiding it and removing its children.
        assertEquals("javascript:W.store.set('overlay', 'clouds')", shadowOf(radarWeb(radar)).getLastLoadedUrl());
        assertEquals("clouds", PreferenceHelper.getRadarType(context));
        assertEquals("Clouds", ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(0, menu.getChildCount());
    }

    @Test
    public void reloadRecentresOnPlaceWithCurrentOverlay() {
        RadarActivity radar = openRadar(radarIntent("Paris, France", 48.8566, 2.3522));
        // Clearing after launch keeps only the reload's calls, expected in order: centre on the
        // place, set the overlay, then set its metric.
        RecordingWebView.urls.clear();
        radar.findViewById(R.id.btn_radar_reload).performClick();
        assertEquals(java.util.Arrays.asList(
                "javascript:W.maps.setView([48.8566,2.3522])",
                "javascript:W.store.set('overlay', 'rain')",
                "javascript:W.overlays.rain.setMetric('mm')"), RecordingWebView.urls);
    }

    @Test
    public void pageThatNeverFinishesTimesOut() {
        RadarActivity radar = openRadar(radarIntent("Paris, France", 48.8566, 2.3522));
        WebView web = radarWeb(radar);
        // Calls onPageStarted directly, as the shadow WebView never loads a page itself; the
        // spinner is still visible at 89 s and gone by 91 s, so the time-out falls in between.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        View progress = radar.findViewById(R.id.rl_progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void backReturnsShownPlaceToHomeHandler() {
        savePlace("Paris, France", 48.8566, 2.3522);
        savePlace("London, UK", 51.5074, -0.1278);
        MainActivity main = launchHome();
        // Moving to page 2 before the click puts page 2's place on the intent; moving to page 1
        // afterwards shows that the returned RESULT_OK result, not the pager's own state, brings
        // it back to 2.
        main.getViewPager().setCurrentItem(2);
        main.findViewById(R.id.llWeatherRadar).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        main.getViewPager().setCurrentItem(1);
        RadarActivity radar = openRadar(started);
        radar.findViewById(R.id.btn_back_radar).performClick();
        assertTrue(radar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        shadowOf(main).receiveResult(started, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        assertEquals(2, main.getViewPager().getCurrentItem());
    }

    @Test
    public void homePreviewLoadsRadarPageForPlaceAndKeptOverlay() throws Exception {
        PreferenceHelper.setRadarType(RuntimeEnvironment.getApplication(), "clouds");
        savePlace("Paris, France", 48.8566, 2.3522);
        savePlace("London, UK", 51.5074, -0.1278);
        MainActivity main = launchHome();
        HomeFragment page = (HomeFragment) ((android.support.v4.app.FragmentStatePagerAdapter)
                main.getViewPager().getAdapter()).getItem(main.getViewPager().getCurrentItem());
        // The preview WebView is added to web_radar_address asynchronously, so waitFor polls until
        // the container has a child.
        assertTrue(waitFor(() -> page.getView() != null
                && ((ViewGroup) page.getView().findViewById(R.id.web_radar_address)).getChildCount() > 0));
        WebView preview = (WebView) ((ViewGroup) page.getView().findViewById(R.id.web_radar_address)).getChildAt(0);
        // The preview uses its own host and the stored clouds overlay, with no metric parameter.
        assertEquals("http://radar.weatherapp.example/en/radar-mobile?lat=48.8566&lng=2.3522&overlay=clouds",
                shadowOf(preview).getLastLoadedUrl());
    }

    @Test
    public void homeRadarControlOpensRadarForShownPlace() throws Exception {
        savePlace("Paris, France", 48.8566, 2.3522);
        MainActivity main = launchHome();
        HomeFragment page = (HomeFragment) ((android.support.v4.app.FragmentStatePagerAdapter)
                main.getViewPager().getAdapter()).getItem(main.getViewPager().getCurrentItem());
        // The home page's radar button starts RadarActivity for the shown place, just as the
        // drawer item does.
        page.getView().findViewById(R.id.btn_radar_address).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Paris, France", started.intent.getStringExtra("ADDRESS_NAME"));
    }
}
