/*
 * Exercises the daily weather news feature from its drawer toggle through to the popup card. The
 * toggle stores the enabled flag through WeatherNewsSettings and arms an AlarmManager alarm whose
 * PendingIntent targets ScreenStateReceiver, and newsAlarm finds that alarm among the shadow's
 * scheduled ones. The alarm's saved intent, handed to the receiver, should start
 * DailyNewsDIalogActivity. popup builds that activity and waits until its dialog shows or the
 * activity finishes. The card's buttons are pressed through click, which idles the main looper so
 * work posted by the click has run before the assertions. Before each test a home place is saved
 * from the server's home coordinates.
 */
package com.zentara.todays.weather.local.weather.radar.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zentara.todays.weather.local.weather.radar.HostTest;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.fragments.NavigationDrawerFragment;
import com.zentara.todays.weather.local.weather.radar.models.Event;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.Currently;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.BaseApplication;
import com.zentara.todays.weather.local.weather.radar.news.DailyNewsDIalogActivity;
import com.zentara.todays.weather.local.weather.radar.news.ScreenStateReceiver;
import com.zentara.todays.weather.local.weather.radar.news.WeatherNewsSettings;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** J20: the drawer's daily-news toggle, its alarm, the receiver and the popup with its buttons. */
public class NewsPopupTest extends HostTest {
    private Application app;
    /**
     * Saved before each test; the popup's address line is compared with its formatted address, and
     * its id is used to look up stored weather.
     */
    private Address home;

    /**
     * Registered on the default EventBus to collect every posted Event; the drawer test expects
     * two after news is turned on and then off.
     */
    public static class Events {
        public final List<Event> seen = new ArrayList<>();

        @Subscribe
        public void on(Event e) {
            seen.add(e);
        }
    }

    @Before
    public void saveAddress() {
        app = RuntimeEnvironment.getApplication();
        // The returned Address is kept so weather can later be read back by its id.
        home = savePlace(server.getHome().name, server.getHome().lat, server.getHome().lng);
    }

