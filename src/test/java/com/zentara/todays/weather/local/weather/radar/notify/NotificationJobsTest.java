/*
 * Tests two notification features by driving the app's toggles and then starting the service that
 * an alarm names, as a firing would. The ongoing notification uses NotificationService with a
 * half-hour repeating alarm and notification id 1122. The daily notifications use AlarmService,
 * whose alarms are looked up by request code (112 and 113 here), and post notification id 1100.
 * stored() rebuilds the expected texts from the weather kept for the home address, so a test must
 * let that weather be stored before it compares. Alarm times follow the real clock, so tests
 * derive their times from the current Calendar.
 */
package com.zentara.todays.weather.local.weather.radar.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zentara.todays.weather.local.weather.radar.HostTest;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.activities.NotificationSetting;
import com.zentara.todays.weather.local.weather.radar.activities.TimePickerActivity;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.Currently;
import com.zentara.todays.weather.local.weather.radar.service.AlarmService;
import com.zentara.todays.weather.local.weather.radar.service.NotificationService;
import com.zentara.todays.weather.local.weather.radar.util.NotificationChecker;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** J17 ongoing notification and J18 daily notifications, fired through their alarms. */
public class NotificationJobsTest extends HostTest {
    private Context ctx;
    private Address home;

    @Before
    public void saveAddress() {
        ctx = RuntimeEnvironment.getApplication();
        // Saved before each test; its id keys the stored weather that stored() reads.
        home = savePlace(server.getHome().name, server.getHome().lat, server.getHome().lng);
    }

