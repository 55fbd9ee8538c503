/*
 * Drives the place search screen through the app's own navigation. The home toolbar title opens
 * the saved-places list, its add row opens the search, and open() waits until the famous-city list
 * is loaded before a test types. Each test stores a current place before opening, then types into
 * the search field or fires the keyboard search action, and reads the first row of the result
 * list. The first test swaps RxJava's computation scheduler for a TestScheduler so the 400 ms wait
 * after typing can be stepped by hand. resetRx puts the default schedulers back after each test.
 */
package com.zentara.todays.weather.local.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.activities.MyLocationActivity;
import com.zentara.todays.weather.local.weather.radar.activities.SearchLocationActivity;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.models.FamousCity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J14 search: opened by "add" on my locations (J13). */
public class SearchLocationTest extends LocationScreens {
    /**
     * Set by open() so a test can hand the finished search's result back to the saved-places
     * screen and check its rows afterwards.
     */
    private MyLocationActivity myLocations;

    @After
    public void resetRx() {
        // Without this, the TestScheduler handler would stay installed globally, and later tests'
        // computation-scheduler work would wait on a clock nobody advances.
        RxJavaPlugins.reset();
    }

    private SearchLocationActivity open() throws Exception {
        MainActivity home = launch();
        home.findViewById(R.id.llTitleToolbar).performClick();
        myLocations = follow(home, MyLocationActivity.class, 110);
        myLocations.findViewById(R.id.ll_add_location).performClick();
        SearchLocationActivity search = follow(myLocations, SearchLocationActivity.class, 115);
        // The famous cities are read from the asset while the user starts typing.
        assertTrue(await(() -> ApplicationModules.getInstance().getFamousCities(app) != null));
        return search;
    }

    private static ListView results(Activity search) {
        ListView list = search.findViewById(R.id.lv_search_location);
        // A ListView creates its row views only during layout. Measuring it and laying it out at
        // 1080 by 1920 pixels makes getChildAt return rows even if the window has not laid it out
        // yet.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static boolean lists(Activity search, String name) {
        ListView list = results(search);
        // True only when at least one row exists and the first row's location text equals name
        // exactly. An empty list gives false, so await keeps polling.
        return list.getChildCount() > 0
                && name.equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_info_location_search)).getText().toString());
    }

    private static void tapFirst(Activity search) {
        results(search).getChildAt(0).findViewById(R.id.ll_item_search).performClick();
    }

    @Test
    public void typingListsStoredPlacesAndTheTappedOneIsAdded() throws Exception {
        storeCurrent("Here", 10.5, 20.5);
        TestScheduler clock = new TestScheduler();
        // From here on, every computation-scheduler delay waits for clock.advanceTimeBy rather
        // than real time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        SearchLocationActivity search = open();

        // The stored places: the asset's cities, or only those of the country the start-up's IP
        // lookup found (the server's home is drawn at random).
        FamousCity city = ApplicationModules.getInstance().getFamousCities(app).get(0);
        EditText input = search.findViewById(R.id.et_search_location);
        // Two quick edits with the clock unmoved between them, so only the 400 ms after the second
        // edit counts. This assumes a search name of at least four characters.
        input.setText(city.search_name.substring(0, 1));
        input.setText(city.search_name.substring(0, 4));
        // At 399 ms nothing is listed, even after the main looper runs its pending work. One more
        // millisecond reaches 400 and the list fills.
        clock.advanceTimeBy(399, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results(search).getChildCount());
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        // The row shows the city's address_name, although the typed text came from its
        // search_name.
        assertTrue(await(() -> lists(search, city.address_name)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_recent_address_searched).getVisibility());
        tapFirst(search);
        // Tapping a row finishes the search and saves the place first in the stored address list.
        assertTrue(search.isFinishing());
        assertEquals(city.address_name, Preference.getAddressList(app).get(0).getFormatted_address());

        // The saved-places screen receives the result and shows the new place as its single row.
        returnResult(search, myLocations);
        RecyclerView rows = rows(myLocations);
        assertEquals(1, rows.getChildCount());
        assertEquals(city.address_name,
                ((TextView) rows.getChildAt(0).findViewById(R.id.tvInfoLocation)).getText().toString());
    }

    @Test
    public void searchKeyAsksTheServersGeocoder() throws Exception {
        storeCurrent("Here", 10.5, 20.5);
        SearchLocationActivity search = open();

        EditText input = search.findViewById(R.id.et_search_location);
        input.setText("Mumbai "); // as keyboards leave it after a suggestion
        // The search key sends the text to the server's geocoder. The progress bar shows at once
        // and hides once the row arrives.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, search.findViewById(R.id.progressBar).getVisibility());
        assertTrue(await(() -> lists(search, "Mumbai, India")));
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void noMatchAnywhereSaysSo() throws Exception {
        storeCurrent("Here", 10.5, 20.5);
        SearchLocationActivity search = open();

        EditText input = search.findViewById(R.id.et_search_location);
        input.setText("Zzyzx");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String noResult = search.getString(R.string.lbl_no_result_found);
        // With no match anywhere, the only sign is a toast carrying the no-result string, and the
        // list stays empty.
        assertTrue(await(() -> noResult.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, results(search).getChildCount());
    }

    @Test
    public void aPlaceAlreadySavedIsNotAddedTwice() throws Exception {
        storeCurrent("Here", 10.5, 20.5);
        // Chicago is saved before the search opens, so tapping it later meets an existing entry.
        savePlace("Chicago, United States", 41.8781, -87.6298);
        SearchLocationActivity search = open();

        ((EditText) search.findViewById(R.id.et_search_location)).setText("chic");
        assertTrue(await(() -> lists(search, "Chicago, United States")));
        tapFirst(search);
        assertTrue(search.isFinishing());
        // Tapping an already saved place still finishes the screen, but with RESULT_CANCELED and
        // no second address entry.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertEquals(1, Preference.getAddressList(app).size());
    }
}
