/*
 * Checks that the home and radar screens run without showing any ad. On home, the splash and
 * loading views hide after 300 ms, the gift button stays gone and the ad page's slots stay empty.
 * shownAds walks a view tree and counts visible AdViews, which must come to zero. The radar check
 * reuses RadarTest's intent, launch helper and Paris page prefix.
 */
package com.zentara.todays.weather.local.weather.radar;

import static com.zentara.todays.weather.local.weather.radar.RadarTest.openRadar;
import static com.zentara.todays.weather.local.weather.radar.RadarTest.radarIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.zentara.todays.weather.local.weather.radar.activities.radar.RadarActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoAdTest extends HostTest {

    /**
     * Depth-first count of shown AdViews; an AdView is treated as a leaf and its own children are
     * not searched. Example: a layout holding one visible AdView and one hidden one returns 1.
     */
    static int shownAds(View view) {
        if (view instanceof AdView) {
            return view.isShown() ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += shownAds(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void homeRunsWithoutAdsSplashEndsGiftHiddenAdPageEmpty() throws Exception {
        savePlace("Paris, France", 48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_splash).getVisibility());
        // After 300 ms of main-looper time the splash and loading views are expected to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, main.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_gift_home).getVisibility());
        assertTrue("start-up done", waitFor(() -> HomeJobsTest.startupDone(main)));

        // Pages: 0 = ad page (wrapped), 1 = Paris, 2 = ad page, 3 = Paris (wrapped).
        main.getViewPager().setCurrentItem(2);
        // Idling lets the pager attach the fragment at position 2 before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View adPage = ((FragmentStatePagerAdapter) main.getViewPager().getAdapter()).getItem(2).getView();
        assertEquals(View.VISIBLE, adPage.findViewById(R.id.ll_adsview).getVisibility());
        // The ad container stays visible, yet both ad slots have no children.
        assertEquals(0, ((ViewGroup) adPage.findViewById(R.id.ll_native_home_page)).getChildCount());
        assertEquals(0, ((ViewGroup) adPage.findViewById(R.id.ll_ads_two)).getChildCount());
        // Scanning the whole window covers every page and overlay, not just the ad page.
        assertEquals(0, shownAds(main.getWindow().getDecorView()));
    }

    @Test
    public void radarLoadsItsPageWithEmptyAdSlot() {
        RadarActivity radar = openRadar(radarIntent("Paris, France", 48.8566, 2.3522));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the prefix is checked, so any overlay parameters appended after the coordinates are
        // allowed.
        assertTrue(shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl()
                .startsWith(RadarTest.PARIS_PAGE));
        assertEquals(0, shownAds(radar.findViewById(R.id.ll_ads_radar)));
        // The radar ad slot holds no shown AdView and the gift button stays hidden.
        assertEquals(View.GONE, radar.findViewById(R.id.btn_radar_gift).getVisibility());
    }
}
