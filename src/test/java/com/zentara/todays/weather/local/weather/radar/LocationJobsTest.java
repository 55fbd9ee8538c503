/*
 * Tests finding the current place by GPS and by IP, from the home screen's location icon and from
 * the first launch, using helpers inherited from LocationScreens. On the GPS path, tapLocation
 * sets a last-known fix, taps the icon, and checks that job 104654 is pending. It then runs
 * LocationService through JobHost, because Robolectric's scheduler never runs jobs. That job
 * starts FetchAddressIntentService, which lookUp creates and starts by hand, and only then does
 * the job end. The other tests turn GPS off, deny permission, or use a fresh first run, and expect
 * the IP lookup's place or its country's cities to be stored.
 */
package com.zentara.todays.weather.local.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.FamousCity;
import com.zentara.todays.weather.local.weather.radar.service.FetchAddressIntentService;
import com.zentara.todays.weather.local.weather.radar.service.LocationService;
import com.zentara.todays.weather.local.weather.radar.stubserver.WeatherServerStub;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J11 current location by GPS, J12 by IP: from the home screen's location icon and the first launch. */
public class LocationJobsTest extends LocationScreens {

    private void grantLocation() {
        // Both fine and coarse location are granted, so the app's permission check passes without
        // a request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The IP stand-in's place, named as the app names it, is the current one and its page shows. */
    private void assertShowsIpPlace(MainActivity home) throws Exception {
        assertIpPlaceIsCurrent();
        WeatherServerStub.Place place = server.getHome();
        // IP places are named "name,country" with no space, unlike the GPS path's "region,
        // country".
        assertTrue(await(() -> shows(home, place.name + "," + place.country, place.lat, place.lng)));
    }

    private void assertIpPlaceIsCurrent() throws Exception {
        WeatherServerStub.Place place = server.getHome();
        String name = place.name + "," + place.country;
        assertTrue(await(() -> current() != null && name.equals(current().getFormatted_address())));
    }

    /**
     * Taps the location icon with GPS giving the stand-in's home place and runs the job until it
     * starts the address lookup; the check returned is true once the job has ended.
     */
    private Callable<Boolean> tapLocation(MainActivity home) throws Exception {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Jobs are cancelled first, so the pending-job check below can only see the job this tap
        // schedules.
        jobs.cancelAll();
        WeatherServerStub.Place place = server.getHome();
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(place.lat);
        fix.setLongitude(place.lng);
        fix.setTime(System.currentTimeMillis());
        // The shadow location manager answers with this fix, placed at the home place's
        // coordinates.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        home.findViewById(R.id.ivLocation).performClick();
        assertNotNull(jobs.getPendingJob(104654));
        Callable<Boolean> finished = JobHost.start(LocationService.class, 104654, new Intent(app, LocationService.class));
        // peek leaves the started intent queued, so lookUp can still take it with
        // getNextStartedService.
        assertTrue(await(() -> shadowOf(app).peekNextStartedService() != null));
        assertEquals(FetchAddressIntentService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // The job lasts until the address is known: its end destroys the service and its location client.
        assertFalse(finished.call());
        return finished;
    }

    private void lookUp() {
        // This consumes the queued intent, then creates the service with it and delivers it with
        // flags 0 and start id 1.
        Robolectric.buildService(FetchAddressIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private MainActivity launchWithGps() throws Exception {
        grantLocation();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // An old current place is stored so that tests can see it replaced, or kept when the
        // lookup fails.
        storeCurrent("Old place", 10.5, 20.5);
        return launch();
    }

    @Test
    public void locationIconTakesGpsFixNamesItAndShowsItsPage() throws Exception {
        MainActivity home = launchWithGps();
        Callable<Boolean> finished = tapLocation(home);
        // The device's Geocoder (Robolectric's) knows no address, so the server's reverse geocode names it.
        lookUp();

        WeatherServerStub.Place place = server.getHome();
        // A place named by the server's reverse geocode reads "region, country", with a space
        // after the comma.
        String name = place.region + ", " + place.country;
        assertTrue(await(() -> current() != null && name.equals(current().getFormatted_address())));
        // The job ends once the address is known, and JobHost's check then destroys the service.
        assertTrue(await(finished));
        assertTrue(await(() -> shows(home, name, place.lat, place.lng)));
    }

    /** The device's geocoder, answering with the address the test gives. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {
        /**
         * This is static so that a test can set it before the tap and the shadow can read it
         * during the lookup.
         */
        static android.location.Address found;

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            // One address is returned whatever the coordinates or max are. found must be set
            // first.
            return Collections.singletonList(found);
        }
    }

    @Test
    @Config(shadows = GeocoderWithAddress.class)
    public void deviceGeocoderNamesTheFixFromItsAddressLines() throws Exception {
        MainActivity home = launchWithGps();
        WeatherServerStub.Place place = server.getHome();
        GeocoderWithAddress.found = new android.location.Address(Locale.getDefault());
        // The expected name joins these two address lines with ", ".
        GeocoderWithAddress.found.setAddressLine(0, place.name);
        GeocoderWithAddress.found.setAddressLine(1, place.country);
        tapLocation(home);
        lookUp();

        String name = place.name + ", " + place.country;
        assertTrue(await(() -> current() != null && name.equals(current().getFormatted_address())));
    }

    @Test
    public void lookupThatLosesTheNetworkStillEndsTheProgress() throws Exception {
        MainActivity home = launchWithGps();
        Callable<Boolean> finished = tapLocation(home);
        ProgressDialog progress = null;
        // The last ProgressDialog shown is the one the tap opened, and it must still be showing
        // while the lookup is pending.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progress = (ProgressDialog) dialog;
        }
        assertTrue(progress.isShowing());
        // The network is cut just before the lookup runs, so it fails, yet the job must end and
        // the progress close.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lookUp();
        assertTrue(await(finished));
        assertFalse(progress.isShowing());
        assertEquals("Old place", current().getFormatted_address());
    }

    @Test
    public void launchRunsTheLocationStartUpOnce() throws Exception {
        // Sensors-only location mode makes start-up show the low-accuracy prompt. Exactly one such
        // prompt proves start-up ran once.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        launchWithGps();
        int prompts = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && app.getString(R.string.lbl_alert_gps_low_accuracy_mode)
                    .equals(((MaterialDialog) d).getContentView().getText().toString())) prompts++;
        }
        assertEquals(1, prompts);
    }

    @Test
    public void gpsOffOffersLocationSettingsThenFallsBackToIp() throws Exception {
        grantLocation();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        storeCurrent("Old place", 10.5, 20.5);
        MainActivity home = launch();

        home.findViewById(R.id.ivLocation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // 116 is the request code the result below must be delivered under.
        assertEquals(116, settings.requestCode);

        // Back from the settings with GPS still off.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertShowsIpPlace(home);
    }

    @Test
    public void deniedPermissionTakesTheIpPath() throws Exception {
        storeCurrent("Old place", 10.5, 20.5);
        MainActivity home = launch();

        home.findViewById(R.id.ivLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Denying both requested permissions under request code 1004 should lead to the IP lookup.
        assertEquals(1004, request.requestCode);
        home.onRequestPermissionsResult(1004, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertShowsIpPlace(home);
    }

    @Test
    public void firstRunFindsPlaceByIpWithAStoredKeyAndItsCountrysCities() throws Exception {
        launch();

        assertIpPlaceIsCurrent();
        assertFalse(PreferenceHelper.getApiKeyFindLocation(app).isEmpty());
        List<String> expected = new ArrayList<>();
        for (FamousCity city : cities(WeatherUtils.readAssetFile(app, "Famous_Cities"))) {
            // Expected names come from the asset file filtered by country, ignoring case and
            // keeping file order. The comparison with the stored list is order-sensitive.
            if (city.country_name.equalsIgnoreCase(server.getHome().country)) {
                expected.add(city.address_name);
            }
        }
        List<FamousCity> stored = ApplicationModules.getInstance().getFamousCities(app);
        List<String> storedNames = new ArrayList<>();
        // A null stored list counts as empty, so the assertion reports a mismatch instead of
        // throwing.
        for (FamousCity city : stored == null ? new ArrayList<FamousCity>() : stored) {
            storedNames.add(city.address_name);
        }
        assertEquals(expected, storedNames);
    }

    private static List<FamousCity> cities(String json) {
        // The anonymous TypeToken subclass keeps the List's element type for Gson.
        return new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
    }
}
