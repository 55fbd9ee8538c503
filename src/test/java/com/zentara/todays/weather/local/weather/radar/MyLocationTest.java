/*
 * Exercises the my-locations screen end to end under Robolectric. Each test stores a current place
 * and saved places, launches home through launch(), opens the list by clicking the toolbar title,
 * then drives row taps, delete dialogs, the auto-detect toggle and back navigation. Results reach
 * home only through follow and returnResult, which replay the recorded intent with the screen's
 * result code, so a screen must be opened with open() before its result can be returned.
 * Assertions check both the stored preferences and the home pager's page count or shown page.
 */
package com.zentara.todays.weather.local.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.activities.MyLocationActivity;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J13 my locations: opened from the home toolbar title. */
public class MyLocationTest extends LocationScreens {
    /**
     * Set by each test from launch() before open() or pages() run; both read it without a null
     * check.
     */
    private MainActivity home;

    /**
     * Idling one second first lets pending home work settle before the title click; follow then
     * asserts the started intent targets MyLocationActivity with request code 110 and builds the
     * screen from that same intent.
     */
    private MyLocationActivity open() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        home.findViewById(R.id.llTitleToolbar).performClick();
        return follow(home, MyLocationActivity.class, 110);
    }

    /**
     * Finds the navigation button by type rather than id and clicks every ImageButton child of the
     * edit toolbar, so a second ImageButton there would be clicked too.
     */
    private static void navigateBack(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar_edit);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Reads the label of an attached child row, so rows() must have measured and laid out the list
     * first or getChildAt returns null.
     */
    private static String rowText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvInfoLocation)).getText().toString();
    }

    /**
     * Tests compare this before and after an edit rather than against a fixed count.
     */
    private int pages() {
        return home.getViewPager().getAdapter().getCount();
    }

    @Test
    public void tappedPlaceIsShownAtHome() throws Exception {
        storeCurrent("Here", 10.5, 20.5);
        savePlace("Chicago, United States", 41.8781, -87.6298);
        savePlace("Tokyo, Japan", 35.6762, 139.6503);
        home = launch();

        MyLocationActivity screen = open();
        RecyclerView list = rows(screen);
        // Two saved places give exactly two rows; the toggle is checked because storeCurrent set
        // KEY_CURRENT_LOCATION to true.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tokyo, Japan", rowText(list, 1));
        assertTrue(((android.widget.ToggleButton) screen.findViewById(R.id.tg_current_location)).isChecked());
        list.getChildAt(1).findViewById(R.id.ll_my_location).performClick();
        assertTrue(screen.isFinishing());
        returnResult(screen, home);
        // await allows up to 30 s for home to show Tokyo's title and hold weather data keyed
        // "35.6762,139.6503".
        assertTrue(await(() -> shows(home, "Tokyo, Japan", 35.6762, 139.6503)));
    }

    @Test
    public void deleteAsksThenRemovesThePlaceEverywhere() throws Exception {
        storeCurrent("Here", 10.5, 20.5);
        savePlace("Chicago, United States", 41.8781, -87.6298);
        savePlace("Tokyo, Japan", 35.6762, 139.6503);
        home = launch();
        int before = pages();

        MyLocationActivity screen = open();
        RecyclerView list = rows(screen);
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // The negative button cancels, so both places stay stored; the positive button on the
        // second try removes row 0 (Chicago) and leaves only Tokyo.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Preference.getAddressList(app).size());
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Preference.getAddressList(app).size());
        assertEquals("Tokyo, Japan", Preference.getAddressList(app).get(0).getFormatted_address());
        // Lays the list out again after the adapter change so its child count reflects the
        // removal.
        rows(screen);
        assertEquals(1, list.getChildCount());
        assertEquals("Tokyo, Japan", rowText(list, 0));

        navigateBack(screen);
        assertTrue(screen.isFinishing());
        returnResult(screen, home);
        // Once the result is back, home drops exactly one page for the deleted place.
        assertEquals(before - 1, pages());
    }

    @Test
    public void autoDetectToggleDropsAndRestoresTheCurrentPlace() throws Exception {
        storeCurrent("Here", 10.5, 20.5);
        savePlace("Chicago, United States", 41.8781, -87.6298);
        home = launch();
        int before = pages();

        MyLocationActivity screen = open();
        // Switching auto-detect off clears KEY_CURRENT_LOCATION, and home loses one page after the
        // result returns.
        screen.findViewById(R.id.tg_current_location).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
        navigateBack(screen);
        returnResult(screen, home);
        assertEquals(before - 1, pages());

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clearing every job first means a pending job 104654 afterwards can only come from the
        // toggle being switched back on.
        jobs.cancelAll();
        screen = open();
        screen.findViewById(R.id.tg_current_location).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
        assertNotNull(jobs.getPendingJob(104654));
        navigateBack(screen);
        returnResult(screen, home);
        // With auto-detect on again the page count returns to its starting value.
        assertEquals(before, pages());
    }

    @Test
    public void willNotCloseWithNoPlaceAtAll() throws Exception {
        storeCurrent("Here", 10.5, 20.5);
        home = launch();

        MyLocationActivity screen = open();
        // With only the current place stored, switching auto-detect off leaves no place at all, so
        // both toolbar back and the hardware back key are refused with the txt_detele_back toast.
        screen.findViewById(R.id.tg_current_location).performClick();
        navigateBack(screen);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        // Switching it back on restores a place, and the same toolbar back now finishes the
        // screen.
        screen.findViewById(R.id.tg_current_location).performClick();
        navigateBack(screen);
        assertTrue(screen.isFinishing());
    }
}
