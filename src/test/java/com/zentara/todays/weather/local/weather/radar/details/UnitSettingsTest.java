/*
 * Checks that unit choices made on the settings screen reach the home page, whether the screen is
 * reached on first run, from the drawer or from a widget tap. It also checks that the drawer's
 * toggles re-render the page. choose() clicks one radio button per group by child index, presses
 * done, and returns the activity the screen asked to start; launchHome then opens it. Picks
 * 1,1,0,1,1 give the °F, mph, mmHg, in and 12-hour set that assertChoicesShown checks. Picks
 * 0,0,1,0,0 give Celsius, km/h, mm and 24-hour times.
 */
package com.zentara.todays.weather.local.weather.radar.details;

import static com.zentara.todays.weather.local.weather.radar.details.DetailScreensTest.launchHome;
import static com.zentara.todays.weather.local.weather.radar.details.DetailScreensTest.text;
import static com.zentara.todays.weather.local.weather.radar.details.DetailScreensTest.visibleHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.HostTest;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.activities.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J15 the unit settings screen (first run, reset from the drawer, widget entry); J16 the drawer's unit toggles. */
public class UnitSettingsTest extends HostTest {

    /** Picks the button of each group by its position (temperature, wind, pressure, precipitation, time) and taps done. */
    static Intent choose(SettingActivity screen, int temperature, int wind, int pressure, int precipitation, int time) {
        int[] groups = {R.id.rg_setting_temperature, R.id.rg_setting_wind_speed, R.id.rg_setting_pressure,
                R.id.rg_setting_precipitation, R.id.rg_setting_time_format};
        int[] picks = {temperature, wind, pressure, precipitation, time};
        // Each picks[i] belongs to groups[i]. A pick beyond the group's children makes getChildAt
        // return null, and the click then throws.
        for (int i = 0; i < groups.length; i++) {
            ((RadioGroup) screen.findViewById(groups[i])).getChildAt(picks[i]).performClick();
        }
        screen.findViewById(R.id.btn_setting_done).performClick();
        assertTrue(screen.isFinishing());
        // Null when the screen started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    static String shown(MainActivity activity, int id) {
        // Reads only from the visible page, so off-screen pages of the pager never answer.
        return text(visibleHome(activity).getView(), id).getText().toString();
    }

    /** The page shows the choices °F, mph, mmHg, in and 12 h. */
    static void assertChoicesShown(MainActivity home) {
        assertEquals("°F", shown(home, R.id.current_temp_unit_symbol));
        assertTrue(shown(home, R.id.tvWindSpeed).endsWith("mph"));
        assertTrue(shown(home, R.id.tvPressure).endsWith("mmHg"));
        assertTrue(shown(home, R.id.tvPrecipitation).endsWith("in"));
        // The 12-hour format is recognised by an AM or PM suffix on the sunrise time.
        assertTrue(shown(home, R.id.tvSunrise).matches(".*[AP]M"));
    }

    @Test
    public void firstRunChoicesShowOnHomePage() throws Exception {
        savePlace("London", 51.5074, -0.1278);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent next = choose(screen, 1, 1, 0, 1, 1);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        assertChoicesShown(launchHome(next));
    }

    @Test
    public void resetFromDrawerReturnsAndHomeReRenders() throws Exception {
        savePlace("London", 51.5074, -0.1278);
        // The Celsius temperature text is kept so it can be compared after the reset.
        MainActivity home = launchHome(choose(Robolectric.buildActivity(SettingActivity.class).setup().get(), 0, 0, 1, 0, 0));
        String celsius = shown(home, R.id.tvTemperature);
        assertTrue(shown(home, R.id.tvWindSpeed).endsWith("km/h"));
        assertTrue(shown(home, R.id.tvPrecipitation).endsWith("mm"));
        assertTrue(shown(home, R.id.tvSunrise).matches("\\d\\d:\\d\\d"));

        home.findViewById(R.id.ll_unit_settings).performClick();
        Intent reset = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), reset.getComponent().getClassName());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, reset).setup().get();
        // It returns: no new home screen is started.
        for (Intent started = choose(screen, 1, 1, 0, 1, 1); started != null; started = shadowOf(screen).getNextStartedActivity()) {
            assertNull(started.getComponent());
        }

        // The existing home instance must re-render with the new units without being relaunched.
        assertEquals("F", shown(home, R.id.tvTypeTemperature));
        assertNotEquals(celsius, shown(home, R.id.tvTemperature));
        assertChoicesShown(home);
    }

    @Test
    public void widgetTapGoesOnToItsAddress() throws Exception {
        savePlace("London", 51.5074, -0.1278);
        savePlace("Paris", 48.8566, 2.3522);
        // Units are saved before the widget tap; the intent this returns is not used.
        choose(Robolectric.buildActivity(SettingActivity.class).setup().get(), 0, 0, 1, 0, 0);

        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        // The extra carries the address text. The screen finishes at once and forwards to
        // MainActivity, whose title must then become that address.
        tap.putExtra("KEY_LOCATION_WIDGET", "Paris");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, tap).setup().get();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = launchHome(next);
        assertTrue(waitFor(() -> "Paris".equals(((TextView) home.findViewById(R.id.tvTitle)).getText().toString())));
    }

    @Test
    public void drawerTogglesReRenderHomePage() throws Exception {
        savePlace("London", 51.5074, -0.1278);
        choose(Robolectric.buildActivity(SettingActivity.class).setup().get(), 0, 0, 1, 0, 0);
        MainActivity home = launchHome(null);
        String celsius = shown(home, R.id.tvTemperature);

        // Each toggle acts on the open page with no relaunch. The top maximum temperature must
        // equal the list value plus a degree sign.
        home.findViewById(R.id.tgTemperature).performClick();
        assertEquals("F", shown(home, R.id.tvTypeTemperature));
        assertNotEquals(celsius, shown(home, R.id.tvTemperature));
        assertEquals("°F", shown(home, R.id.current_temp_unit_symbol));
        assertEquals(shown(home, R.id.tvMaxTemperature) + "°", shown(home, R.id.max_temp_top));

        home.findViewById(R.id.tgDistance).performClick();
        assertTrue(shown(home, R.id.tvWindSpeed), shown(home, R.id.tvWindSpeed).endsWith("mph"));

        home.findViewById(R.id.tg_time_format_menu).performClick();
        assertTrue(shown(home, R.id.tvSunrise).matches(".*[AP]M"));
        assertTrue(shown(home, R.id.tv_sunset_top).matches(".*[AP]M"));
    }
}