    /** The scheduled alarms whose PendingIntent starts this service. */
    static List<ScheduledAlarm> alarmsFor(Class<?> cls) {
        // Matches on the explicit component class name of each alarm's saved intent; alarms built
        // from intents without a component are skipped.
        List<ScheduledAlarm> found = new ArrayList<>();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found.add(a);
        }
        return found;
    }

    /** What the system does when the alarm goes off: starts the service it names. */
    static void fire(ScheduledAlarm alarm, Class<? extends Service> cls) {
        // The saved intent is passed to the service, which is created and started with flags 0 and
        // start id 1.
        Robolectric.buildService(cls, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String stored() {
        Currently c = ApplicationModules.getInstance().getWeatherData(ctx, ApplicationModules.getAddressId(home)).getCurrently();
        // The line the notifications must match: the rounded Celsius value, a degree sign and C,
        // then the translated summary in brackets, for example "12°C (Clear)".
        return Math.round(WeatherUtils.fahrenheitToCelsius(c.getTemperature())) + "\u00B0C (" + WeatherUtils.translateSummary(c.getSummary(), ctx) + ")";
    }

    @Test
    public void drawerOngoingToggleArmsHalfHourAlarmThatPostsTheTemperature() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity has stored the home weather, so stored() can read it later.
        assertTrue(waitFor(() -> ApplicationModules.getInstance().getWeatherData(ctx, ApplicationModules.getAddressId(home)) != null));
        ToggleButton toggle = activity.findViewById(R.id.tg_notifi_ongoing);
        toggle.performClick();
        List<ScheduledAlarm> alarms = alarmsFor(NotificationService.class);
        // Exactly one alarm, repeating every AlarmManager.INTERVAL_HALF_HOUR.
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.get(0).interval);

        fire(alarms.get(0), NotificationService.class);
        // The service posts later, so id 1122 is polled rather than read at once.
        assertTrue(waitFor(() -> shadowOf(notifications()).getNotification(1122) != null));
        Notification n = shadowOf(notifications()).getNotification(1122);
        // The RemoteViews are inflated to read the texts the user would see.
        View content = n.contentView.apply(ctx, null);
        String temperature = stored();
        assertEquals(temperature, text(content, R.id.tv_temperature_second));
        assertEquals(home.getFormatted_address(), text(content, R.id.tv_address_second));
        // The Celsius value is the text before the degree sign; for example, "-3°C (Rain)" gives
        // -3.
        int celsius = Integer.parseInt(temperature.substring(0, temperature.indexOf('\u00B0')));
        // The icon index maps non-negative values to themselves and negative ones to 60 minus the
        // value, so -3 picks 63 and 12 picks 12.
        assertEquals(NotificationChecker.getCelsiusIcon(celsius < 0 ? 60 - celsius : celsius), n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Turning the toggle off cancels the alarm and removes the posted notification.
        toggle.performClick();
        assertTrue(alarmsFor(NotificationService.class).isEmpty());
        assertNull(shadowOf(notifications()).getNotification(1122));
    }

    @Test
    public void ongoingServiceFetchesFromServerWhenNothingStoredAndMainActivityRearmsIt() throws Exception {
        // Only the preference is set: there is no alarm and no stored weather, so the service has
        // to fetch the weather itself.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, ctx);
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> shadowOf(notifications()).getNotification(1122) != null));
        View content = shadowOf(notifications()).getNotification(1122).contentView.apply(ctx, null);
        assertEquals(stored(), text(content, R.id.tv_temperature_second));

        // Opening MainActivity with the preference on arms the service's alarm again, exactly
        // once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, alarmsFor(NotificationService.class).size());
    }

    /** The alarm with this request code; the host clock is real, so tests choose times around now. */
    static ScheduledAlarm alarm(int requestCode) {
        // The request code comes from the alarm's PendingIntent; the method returns null when no
        // AlarmService alarm carries it.
        for (ScheduledAlarm a : alarmsFor(AlarmService.class)) {
            if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
        }
        return null;
    }

    /**
     * Chooses a time as a user would: it clicks the row, launches the TimePickerActivity it
     * started, sets the hour and minute, presses done, and delivers RESULT_OK with no data back to
     * the settings screen, whose label then shows the new time.
     */
    private void pick(Activity settings, int row, int hour, int minute) {
        settings.findViewById(row).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(TimePickerActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(TimePickerActivity.class, pick).setup().get();
        TimePicker timePicker = picker.findViewById(R.id.time_picker_notify);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        picker.findViewById(R.id.btn_time_picker_done).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, null);
    }

    @Test
    public void notificationSettingTimesToggleAndAlarmPostDailyWeather() throws Exception {
        Activity settings = Robolectric.buildActivity(NotificationSetting.class).setup().get();
        View screen = settings.getWindow().getDecorView();
        // The defaults before any choice, 5:00, 11:00 and 17:00, shown in 12-hour form.
        assertEquals("5:00 AM", text(screen, R.id.tv_morning_time));
        assertEquals("11:00 AM", text(screen, R.id.tv_afternoon_time));
        assertEquals("5:00 PM", text(screen, R.id.tv_night_time));

        // Turning on schedules three AlarmService alarms.
        settings.findViewById(R.id.toggle_notiff_show).performClick();
        assertEquals(3, alarmsFor(AlarmService.class).size());
        pick(settings, R.id.layout_morning_notify, 7, 30);
        assertEquals("7:30 AM", text(screen, R.id.tv_morning_time));
        pick(settings, R.id.layout_afternoon_notify, 12, 5);
        // 12:05 shows as "12:05 PM", since noon is PM in 12-hour form.
        assertEquals("12:05 PM", text(screen, R.id.tv_afternoon_time));

        Calendar now = Calendar.getInstance();
        // The afternoon time is set to the current minute so that alarm 112 is not late when
        // fired; the last test shows that a fire ten minutes after the chosen time posts nothing.
        pick(settings, R.id.layout_afternoon_notify, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        fire(alarm(112), AlarmService.class);
        assertTrue(waitFor(() -> shadowOf(notifications()).getNotification(1100) != null));
        Notification n = shadowOf(notifications()).getNotification(1100);
        // The title is the place and the text is the stored temperature line.
        assertEquals(home.getFormatted_address(), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(stored(), n.extras.getString(Notification.EXTRA_TEXT));

        // a time already past today is first due tomorrow
        now.add(Calendar.MINUTE, -10);
        // The night time is set ten minutes back, and its alarm must still trigger after now.
        pick(settings, R.id.layout_night_notify, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(alarm(113).triggerAtTime > System.currentTimeMillis());

        // Turning off cancels all three alarms.
        settings.findViewById(R.id.toggle_notiff_show).performClick();
        assertTrue(alarmsFor(AlarmService.class).isEmpty());
    }

    @Test
    public void drawerDailyToggleSchedulesTheChosenTimesAndLateAlarmsAreIgnored() throws Exception {
        Calendar now = Calendar.getInstance();
        // The night time is set to the current hour and minute so that alarm 113 is on time when
        // it is fired below.
        PreferenceHelper.saveIntSPR("key_notiff_hour_night", now.get(Calendar.HOUR_OF_DAY), ctx);
        PreferenceHelper.saveIntSPR("key_notiff_minutes", now.get(Calendar.MINUTE), ctx);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the alarm posts the weather the home page stored
        assertTrue(waitFor(() -> ApplicationModules.getInstance().getWeatherData(ctx, ApplicationModules.getAddressId(home)) != null));
        ToggleButton toggle = activity.findViewById(R.id.tg_alarm);
        toggle.performClick();
        // The daily flag is stored as the string "true", not as a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", ctx));
        fire(alarm(113), AlarmService.class);
        assertTrue(waitFor(() -> shadowOf(notifications()).getNotification(1100) != null));

        // Cleared so the later wait can only see a new posting.
        notifications().cancelAll();
        now.add(Calendar.MINUTE, -10);
        PreferenceHelper.saveIntSPR("key_notiff_hour_night", now.get(Calendar.HOUR_OF_DAY), ctx);
        PreferenceHelper.saveIntSPR("key_notiff_minutes", now.get(Calendar.MINUTE), ctx);
        // This click turns daily notifications off and cancels alarm 113; the next click turns
        // them on again with the time set ten minutes back.
        toggle.performClick();
        assertNull(alarm(113));
        toggle.performClick();
        fire(alarm(113), AlarmService.class);
        // Fired ten minutes after its time, the alarm posts nothing, and the assertion expects
        // waitFor to return false.
        assertFalse(waitFor(() -> shadowOf(notifications()).getNotification(1100) != null));
    }
}
