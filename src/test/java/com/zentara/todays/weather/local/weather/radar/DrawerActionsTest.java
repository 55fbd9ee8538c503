/*
 * Robolectric tests that tap rows of the home screen's navigation drawer and check what follows:
 * the intent started next, the pro dialog shown, and the stored preference flags. home() clears
 * the intents queued while the activity starts, so next() returns only what the tap itself
 * started. proDialogs() collects the matching dialogs across the whole test, so a later dialog is
 * found at a higher index.
 */
package com.zentara.todays.weather.local.weather.radar;

import static com.zentara.todays.weather.local.weather.radar.RadarTest.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.zentara.todays.weather.local.weather.radar.activities.MyLocationActivity;
import com.zentara.todays.weather.local.weather.radar.activities.NotificationSetting;
import com.zentara.todays.weather.local.weather.radar.activities.SettingActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class DrawerActionsTest extends HostTest {
    /**
     * The store path that the tests combine with the market, http and https prefixes, and with a
     * ".pro" suffix for the pro app.
     */
    static final String APP_STORE = "details?id=com.sampledev.todays.weather.local.weather.radar";

    /**
     * Builds a resolvable activity entry so that the shadow package manager can answer an intent
     * query with this package.
     */
    static ResolveInfo app(String pkg, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        return info;
    }

    /** Home, after its start-up intents (the location permission request) are taken off. */
    static MainActivity home() {
        MainActivity main = launchHome();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Clicks a drawer row (home has its own llLocation and ll_website). */
    static void tap(MainActivity main, int row) {
        main.findViewById(R.id.navigation_drawer).findViewById(row).performClick();
    }

    /** The pro dialogs shown so far. */
    static List<MaterialDialog> proDialogs() {
        List<MaterialDialog> found = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Picks out pro dialogs by their exact body text; if that string changes, these tests
            // find no dialogs.
            if (dialog instanceof MaterialDialog && "Get the Pro version: no ads and more features.".equals(
                    ((MaterialDialog) dialog).getContentView().getText().toString())) {
                found.add((MaterialDialog) dialog);
            }
        }
        return found;
    }

    static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shareOpensSendChooserWithAppText() {
        // Registers a target for plain-text sends, so the share action has an app to wrap in a
        // chooser; the test expects the send intent to be addressed to that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app("com.twitter.android", "com.twitter.Composer"));
        MainActivity main = home();
        tap(main, R.id.llShare);
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("http://play.google.com/store/apps/" + APP_STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackAndReportComposeMailWithBuiltSubject() {
        MainActivity main = home();
        tap(main, R.id.llfeedback);
        // The mail intent is reached through the chooser's EXTRA_INTENT. Both rows use the same
        // recipient but different subject prefixes.
        Intent mail = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@example.com"), mail.getData());
        assertEquals("Feedback bggraph1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Write your feedback here.", mail.getStringExtra(Intent.EXTRA_TEXT));

        tap(main, R.id.llReportProblem);
        mail = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:feedback@example.com"), mail.getData());
        assertEquals("Report a problem bggraph1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateMoreAppsAndWebsiteOpenTheirPages() {
        MainActivity main = home();
        tap(main, R.id.llRate);
        assertEquals(Uri.parse("market://" + APP_STORE), next(main).getData());
        tap(main, R.id.llMoreApp);
        assertEquals(Uri.parse("market://developer?id=SampleDev"), next(main).getData());
        tap(main, R.id.ll_website);
        Intent site = next(main);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site address ends with the device's language code, so the expected value follows
        // Locale.getDefault().
        assertEquals(Uri.parse("http://app-site.example/" + Locale.getDefault().getLanguage()), site.getData());
    }

    @Test
    public void rateOpensWebPageWhenNoStoreApp() {
        String web = "https://play.google.com/store/apps/" + APP_STORE;
        // Only the https page resolves to an activity, so the market intent has no handler.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), app("com.android.browser", "com.android.browser.Browser"));
        MainActivity main = home();
        // With activity checks on, starting an unresolved intent throws, which drives the code
        // onto its web-page fallback asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(main, R.id.llRate);
        assertEquals(Uri.parse(web), next(main).getData());
    }

    @Test
    public void removeAdsDialogOpensProStorePageAndStopsComingBack() {
        MainActivity main = home();
        tap(main, R.id.llRemoveAds);
        proDialogs().get(0).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Uri.parse("market://" + APP_STORE + ".pro"), next(main).getData());
        // Accepting the dialog opens the pro listing and sets the disable flag.
        assertTrue(SharedPreference.getBoolean(main, "GET_PRO_APP_VERSION_DISABLE", false));

        // Clears the flag so that the second tap shows the dialog again, at index 1 because the
        // first dialog is still counted.
        SharedPreference.setBoolean(main, "GET_PRO_APP_VERSION_DISABLE", false);
        tap(main, R.id.llRemoveAds);
        proDialogs().get(1).getActionButton(DialogAction.NEUTRAL).performClick();
        // The neutral answer starts nothing, yet it still sets the disable flag.
        assertNull(next(main));
        assertTrue(SharedPreference.getBoolean(main, "GET_PRO_APP_VERSION_DISABLE", false));
    }

    @Test
    public void proDialogComesOnThirdStartAndNotAfterAnAnswer() {
        // With the stored launch count at 2 before start-up, the dialog must appear within one
        // second of looper time.
        SharedPreference.setInt(RuntimeEnvironment.getApplication(), "GET_PRO_APP_VERSION", 2);
        launchHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, proDialogs().size());
        proDialogs().get(0).getActionButton(DialogAction.NEUTRAL).performClick();

        // After an answer, a later launch at count 4 adds no new dialog, so the total stays at 1.
        SharedPreference.setInt(RuntimeEnvironment.getApplication(), "GET_PRO_APP_VERSION", 4);
        launchHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, proDialogs().size());
    }

    @Test
    public void navigationRowsOpenTheirScreens() {
        savePlace("Paris, France", 48.8566, 2.3522);
        savePlace("London, UK", 51.5074, -0.1278);
        MainActivity main = home();
        // Leaves page 1 first, so that returning to 1 shows the home row actually moved the pager.
        main.getViewPager().setCurrentItem(2);
        tap(main, R.id.llHome);
        assertEquals(1, main.getViewPager().getCurrentItem());

        tap(main, R.id.llLocation);
        ShadowActivity.IntentForResult locations = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), locations.intent.getComponent().getClassName());
        // The locations screen is started for a result with request code 110.
        assertEquals(110, locations.requestCode);

        tap(main, R.id.ll_notifi);
        assertEquals(NotificationSetting.class.getName(), next(main).getComponent().getClassName());

        tap(main, R.id.ll_unit_settings);
        Intent units = next(main);
        assertEquals(SettingActivity.class.getName(), units.getComponent().getClassName());
        // The unit settings screen gets the key_resetting_unit extra set to true, and home is
        // still not finishing afterwards.
        assertTrue(units.getBooleanExtra("key_resetting_unit", false));
        assertFalse(main.isFinishing());
    }
}
