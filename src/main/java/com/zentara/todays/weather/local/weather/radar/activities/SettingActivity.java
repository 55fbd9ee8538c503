package com.zentara.todays.weather.local.weather.radar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.Settings;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;

/**
 * Unit settings: temperature, wind speed (and with it distance), pressure, precipitation and time
 * format. It is the app's entry: the first run (and a widget tap before that) shows the choices and
 * then opens MainActivity; later launches and widget taps go straight on to MainActivity with the
 * widget's address. The drawer opens it with key_resetting_unit to change the units; saving then
 * returns and tells the open screens to re-render.
 * Each group's buttons are in the order of the stored codes: temperature °C/°F, wind km/h, mph,
 * m/s (0, 1, 2), pressure mmHg, hPa, atm, mbar (0..3), precipitation mm/in (0, 1), time 24h/12h.
 */
public class SettingActivity extends AppCompatActivity {

    private RadioGroup temperatureGroup, windSpeedGroup, pressureGroup, precipitationGroup, timeFormatGroup;
    private boolean resettingUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resettingUnit = getIntent().getBooleanExtra("key_resetting_unit", false);
        if (!resettingUnit && Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this))) {
            openMainActivity();
            return;
        }
        setContentView(R.layout.activity_setting);
        temperatureGroup = findViewById(R.id.rg_setting_temperature);
        windSpeedGroup = findViewById(R.id.rg_setting_wind_speed);
        pressureGroup = findViewById(R.id.rg_setting_pressure);
        precipitationGroup = findViewById(R.id.rg_setting_precipitation);
        timeFormatGroup = findViewById(R.id.rg_setting_time_format);
        check(temperatureGroup, Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this)) ? 1 : 0);
        check(windSpeedGroup, PreferenceHelper.getIntSPR("key_wind_speed_unit", this, 0));
        check(pressureGroup, PreferenceHelper.getIntSPR("key_pressure_unit", this, 1));
        check(precipitationGroup, PreferenceHelper.getIntSPR("key_precipitation_unit", this, 0));
        check(timeFormatGroup, Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this)) ? 1 : 0);
        findViewById(R.id.btn_setting_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    private void check(RadioGroup group, int index) {
        ((RadioButton) group.getChildAt(index)).setChecked(true);
    }

    private int checkedIndex(RadioGroup group) {
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    private void saveSettings() {
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), this);
        if (settings == null) {
            settings = new Settings();
        }
        settings.isTemperatureF = checkedIndex(temperatureGroup) == 1;
        settings.windSpeedUnit = checkedIndex(windSpeedGroup);
        settings.isDistanceKm = settings.windSpeedUnit != 1;
        settings.pressureUnit = checkedIndex(pressureGroup);
        settings.precipitationUnit = checkedIndex(precipitationGroup);
        settings.isTimeFormat12 = checkedIndex(timeFormatGroup) == 1;
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "" + settings.isTemperatureF, this);
        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "" + settings.isDistanceKm, this);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "" + settings.isTimeFormat12, this);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", settings.windSpeedUnit, this);
        PreferenceHelper.saveIntSPR("key_pressure_unit", settings.pressureUnit, this);
        PreferenceHelper.saveIntSPR("key_precipitation_unit", settings.precipitationUnit, this);
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", this);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", this);
        if (resettingUnit) {
            AdHolder.temperatureUnitEvent.notifyChanged();
            AdHolder.distanceUnitEvent.notifyChanged();
            AdHolder.timeFormatEvent.notifyChanged();
            finish();
            overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        } else {
            // First run: MainActivity offers the GPS settings once.
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
            openMainActivity();
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        String widgetAddress = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        if (widgetAddress != null) {
            intent.putExtra("KEY_LOCATION_WIDGET", widgetAddress);
            intent.putExtra("KEY_HAS_WIDGET", true);
        }
        startActivity(intent);
        finish();
    }
}
