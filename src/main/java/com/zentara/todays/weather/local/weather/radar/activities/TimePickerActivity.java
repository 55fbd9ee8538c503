/*
 * Reads the slot index from the launching intent and fills the picker with that slot's saved hour,
 * or the slot's default, and with the shared minute. The done button writes both back and finishes
 * with RESULT_OK.
 */
package com.zentara.todays.weather.local.weather.radar.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TimePicker;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;

/**
 * Picks the time of one daily notification for NotificationSetting (request 1990). The extra
 * key_time_type_notify says which: 0 morning, 1 afternoon, 2 night. The hour is saved under that
 * slot's key (0..23) and the minute under the shared key_notiff_minutes.
 */
public class TimePickerActivity extends AppCompatActivity {

    /**
     * Indexed by key_time_type_notify, so the order must stay morning, afternoon, night. A type
     * outside 0..2 throws when the arrays are indexed.
     */
    private static final String[] HOUR_KEYS = {"key_notiff_hour_morning", "key_notiff_hour_afternoon", "key_notiff_hour_night"};
    /**
     * These hours apply only until the slot has been saved: 5, 11 and 17 for types 0, 1 and 2.
     */
    private static final int[] DEFAULT_HOURS = {5, 11, 17};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);
        int type = getIntent().getIntExtra("key_time_type_notify", 0);
        final String hourKey = HOUR_KEYS[type];
        final TimePicker timePicker = findViewById(R.id.time_picker_notify);
        timePicker.setCurrentHour(PreferenceHelper.getIntSPR(hourKey, this, DEFAULT_HOURS[type]));
        // One minute value serves all three slots, so saving 7:30 for the morning also moves the
        // afternoon and night times to :30.
        timePicker.setCurrentMinute(PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0));
        findViewById(R.id.btn_time_picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.saveIntSPR(hourKey, timePicker.getCurrentHour(), TimePickerActivity.this);
                PreferenceHelper.saveIntSPR("key_notiff_minutes", timePicker.getCurrentMinute(), TimePickerActivity.this);
                // RESULT_OK lets the caller tell a saved time from a back press, which leaves the
                // result cancelled.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
            }
        });
    }
}
