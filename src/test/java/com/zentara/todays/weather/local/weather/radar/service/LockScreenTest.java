/*
 * Tests the weather lock screen. Screen-on broadcasts reach ServiceLockScreen and boot broadcasts
 * lead to LockScreen starting, and LockScreen adds its own window to the WindowManager. setUp
 * grants overlay drawing. lockView finds the window by looking for the lock screen pager among the
 * shadow WindowManager's views and returns null once the window has been removed. showLockScreen
 * saves a place, starts LockScreen and waits until the address label shows the first listed place.
 * The tests then drive toggles, broadcasts, touch drags and dialog buttons, and check the
 * KEY_LOCK_SCREEN preference, which services were started or stopped, and what the window shows.
 */
package com.zentara.todays.weather.local.weather.radar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daimajia.swipe.SwipeLayout;
import com.zentara.todays.weather.local.weather.radar.HostTest;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class LockScreenTest extends HostTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted by default; the drawer test revokes it to see the permission request.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The lock screen window among the views added to the WindowManager, or null. */
    private View lockView() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View v : views) {
            // The pager id marks the lock screen window, and any other added window is skipped.
            if (v.findViewById(R.id.viewpager_lock_screen) != null) {
                return v;
            }
        }
        return null;
    }

    private String text(int id) {
        TextView t = lockView().findViewById(id);
        // Returns null when the window has no view with this id.
        return t == null ? null : t.getText().toString();
    }

    /** A lock screen showing the server's weather for the first place (a saved one unless the app found the current one). */
    private LockScreen showLockScreen() throws Exception {
        // Saved before the service starts, so the address list has an entry when it is read.
        savePlace("Home Town", server.getHome().lat, server.getHome().lng);
        String first = ApplicationModules.getAddressList(app).get(0).getFormatted_address();
        LockScreen service = Robolectric.buildService(LockScreen.class).create().get();
        // Returns once the window shows that address.
        assertTrue(waitFor(() -> first.equals(text(R.id.tv_address_lock))));
        return service;
    }

    private static void drag(View v, float fromX, float toX) {
        // A drag built from events: a down at fromX, ten moves 10 ms apart in equal steps, and an
        // up at toX 200 ms after the start, all at mid-height. Going from 5 to 105, each step adds
        // 10 px.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void drawerToggleAsksOverlayStartsServiceAndTurningOffConfirmsAndStops() {
        // Without overlay permission the toggle opens the system overlay settings and leaves the
        // preference off.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton toggle = activity.findViewById(R.id.tg_lock_screen);
        toggle.performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));

        ShadowSettings.setCanDrawOverlays(true);
        // Returning from that screen with permission granted saves the preference and starts
        // ServiceLockScreen.
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // performClick flips the state, so setting it checked first makes this click a turn-off,
        // which asks for confirmation.
        toggle.setChecked(true);
        toggle.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work the button posted has run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void screenOnShowsLockScreenUnlessACallIsActive() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        Robolectric.buildService(ServiceLockScreen.class).create();
        // The broadcast reaches ServiceLockScreen's receiver once the main looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With READ_PHONE_STATE granted and the call state off-hook, a screen-on must not start
        // LockScreen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Cleared so the start from the first broadcast is not taken for a new one.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootShowsLockScreen() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // No service is built here: the boot broadcast alone must start LockScreen while the
        // preference is on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void showsServerWeatherThenStoredWeatherReplacedByNew() throws Exception {
        LockScreen first = showLockScreen();
        Address address = Preference.getAddressList(app).get(0);
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, ApplicationModules.getAddressId(address));
        DataDay today = weather.getDaily().getData().get(0);
        // The daily bounds in rounded Celsius, used on both page 0 and the details page.
        long max = Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()));
        long min = Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()));
        // page 0: clock, date, place, summary, temperature, min/max, wind, hours, unlock bar
        assertTrue(text(R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        assertFalse(text(R.id.tv_time_day_lock).isEmpty());
        assertFalse(text(R.id.tv_summary_lock).isEmpty());
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature())),
                Long.parseLong(text(R.id.tv_temperature_lock)));
        // The text is passed as the failure message; the label may carry a prefix, so only its
        // ending is compared.
        assertTrue(text(R.id.tv_temperature_max_lock), text(R.id.tv_temperature_max_lock).endsWith(String.valueOf(max)));
        assertTrue(text(R.id.tv_temperature_min_lock), text(R.id.tv_temperature_min_lock).endsWith(String.valueOf(min)));
        assertFalse(text(R.id.tv_wind_speed).isEmpty());
        assertTrue(((RecyclerView) lockView().findViewById(R.id.rv_hour_weather)).getAdapter().getItemCount() > 0);
        assertNotNull(lockView().findViewById(R.id.iv_unlock));
        // the clock ticks each minute
        ((TextView) lockView().findViewById(R.id.tv_time_hour_lock)).setText("");
        // Before this the label is blanked so the tick's effect shows: it must be refilled as two
        // digits, a colon and two digits.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(text(R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        // page 1: details, hourly and daily lists, share and rate
        assertEquals(String.valueOf(max), text(R.id.tv_temperature_max_lock_details));
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getDewPoint()))),
                text(R.id.tvDewPointLock));
        assertEquals("Home Town", text(R.id.tv_name_lock));
        assertTrue(((RecyclerView) lockView().findViewById(R.id.rv_hour_lock_details)).getAdapter().getItemCount() > 0);
        assertTrue(((RecyclerView) lockView().findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount() > 0);
        assertNotNull(lockView().findViewById(R.id.iv_share_details_lock));
        assertNotNull(lockView().findViewById(R.id.iv_rate_details_lock));
        // onDestroy removes the window, so lockView() is null afterwards.
        first.onDestroy();
        assertNull(lockView());

        // the stored weather is shown (the server failing), and the server's answer replaces it
        weather.setAddressFormatted("Stored Place");
        // The stored copy is renamed so its address can be told apart from the server's answer.
        PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", app);
        server.setFailing(true);
        LockScreen stored = Robolectric.buildService(LockScreen.class).create().get();
        // Waits for refreshing to end; with the server failing, the stored weather is what stays
        // on screen.
        assertTrue(waitFor(() -> !((SwipeRefreshLayout) lockView().findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing()));
        assertEquals("Stored Place", text(R.id.tv_address_lock));
        stored.onDestroy();
        server.setFailing(false);
        // A new instance with the server working again replaces the stored place with Home Town.
        Robolectric.buildService(LockScreen.class).create();
        assertTrue(waitFor(() -> "Home Town".equals(text(R.id.tv_address_lock))));
    }

    @Test
    public void slideOrSwipeUnlocks() throws Exception {
        showLockScreen();
        View bar = lockView().findViewById(R.id.iv_unlock);
        // Dragging the unlock bar from x=5 to its last pixel removes the window.
        drag(bar, 5, bar.getWidth() - 1);
        assertNull(lockView());

        Robolectric.buildService(LockScreen.class).create();
        SwipeLayout swipe = lockView().findViewById(R.id.view_main_lock_screen);
        drag(swipe, 10, swipe.getWidth() * 0.8f); // page 0 enables the left edge: a drag to the right
        // After settle, the swipe layout must be Open and the window gone.
        settle(swipe);
        assertEquals(SwipeLayout.Status.Open, swipe.getOpenStatus());
        assertNull(lockView());
    }

    @Test
    public void openAppButtonOpensMainActivity() throws Exception {
        // the app was used, then the screen went off
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        showLockScreen();
        // Clears the MainActivity start from above so the lookup below sees only what this click
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // This icon's click must open MainActivity and remove the window.
        lockView().findViewById(R.id.iv_camera_lock).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertNull(lockView());
    }

    @Test
    public void settingsDialogTogglesAndDoneUpdatesDrawerAndHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton drawerToggle = activity.findViewById(R.id.tg_lock_screen);
        // The drawer toggle turns the lock screen on directly, since setUp granted overlay
        // drawing.
        drawerToggle.performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        showLockScreen();
        shadowOf(app).clearStartedServices();

        lockView().findViewById(R.id.iv_setting_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ToggleButton lock = dialog.findViewById(R.id.tg_lock_screen_menu);
        assertTrue(lock.isChecked());
        // Unchecking in the dialog turns the preference off and stops ServiceLockScreen, as the
        // drawer toggle does.
        lock.performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ((ToggleButton) dialog.findViewById(R.id.tg_notifi_screen_menu)).performClick();
        // The notification toggle in the same dialog turns daily notifications on with the default
        // times, scheduling three alarms.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(3, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) { // 05:00, 11:00 and 17:00: the next of each
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        }

        // Done closes the lock window, and MainActivity, still running, shows the change: the
        // drawer toggle is off and the home icon is ic_unlock_home.
        dialog.findViewById(R.id.tvDoneLock).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(lockView());
        assertFalse(drawerToggle.isChecked());
        assertEquals(R.drawable.ic_unlock_home,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId());
    }
}