    /**
     * Returns the first scheduled alarm whose saved intent names ScreenStateReceiver explicitly,
     * or null; intents with no component are skipped.
     */
    private static ScheduledAlarm newsAlarm() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ScreenStateReceiver.class.getName())) return a;
        }
        return null;
    }

    /** The popup as the receiver starts it; returns its controller once the card shows or closes. */
    private ActivityController<DailyNewsDIalogActivity> popup() throws Exception {
        ActivityController<DailyNewsDIalogActivity> c = Robolectric.buildActivity(DailyNewsDIalogActivity.class).setup();
        // The wait's result is not asserted here, because either outcome is valid and each caller
        // checks the state it expects.
        waitFor(() -> c.get().isFinishing() || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return c;
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idles the main looper so anything the click posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerToggleSchedulesAfterPromptAndTurnOffAsksFirst() throws Exception {
        // Starts with news off, so the first click turns it on.
        PreferenceHelper.saveBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", false, app);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ToggleButton toggle = activity.findViewById(R.id.tg_daily_weather_news);
            // Turning on sets the flag and schedules the alarm at once, then shows a dialog titled
            // with the today's weather news label.
            toggle.performClick();
            assertTrue(WeatherNewsSettings.isNewsEnabled(app));
            assertTrue(newsAlarm() != null);
            assertEquals(activity.getString(R.string.lbl_today_weather_news),
                    ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
            ShadowDialog.getLatestDialog().dismiss();

            // Turning off is not immediate: a confirmation shows and the flag stays on until its
            // negative action is pressed. That press turns news off, unchecks the toggle and
            // cancels the alarm.
            toggle.performClick();
            MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            assertTrue(WeatherNewsSettings.isNewsEnabled(app));
            confirm.getActionButton(DialogAction.NEGATIVE).performClick();
            assertFalse(WeatherNewsSettings.isNewsEnabled(app));
            assertFalse(toggle.isChecked());
            assertNull(newsAlarm());
            // Two events in all, across turning news on and turning it off.
            assertEquals(2, events.seen.size());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void alarmStartsPopupOncePerDayWhileOnAndAppInBackground() throws Exception {
        // The overlay permission is granted and BaseApplication.disable is called before the
        // receiver runs, the state in which a start is expected.
        ShadowSettings.setCanDrawOverlays(true);
        BaseApplication.disable();
        // Enabling news schedules the alarm, so newsAlarm() is non-null here; its saved intent is
        // replayed to the receiver as a firing would deliver it.
        WeatherNewsSettings.setNewsEnabled(app, true);
        Intent alarm = shadowOf(newsAlarm().operation).getSavedIntent();
        new ScreenStateReceiver().onReceive(app, alarm);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DailyNewsDIalogActivity.class.getName(), started.getComponent().getClassName());

        // Once the popup has been shown, a second delivery of the same alarm must start nothing.
        popup();
        new ScreenStateReceiver().onReceive(app, alarm);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void popupShowsTodaysWeatherFetchedWhenNothingStored() throws Exception {
        // No weather is stored for home beforehand, so the popup has to fetch it; the stored copy
        // is then read back to build the expected texts.
        popup();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        WeatherEntity w = ApplicationModules.getInstance().getWeatherData(app, ApplicationModules.getAddressId(home));
        Currently c = w.getCurrently();
        DataDay today = w.getDaily().getData().get(0);
        assertEquals(home.getFormatted_address(), text(card, R.id.tv_address_name));
        assertEquals(WeatherUtils.translateSummary(c.getSummary(), app), text(card, R.id.tvSummary));
        // Expected temperatures run the stored value through fahrenheitToCelsius and Math.round,
        // which matches the unit label "C" checked next.
        assertEquals(WeatherUtils.formatTemperature(Math.round(WeatherUtils.fahrenheitToCelsius(c.getTemperature()))), text(card, R.id.tvTemperature));
        assertEquals("C", text(card, R.id.tvTypeTemperature));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "", text(card, R.id.tvMaxTemperature));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "", text(card, R.id.tvMinTemperature));
        // The probability is a fraction, so 0.35 becomes "35%", and the label only has to contain
        // it.
        assertTrue(text(card, R.id.tv_rain_probability).contains(Math.round(c.getPrecipProbability() * 100) + "%"));
        // The ad container must have no children.
        assertEquals(0, ((android.view.ViewGroup) card.findViewById(R.id.ll_ads_weather_news)).getChildCount());
    }

    @Test
    public void popupWithNoAddressClosesAtOnce() throws Exception {
        // After Preference.removeDataBase(app, 0) the popup must finish without showing a card.
        Preference.removeDataBase(app, 0);
        assertTrue(popup().get().isFinishing());
    }

    @Test
    public void buttonsCloseOrOpenTheAppAndTurnOffHintCounts() throws Exception {
        BaseApplication.disable();
        // Seeded at 9, the turn-off hint is visible on this popup and GONE on the next one.
        PreferenceHelper.saveIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", 9, app);
        ActivityController<DailyNewsDIalogActivity> c = popup();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_turn_off_feature).getVisibility());
        // "Got it" closes the card and finishes the activity without starting any activity.
        click(card, R.id.btn_got_it);
        assertFalse(card.isShowing());
        assertTrue(c.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        popup();
        card = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, card.findViewById(R.id.ll_turn_off_feature).getVisibility());
        // "More details" opens MainActivity.
        click(card, R.id.btn_more_details);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        popup();
        card = ShadowDialog.getLatestDialog();
        // The background needs two clicks: the first leaves the card showing, and the second
        // closes it and opens MainActivity.
        click(card, R.id.iv_background_weather_news);
        assertTrue(card.isShowing());
        click(card, R.id.iv_background_weather_news);
        assertFalse(card.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        popup();
        click(ShadowDialog.getLatestDialog(), R.id.tv_link_app_settings);
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The app-settings link opens MainActivity with the OPEN_APP_SETTINGS extra, and that
        // intent is launched below to see its effect.
        assertTrue(settings.hasExtra("OPEN_APP_SETTINGS"));
        View screen = Robolectric.buildActivity(MainActivity.class, settings).setup().get().getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Each round idles the looper by 100 ms and draws the screen into the bitmap, for at most
        // 100 rounds (10 s of looper time), stopping once the start drawer is open.
        for (int i = 0; i < 100 && !NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(frame);
        }
        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START));
    }
}
