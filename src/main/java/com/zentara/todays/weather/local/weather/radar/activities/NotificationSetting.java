/*
 * Settings screen for daily weather notifications at three times of day. Tapping the morning,
 * afternoon or evening row opens TimePickerActivity with type 0, 1 or 2. onActivityResult then
 * reloads the stored times into the labels and, when the toggle is on, cancels and re-creates the
 * three repeating alarms. The toggle saves its state as a string preference and either schedules
 * or cancels the alarms, which use request codes 111, 112 and 113 to stay distinct. Each time has
 * its own hour, but all three share one minutes preference.
 */
package com.zentara.todays.weather.local.weather.radar.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.util.DisplayUtils;
import com.zentara.todays.weather.local.weather.radar.util.NotificationChecker;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.service.AlarmService;
import com.c.a.StatusBarHelper;

public class NotificationSetting extends AppCompatActivity {

    /**
     * Decides whether the toggle gets its change listener and is made clickable.
     */
    private NotificationChecker supportChecker;
    private LinearLayout morningLayout;
    private LinearLayout afternoonLayout;
    private LinearLayout eveningLayout;
    private TextView morningText;
    private TextView afternoonText;
    private TextView eveningText;
    private ToggleButton notification_toggle;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTranslucent(this, 0);
        setContentView(R.layout.activity_notification_setting);
        // The status bar was made translucent above, so this overlay is sized to the status bar
        // height to keep the content below it.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.height = DisplayUtils.getStatusBarHeight(this);
        linearLayout.setLayoutParams(layoutParams);
        supportChecker = new NotificationChecker(this.getApplicationContext());
        morningLayout = (LinearLayout) findViewById(R.id.layout_morning_notify);
        afternoonLayout = (LinearLayout) findViewById(R.id.layout_afternoon_notify);
        eveningLayout = (LinearLayout) findViewById(R.id.layout_night_notify);
        morningText = (TextView) findViewById(R.id.tv_morning_time);
        afternoonText = (TextView) findViewById(R.id.tv_afternoon_time);
        eveningText = (TextView) findViewById(R.id.tv_night_time);
        notification_toggle = (ToggleButton) findViewById(R.id.toggle_notiff_show);
        updateTimeText();
        morningLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                // The value 0 marks the morning row, matching 1 and 2 for the other rows;
                // onActivityResult does not check request code 1990 and refreshes on any result.
                intent.putExtra("key_time_type_notify", 0);
                NotificationSetting.this.startActivityForResult(intent, 1990);
                NotificationSetting.this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        afternoonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                intent.putExtra("key_time_type_notify", 1);
                NotificationSetting.this.startActivityForResult(intent, 1990);
                NotificationSetting.this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        eveningLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                intent.putExtra("key_time_type_notify", 2);
                NotificationSetting.this.startActivityForResult(intent, 1990);
                NotificationSetting.this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Without enabled notifications no listener is attached, so flipping the toggle neither
        // saves nor schedules anything.
        if (supportChecker.areNotificationsEnabled()) {
            notification_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saved as the text "true" or "false"; updateTimeText reads it back with
                    // Boolean.parseBoolean, which gives false for anything else, so a missing
                    // value shows as off.
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "" + isChecked, NotificationSetting.this);
                    if (isChecked) {
                        // Cancelling first clears all three alarms, so scheduling starts from an
                        // empty state.
                        cancelAlarms();
                        scheduleAlarms();
                        findViewById(R.id.notif_time_info).setVisibility(View.VISIBLE);
                    } else {
                        cancelAlarms();
                        findViewById(R.id.notif_time_info).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void updateTimeText() {
        String minutes;
        int morningHours = PreferenceHelper.getIntSPR("key_notiff_hour_morning", this, 5);
        // The minutes key is shared by all three rows, so changing it moves every time shown.
        int min = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        // Minutes are padded to two digits: 5 gives "05" and 30 stays "30".
        if (min == 0) {
            minutes = "00";
        } else {
            minutes = (min < 10 ? "0" : "") + min;
        }
        String am_pm = "AM";
        // Hours are stored as 0 to 23 and shown on a 12-hour clock. Example: 17 shows as "5:00 PM",
        // 12 as "12:00 PM" and 0 as "12:00 AM"; the defaults 5 and 11 stay AM.
        if (morningHours >= 12) {
            am_pm = "PM";
            morningHours = morningHours % 12;
        }
        // Hour 0 has no 12-hour form, so it is shown as 12.
        morningText.setText((morningHours == 0 ? 12 : morningHours) + ":" + minutes + " " + am_pm);
        int afternoonHours = PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", this, 11);
        min = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        if (min == 0) {
            minutes = "00";
        } else {
            minutes = (min < 10 ? "0" : "") + min;
        }

        am_pm = "AM";
        if (afternoonHours >= 12) {
            am_pm = "PM";
            afternoonHours = afternoonHours % 12;
        }
        afternoonText.setText((afternoonHours == 0 ? 12 : afternoonHours) + ":" + minutes + " " + am_pm);
        int eveningHours = PreferenceHelper.getIntSPR("key_notiff_hour_night", this, 17);
        min = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        if (min == 0) {
            minutes = "00";
        } else {
            minutes = (min < 10 ? "0" : "") + min;
        }

        am_pm = "AM";
        if (eveningHours >= 12) {
            am_pm = "PM";
            eveningHours = eveningHours % 12;
        }
        eveningText.setText((eveningHours == 0 ? 12 : eveningHours) + ":" + minutes + " " + am_pm);
        // When notifications are disabled, the toggle keeps whatever clickability the layout gives
        // it.
        if (supportChecker.areNotificationsEnabled()) {
            notification_toggle.setClickable(true);
        }
        // Called from onCreate, this runs before the listener is attached, so restoring the
        // checked state does not reschedule alarms.
        boolean isDailyNotify = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this));
        notification_toggle.setChecked(isDailyNotify);
        if (isDailyNotify) {
            findViewById(R.id.notif_time_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.notif_time_info).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are not checked, so any returning activity, a cancelled picker
        // included, refreshes the labels.
        updateTimeText();
        // While on, the alarms move to the stored times.
        if (notification_toggle.isChecked()) {
            cancelAlarms();
            scheduleAlarms();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom transition is applied after the default back handling has finished the
        // screen.
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    private void scheduleAlarms() {
        // Each slot reads its own hour, with defaults 5, 11 and 17, but the same minutes value;
        // seconds are always 0.
        int hour_notiff = PreferenceHelper.getIntSPR("key_notiff_hour_morning", this, 5);
        int min_notiff = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        int hour_notiff_afternoon = PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", this, 11);
        int min_notiff_afternoon = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        int hour_notiff_night = PreferenceHelper.getIntSPR("key_notiff_hour_night", this, 17);
        int min_notiff_night = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        scheduleAlarm(111, hour_notiff, min_notiff, 0);
        scheduleAlarm(112, hour_notiff_afternoon, min_notiff_afternoon, 0);
        scheduleAlarm(113, hour_notiff_night, min_notiff_night, 0);
    }

    private void scheduleAlarm(int requestCode, int hour, int min, int second) {
        Intent intent = new Intent(this, AlarmService.class);
        // AlarmService acts only on alarms that carry their hour.
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this request code, so the new
        // hour extra is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP counts in wall-clock time and wakes the device; the alarm then repeats every
        // 24 hours from the first trigger, the next time of day given.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, WeatherUtils.nextDailyTime(hour, min, second), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelAlarms() {
        // These intents carry no hour extra, but PendingIntent matching ignores extras, so each
        // request code finds the alarm scheduleAlarm set; FLAG_CANCEL_CURRENT also cancels the
        // PendingIntent itself.
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
