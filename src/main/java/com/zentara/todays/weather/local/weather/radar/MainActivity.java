/*
 * Runs the app's home screen: a swipeable pager of weather pages built from the saved address
 * list, with an advertisement entry kept at the end, plus the toolbar, navigation drawer, splash
 * screen and exit flow. Start-up runs in a fixed order: onCreate starts the splash countdown,
 * posts ad loading, registers five broadcast receivers and, when the network was up at launch,
 * starts location detection; initViews posts the address load and pager setup; when the countdown
 * or the splash ad ends, initLocationAndSettings finishes start-up. A location arrives either as a
 * location-service broadcast or as an IP lookup answer in onRequestSucceeded, and both rebuild the
 * shared addresses list and the pager. Numeric request codes route returns from settings,
 * location-picker, radar and overlay screens through onActivityResult, while lock-screen,
 * notification and background choices live in shared preferences.
 */
package com.zentara.todays.weather.local.weather.radar;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.zentara.todays.weather.local.weather.radar.activities.KeyboardDismissBaseActivity;
import com.zentara.todays.weather.local.weather.radar.activities.MyLocationActivity;
import com.zentara.todays.weather.local.weather.radar.activities.radar.RadarActivity;
import com.zentara.todays.weather.local.weather.radar.adapters.ForecastPagerAdapter;
import com.zentara.todays.weather.local.weather.radar.custom.CustomViewPager;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.fragments.DailyDetailFragment;
import com.zentara.todays.weather.local.weather.radar.fragments.HomeFragment;
import com.zentara.todays.weather.local.weather.radar.fragments.HourlyDetailFragment;
import com.zentara.todays.weather.local.weather.radar.fragments.HourlyWeatherFragment;
import com.zentara.todays.weather.local.weather.radar.fragments.NavigationDrawerFragment;
import com.zentara.todays.weather.local.weather.radar.lib.FeedbackSender;
import com.zentara.todays.weather.local.weather.radar.models.LocationNetwork;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.location.Geometry;
import com.zentara.todays.weather.local.weather.radar.models.location.Location;
import com.zentara.todays.weather.local.weather.radar.network.BaseApplication;
import com.zentara.todays.weather.local.weather.radar.network.LocationFetcher;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.news.WeatherNewsSettings;
import com.zentara.todays.weather.local.weather.radar.service.LocationService;
import com.zentara.todays.weather.local.weather.radar.service.NotificationService;
import com.zentara.todays.weather.local.weather.radar.service.ServiceLockScreen;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;
import com.zentara.todays.weather.local.weather.radar.util.DisplayUtils;
import com.zentara.todays.weather.local.weather.radar.util.FamousCityLoader;
import com.zentara.todays.weather.local.weather.radar.util.IntentHelper;
import com.zentara.todays.weather.local.weather.radar.util.PermissionHelper;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;
import com.zentara.todays.weather.local.weather.radar.weather.CirclePageIndicator;
import com.zentara.todays.weather.local.weather.radar.weather.SimpleClickListener;
import com.zentara.todays.weather.local.weather.radar.weather.LockIconListener;
import com.zentara.todays.weather.local.weather.radar.weather.customview.PageChangeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends KeyboardDismissBaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, LockIconListener {
    /**
     * Set to the running activity near the end of onCreate. getInstance falls back to constructing
     * an instance when this is still null, and an instance made that way has not gone through
     * onCreate.
     */
    public static MainActivity instance;
    /**
     * Minimum time the splash view stays up. startSplashTimer adds 5000 ms when this is not the
     * pro version, so the whole countdown is 7000 ms there and 2000 ms in the pro version.
     */
    private static int splashDelayMs = 2000;
    /**
     * Assigned in initViews from the fragment in the layout; the lock-screen receiver and
     * updateAutoChangeBg call into it only when it is not null.
     */
    public static NavigationDrawerFragment navigationDrawer;
    /**
     * This class sets it to true at the end of onCreate and to false in onStop.
     */
    public static boolean isInForeground;
    private ImageView locationIcon;
    private ImageView giftIcon;
    private ImageView lockIcon;
    private CustomViewPager viewPager;
    private ForecastPagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    private AlertDialog exitDialog;
    /**
     * Copy of the KEY_CURRENT_LOCATION preference, read in loadAddressesAndLocate after a first
     * run has forced that preference on.
     */
    private boolean currentLocationEnabled;
    /**
     * Last background resource passed to applyBackground or setHomeImage; it stays 0 until then,
     * and setHomeBackground falls back to bg1 in that case.
     */
    private int backgroundResId;
    /**
     * Title last given to showTitle, shown again when the fragment back stack returns to the
     * pager.
     */
    private String currentTitle;
    private View splashView;
    /**
     * Must be set through setLockListener before the lock toggle, the turn-off dialog or the
     * overlay result 1102 run, since each of them calls updateLockIcon on it.
     */
    private LockIconListener lockStateListener;
    private ConnectivityManager connectivityManager;
    /**
     * Formatted address passed in by a widget launch; selectAddress is called with it while
     * hasWidget is true, and a null value matches no page.
     */
    private String widgetAddress;
    private AlertDialog networkDialog;
    /**
     * Runs the IP based location lookup; requestLocationByIp does nothing while a lookup is still
     * running, so taps and broadcasts cannot start a second one.
     */
    private LocationFetcher locationIpRequester;
    private ImageView autoBackgroundIcon;
    /**
     * Full-screen ad shown from handleBackPress; its listener loads a new one each time it closes
     * so the next back press can show it.
     */
    private InterstitialAd interstitialAd;
    private boolean hasWidget;
    /**
     * Open-app interstitial used both as the splash ad and, if still unused, as the exit ad. It is
     * null when ads are off, when there was no network or after a failed load, which lets the
     * splash timer stop waiting.
     */
    private InterstitialAd splashAd;
    private CountDownTimer splashTimer;
    private MaterialDialog overlayDialog;
    /**
     * The detail fragments are told through onBannerLoaded when the bottom banner arrives; they
     * stay null unless other code assigns them.
     */
    public HourlyDetailFragment hourlyFragment;
    public DailyDetailFragment dailyFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;
    /**
     * Loading overlay kept visible under the splash until the splash ad closes or start-up
     * continues without it.
     */
    FrameLayout loadingContainer;
    /**
     * Created lazily in scrollTitle and reused so that each new title can cancel the pending
     * marquee switch.
     */
    Handler titleHandler;
    private PageChangeListener pageChangeListener;
    private CirclePageIndicator pageIndicator;
    private Toolbar toolbar;
    private LinearLayout titleToolbarLayout;
    private LinearLayout locationLayout;
    private LinearLayout lockLayout;
    private RelativeLayout optionLayout;
    private TextView titleView;
    private TextView lockTextView;
    private ImageView homeIcon;
    /**
     * The one list behind the pager. Every update clears and refills this same object and then
     * calls ensureAdViewAtEnd, so the advertisement entry stays last; setupPager hands this object
     * to the adapter and to the page change listener.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();
    private boolean lockScreenOn = false;
    /**
     * KEY_FIRT_SETTINGS preference: while true, the GPS settings dialog is offered once at launch
     * and the flag is then saved as false.
     */
    private boolean firstSettings = false;
    /**
     * Set when the user taps the location icon; when a new location arrives it makes the pager
     * jump to page 1. Cancelling, a denied permission or a completed IP lookup clear it.
     */
    private boolean locationRequested = false;
    /**
     * Set by the locale receiver; onRestoreInstanceState then restarts the activity so that the
     * new language strings are used.
     */
    public volatile boolean localeChanged = false;
    /**
     * Cleared in onDestroy so IP lookup answers that arrive afterwards are ignored instead of
     * touching views of a destroyed activity.
     */
    public volatile boolean isActive = true;
    /**
     * Drives the exit polling loop; exitRunnable sets it to null once it finishes the activity.
     */
    private Handler handler = new Handler();
    /**
     * Connectivity measured once in onCreate; initLocationAndSettings uses it to run the location
     * start-up that onCreate skipped.
     */
    private boolean networkAtLaunch = false;
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Base time for the 60 second page refresh in onResume; it is set on the first resume and
     * reset only when a refresh runs.
     */
    private long lastResumeTime = 0;
    private int splashAdCount = 0;
    /**
     * Counts back presses that found a loaded full-screen ad; showInterstitialAd shows the ad when
     * the count is 0 or a multiple of 3.
     */
    private int interstitialShowCount = 0;
    /**
     * Posted by scrollTitle 3 seconds after a title is set, so a new title first shows with an end
     * ellipsis and then starts scrolling.
     */
    Runnable marqueeRunnable = new Runnable() {
        public void run() {
            // Now scroll the text by applying the scrolling movement
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 makes the marquee scroll without end.
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };
    // Finishes the activity once the feedback flow reports that it is done.
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is consumed and the runnable and handler dropped before finishing, so no
            // further check is posted.
            if (FeedbackSender.isFeedbackPending()) {
                FeedbackSender.setFeedbackPending(false);
                MainActivity.this.handler.removeCallbacks(MainActivity.this.exitRunnable);
                MainActivity.this.exitRunnable = null;
                MainActivity.this.handler = null;
                finish();
            } else {
                // Checks again in 100 ms; the loop keeps running until the feedback flag becomes
                // set.
                MainActivity.this.handler.postDelayed(this, 100L);
            }
        }
    };
    /**
     * Receives the location service's broadcast that a location was stored. It closes the progress
     * dialog, reloads the stored addresses into the shared list and creates the pager or notifies
     * the existing adapter. A size of at least 2 means at least one place plus the advertisement
     * entry; in that case a user-requested location moves the pager to page 1, the first place,
     * whose fragment is then refreshed.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgress();
            ApplicationModules.getInstance();
            List<Address> addressList = ApplicationModules.getAddressList(context);
            addresses.clear();
            addresses.addAll(addressList);
            ensureAdViewAtEnd(addresses);
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            if (viewPager != null && addresses.size() >= 2 && locationRequested) {
                viewPager.setCurrentItem(1);
            }
            if (viewPager.getCurrentItem() == 1) {
                pagerAdapter.updateFragmentAt(1);
            }
        }
    };
    /**
     * Only records the change; the restart happens in onRestoreInstanceState.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };
    boolean networkLostPending = false;
    /**
     * Reacts to connectivity changes while the app is in the foreground: on a connection it
     * dismisses the network dialog and either looks the location up by IP (no stored current
     * address while current location is on) or reloads the pager; on loss it closes the progress
     * dialog and shows a toast.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered at registration is skipped, so only real changes
            // after onCreate act.
            if (isInitialStickyBroadcast()) {
                return;
            }
            boolean wifiEnabled = false;
            try {
                wifiEnabled = WeatherUtils.isNetworkConnected(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                final boolean networkEnabled = wifiEnabled;
                // While the app is paused, the change is only remembered; onResume then runs
                // refreshLocationOnResume, which repeats the connected branch below.
                if (!BaseApplication.isEnabled()) {
                    networkLostPending = true;
                    return;
                }

                if (networkEnabled) {
                    networkLostPending = false;
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    boolean currentLocationEnabled = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    if (ApplicationModules.getCurrentAddress(asContext()) == null && currentLocationEnabled) {
                        requestLocationByIp(true);
                    } else {
                        // A fresh copy is passed because updateAddresses appends the advertisement
                        // entry to the list it is given.
                        ArrayList<Address> addresses = new ArrayList<>(ApplicationModules.getAddressList(asContext()));
                        updateAddresses(addresses);
                    }
                } else {
                    dismissProgress();
                    Toast.makeText(asContext(), asContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Sent when the lock-screen state changes elsewhere; it redraws the lock icon from the
     * KEY_LOCK_SCREEN preference and lets the drawer refresh its own controls.
     */
    private BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lockState = preferences.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (lockState) {
                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawer != null) {
                navigationDrawer.onResume();
            }
        }
    };
    /**
     * ACTION_TIME_TICK arrives once a minute and is passed on to the listener held in AdHolder.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdHolder.timeTickListener.onTimeTick();
        }

    };
    /**
     * Set when the splash ad is reused as the exit ad; onAdOpened then opens the exit dialog
     * behind the ad.
     */
    private volatile boolean exitAdPending = false;
    /**
     * Set only when the ad is shown as the splash, so onAdClosed continues start-up for the splash
     * but not for the exit use of the same ad.
     */
    private volatile boolean splashAdShown = false;
    private boolean gpsSettingsPending = false;
    /**
     * When true, showSplashAdOrContinue skips the splash ad even if it has loaded.
     */
    public volatile boolean splashSkipped = false;
    /**
     * Once the full-screen ad has been shown, showExitAdOrDialog goes straight to the exit dialog
     * instead of showing another interstitial.
     */
    private volatile boolean interstitialShown = false;
    /**
     * Set from the OPEN_APP_SETTINGS launch extra; openSettingsFromIntent opens the drawer 200 ms
     * later while it is true.
     */
    public boolean openSettingsRequested = false;

    public void setLockListener(LockIconListener listener) {
        lockStateListener = listener;
    }

    /**
     * Returns the activity stored by onCreate, or a newly constructed one when none is stored yet.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means the fragment manager restores no old
        // fragments, so the pager and drawer are always built fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Each launch starts with the lock-screen preference saved as off, and
        // updateLockScreenService later in onCreate reads the same key.
        preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, asContext());
        splashView = findViewById(R.id.rl_splash);
        splashView.setVisibility(View.VISIBLE);
        loadingContainer = findViewById(R.id.progress_loading);
        // Splash ads, other ads and the location start-up below all depend on it.
        networkAtLaunch = WeatherUtils.isNetworkConnected(this);
        if (FeatureFlags.adsEnabled && !FeatureFlags.isProVersion) {
            // Posting with no delay runs the ad load after onCreate returns, and it is queued
            // before the splash timer's first tick, so that tick normally already sees splashAd.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (networkAtLaunch) {
                        loadSplashAd();
                    }
                }
            }, 0);
        }
        startSplashTimer();
        try {
            // On API 21 and later the status bar becomes transparent with content drawn beneath
            // it, so the main view is padded by the status bar height to keep the toolbar below
            // it.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                LinearLayout view = findViewById(R.id.main_view);
                view.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilsLib.preventCrashError(this);
        locationIpRequester = new LocationFetcher(this);
        firstSettings = preferences.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // Each receiver registered here is unregistered in onDestroy; adding one means adding its
        // unregister call there too.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(addressReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockScreenReceiver, new IntentFilter("com.zentara.todays.weather.local.weather.radar.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Without a network at launch this block is skipped, and initLocationAndSettings runs the
        // same checks once the splash ends and a connection exists.
        if (networkAtLaunch) {
            if (RuntimePermissions.checkAccessLocationPermission(asContext())) {
                if (!isGpsEnabled()) {
                    // GPS off with the first-settings flag still set: the flag is saved as false
                    // so the settings dialog appears only once, and the dialog's buttons then
                    // start detection. On later launches the service starts even with GPS off.
                    if (firstSettings) {
                        firstSettings = false;
                        preferences.saveBooleanSPR("KEY_FIRT_SETTINGS", false, asContext());
                        showGpsSettingsDialog();
                    } else {
                        startLocationService();
                    }
                } else {
                    startLocationService();
                }
            } else {
                // The answer arrives in onRequestPermissionsResult, which continues the flow.
                RuntimePermissions.requestLocationPermission(asContext());
            }
        }
        updateLockScreenService();
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // initViews must come after connectivityManager is set and before the ad loads, because
        // loadGiftAd touches giftIcon found there.
        initViews();
        clearOldWeatherData();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (networkAtLaunch) {
                    loadAds();
                }
            }
        }, 0);
        isInForeground = true;
    }

    /**
     * Counts start-ups toward the upgrade prompt. The count goes 1, 2, then at 3 the dialog shows
     * and the count jumps to 5; it then rises 6 to 10, showing at 10, 15, 20 and so on, so the
     * prompt appears on the 3rd, 8th and 13th calls. The 500 ms delay lets the home screen settle
     * first.
     */
    private void scheduleProDialog() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                boolean closeDialog = SharedPreference.getBoolean(asContext(), "GET_PRO_APP_VERSION_DISABLE", false);
                if (!closeDialog) {
                    int countResume = SharedPreference.getInt(asContext(), "GET_PRO_APP_VERSION", 0);
                    countResume++;
                    SharedPreference.setInt(asContext(), "GET_PRO_APP_VERSION", countResume);
                    if (countResume > 0 && (countResume == 3 || countResume % 5 == 0)) {
                        if (countResume == 3) {
                            SharedPreference.setInt(asContext(), "GET_PRO_APP_VERSION", 5);
                        }
                        showProVersionDialog();
                    }
                }
            }
        }, 500);
    }

    /**
     * OK and No thanks both save GET_PRO_APP_VERSION_DISABLE, which stops scheduleProDialog for
     * good; Later saves nothing, so counting continues.
     */
    public void showProVersionDialog() {
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .content(R.string.lbl_get_pro_version_title)
                    .negativeText(getString(R.string.lbl_later))
                    .positiveText(getString(R.string.lbl_ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            SharedPreference.setBoolean(asContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                            IntentHelper.openProApp(asContext());
                        }

                    })
                    .neutralText(getString(R.string.lbl_no_thanks))
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            SharedPreference.setBoolean(asContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        }
                    });
            MaterialDialog materialDialog = builder.build();
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warns when GPS is on but location mode is not high accuracy, yet starts the location service
     * either way; the stored result comes back through addressReceiver. The return value is always
     * true.
     */
    public boolean startLocationService() {
        if (!isHighAccuracyMode() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        LocationService.startWork(this, new Intent(this, LocationService.class));
        return true;
    }

    /**
     * Posted so that pruning stored hourly data runs after onCreate instead of during layout.
     */
    private void clearOldWeatherData() {
        new Handler().postDelayed(()->{
            ApplicationModules.getInstance().clearOldDataOfHourlyWeather(asContext());
        }, 0);
    }

    /**
     * Returns true only when location mode is high accuracy (KitKat and later).
     * A missing setting counts as off. Before KitKat, any allowed provider counts.
     */
    public boolean isHighAccuracyMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(asContext().getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return mode != Settings.Secure.LOCATION_MODE_OFF ? (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) : false;
        } else {
            String mode = Settings.Secure.getString(asContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(mode);
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside. Cancel drops the pending user request
     * and closes the progress dialog; Settings opens location settings under request code 116, and
     * onActivityResult then retries detection.
     */
    private void showLowAccuracyDialog() {
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(asContext())
                    .content(R.string.lbl_alert_gps_low_accuracy_mode)
                    .cancelable(false)
                    .negativeText(R.string.button_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            locationRequested = false;
                            dismissProgress();
                        }

                    }).positiveText(R.string.settings)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 116);
                        }

                    });

            MaterialDialog materialDialog = builder.build();
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes after a pause: a connectivity change received while paused triggers
     * refreshLocationOnResume, and the current page is reloaded if more than 60 s passed since the
     * last refresh. For example, returning after 90 s refreshes and resets the clock, while
     * returning after 30 s does nothing and leaves the clock as it was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }
        // onPause disables the application flag, so this branch runs on resumes that follow a
        // pause.
        if (!BaseApplication.isEnabled()) {
            if (networkLostPending) {
                refreshLocationOnResume();
            }
            if (System.currentTimeMillis() - lastResumeTime > 60000 && pagerAdapter != null) {
                lastResumeTime = System.currentTimeMillis();
                pagerAdapter.refreshFragmentAt(viewPager.getCurrentItem());
            }
        }

        // Enabled last, so the connectivity receiver acts on changes again only after the checks
        // above.
        BaseApplication.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.disable();
    }

    /**
     * Clears the shared loading flag so that a loading state does not persist after the screen
     * leaves.
     */
    @Override
    protected void onStop() {
        WeatherUtils.setLoadingShown(this, false);
        isInForeground = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the receivers are removed so late IP lookup callbacks see the activity as
        // gone.
        isActive = false;
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start; any exception from alarm or service setup is only logged so the
            // screen still opens.
            scheduleOngoingNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the ongoing-notification preference is on, sets a repeating wake-up alarm every half
     * hour that starts NotificationService, first due now, and also starts the service
     * immediately.
     */
    public void scheduleOngoingNotification() {
        boolean ongoing = preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (ongoing) {
            Intent intentToRepeat = new Intent(this, NotificationService.class);
            int REQUEST_CODE = 0;
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(calendar.getTimeInMillis());
            // Request code 0 with FLAG_CANCEL_CURRENT replaces the PendingIntent made on an
            // earlier start, so each onStart sets up the alarm again rather than adding another.
            PendingIntent pendingIntent = PendingIntent.getService(this, REQUEST_CODE,
                    intentToRepeat, PendingIntent.FLAG_CANCEL_CURRENT);

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }

    }

    /**
     * A locale change seen while the activity was away restarts it on top of a cleared task, so
     * the new language's resources are loaded.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (localeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Loads every ad slot once at start-up, only with ads enabled and a network; the results are
     * stored in AdHolder for this and other screens.
     */
    private void loadAds() {
        if (FeatureFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(asContext())) {
                loadTopAd();
                loadGiftAd();
                loadMainBanner();
                loadBottomAd();
                loadFullScreenAd();
                loadBannerAd();
            }
        }
    }

    /**
     * The page banner is hidden on failure and shown on load; the null checks cover the listener
     * firing before the create call has returned its value.
     */
    private void loadBannerAd() {
        if (FeatureFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(asContext())) {
                AdHolder.pageBanner = AdManager.createPageBanner(asContext(), new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (AdHolder.pageBanner != null)
                            AdHolder.pageBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (AdHolder.pageBanner != null)
                            AdHolder.pageBanner.setVisibility(View.VISIBLE);
                    }

                });
            }
        }
    }

    /**
     * Shown or hidden according to the load result; stored in AdHolder for the pages that display
     * it.
     */
    private void loadTopAd() {
        AdHolder.topBanner = AdManager.createBannerAd(asContext(), new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdHolder.topBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdHolder.topBanner.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * load bottom simple banner ad.
     */
    private void loadBottomAd() {
        // On load it also tells the detail fragments, so a fragment opened before the banner
        // arrived can add it.
        AdHolder.bottomBanner = AdManager.createBannerAd(asContext(), new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdHolder.bottomBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdHolder.bottomBanner.setVisibility(View.VISIBLE);
                if (dailyFragment != null) {
                    dailyFragment.onBannerLoaded();
                }
                if (hourlyFragment != null) {
                    hourlyFragment.onBannerLoaded();
                }
            }
        });
    }

    /**
     * The gift icon stays hidden until an ad has loaded. After the ad is closed a new one is
     * requested at once, and the icon returns when that load succeeds.
     */
    private void loadGiftAd() {
        giftIcon.setVisibility(View.GONE);
        AdHolder.giftInterstitial = AdManager.createGiftInterstitial(asContext());
        AdHolder.giftInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                giftIcon.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                giftIcon.setVisibility(View.GONE);
                AdHolder.giftInterstitial.loadAd(AdManager.adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                giftIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the full screen interstitial ad without showing it.
     */
    private void loadFullScreenAd() {
        // Load failures are ignored; a closed ad immediately starts loading its replacement so
        // showInterstitialAd can find a loaded ad next time.
        if (FeatureFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(asContext())) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClosed() {
                        try {
                            interstitialAd.loadAd(AdManager.adRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                interstitialAd.loadAd(AdManager.adRequest);
            }
        }
    }

    /**
     * Checks only the GPS provider, not network location; the result decides between starting the
     * location service and offering the GPS settings dialog.
     */
    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + enable);
        return enable;

    }

    /**
     * Cannot be dismissed by tapping outside. Settings opens location settings under request code
     * 116; Cancel falls back to IP lookup when the user asked for the location, otherwise starts
     * the location service anyway.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                if (locationRequested) {
                    requestLocationByIp(true);
                } else {
                    LocationService.startWork(MainActivity.this, new Intent(MainActivity.this, LocationService.class));
                }
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 1004 is handled as the location permission answer and 1010 as the phone-state answer;
        // other codes are ignored.
        switch (requestCode) {
            case 1004:
                // An empty result array, as when the request is interrupted, counts as denied.
                boolean locationAccessAllowed = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (locationAccessAllowed) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        preferences.saveBooleanSPR("KEY_FIRT_SETTINGS", false, asContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    // Denied location access falls back to an IP based lookup and drops the
                    // pending user request.
                    locationRequested = false;
                    requestLocationByIp(true);
                }
                break;
            case 1010:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    UtilsLib.showToast(MainActivity.this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
        }
    }

    /**
     * Opens the Wi-Fi settings when there is no connection.
     *
     * @return true if the settings were opened, otherwise false.
     */
    public boolean showWifiSettingsIfOffline() {
        // Relies on connectivityManager, which onCreate assigns; a null active network counts as
        // offline and opens the settings under request code 115.
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return false;
        }
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                115);
        return true;

    }

    /**
     * Starts or stops the lock-screen service to match the KEY_LOCK_SCREEN preference.
     */
    private void updateLockScreenService() {
        boolean enabled = preferences.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (enabled) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    /**
     * The service starts first; the phone-state permission is then requested if it is missing.
     */
    private void startLockScreenService() {
        startService(new Intent(this, ServiceLockScreen.class));
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(asContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(asContext());
        }
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Closes any earlier dialog first so only one is referenced at a time; it cannot be cancelled
     * by the user and stays until a result path calls dismissProgress.
     */
    private void showProgress(String message) {
        try {
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared list from storage, then decides whether to locate: with network and current
     * location on, only a stored current address without coordinates triggers an IP lookup.
     */
    private void loadAddressesAndLocate() {
        List<Address> addressList = ApplicationModules.getAddressList(asContext());
        addresses.clear();
        addresses.addAll(addressList);
        ensureAdViewAtEnd(addresses);
        // No address at all (the first run): the current location is detected and its page shown.
        if (addressList.isEmpty()) preferences.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
        currentLocationEnabled = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (networkAtLaunch && currentLocationEnabled) {
            final Address currentAddress = ApplicationModules.getCurrentAddress(asContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocationByIp(true);
            }
        } else if (!networkAtLaunch) {
            showNetworkSettingsDialog();
        }
    }

    /**
     * Does nothing offline or while a lookup is already running, so no progress dialog is left
     * without a lookup behind it. onRequestSucceeded and onRequestFailed act on the
     * CURRENT_LOCATION_IP replies.
     */
    private void requestLocationByIp(boolean showProgress) {
        if (locationIpRequester.isRunning()) {
            return;
        }
        boolean connected = WeatherUtils.isNetworkConnected(this);
        if (connected) {
            DebugLog.loge("requestLocationIP");
            if (showProgress) showProgress(getString(R.string.alert_detecting_data));
            locationIpRequester.detectLocation(asContext());
        }

    }

    private void showNetworkSettingsDialog() {
        // Each call builds a new dialog and replaces the networkDialog reference, so the dismiss
        // paths reach the most recent one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {

            @SuppressWarnings("deprecation")
            public void onClick(DialogInterface dialogInterface, int which) {
                showWifiSettingsIfOffline();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        // Kept in networkDialog so that the connectivity receiver, the Wi-Fi settings result and the
        // resume refresh can dismiss it when the network returns.
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a new adapter over the shared list each time and attaches it with the page indicator.
     * Four offscreen pages on each side stay alive. The dot radius is 5 dp in pixels, for example
     * 5 * 3.0 = 15 px on a density 3 screen. With at least one place plus the advertisement entry
     * it opens page 1; exceptions are swallowed.
     */
    @SuppressWarnings("deprecation")
    private void setupPager() {
        try {
            pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(4);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
            pageChangeListener = new PageChangeListener(viewPager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            if (addresses.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Matches the formatted address without regard to case and shows page i + 1 for list index i,
     * so the first address is page 1. With no match, or a null argument, the pager stays where it
     * is.
     */
    private void selectAddress(String formattedAddress) {
        try {
            if (viewPager == null) {
                return;
            }
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getFormatted_address().equalsIgnoreCase(formattedAddress)) {
                    viewPager.setCurrentItem(i + 1);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the advertisement entry to the caller's list, then copies it into the shared list
     * and rebuilds the pager. A null argument changes nothing because ensureAdViewAtEnd works on a
     * local list in that case.
     */
    public void updateAddresses(ArrayList<Address> addressList) {
        ensureAdViewAtEnd(addressList);
        if (addressList != null) {
            addresses.clear();
            addresses.addAll(addressList);
            setupPager();
            if (hasWidget) {
                selectAddress(widgetAddress);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        // Read now for the location icon below; loadAddressesAndLocate may later turn the
        // preference on for a first run.
        boolean currentLocationEnable = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // The address to select when opened from a widget.
        widgetAddress = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        // When true, each pager rebuild re-selects widgetAddress; tapping the location icon clears
        // it.
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        // Posted so that all the views found below, such as locationIcon, exist before loading
        // addresses, locating and building the pager.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadAddressesAndLocate();
                setupPager();
                if (hasWidget) {
                    selectAddress(widgetAddress);
                }
            }
        }, 0);

        locationLayout = findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionLayout = findViewById(R.id.rl_option_home);
        titleToolbarLayout = findViewById(R.id.llTitleToolbar);
        homeIcon = findViewById(R.id.ivHome);
        locationIcon = findViewById(R.id.ivLocation);
        giftIcon = findViewById(R.id.iv_gift_home);
        lockIcon = findViewById(R.id.iv_lock_home);
        lockLayout = findViewById(R.id.ll_lock_home);
        lockTextView = findViewById(R.id.tv_lock_home);
        lockTextView.setSelected(true);
        lockTextView.setHorizontalFadingEdgeEnabled(false);
        toolbar = findViewById(R.id.toolbar);
        autoBackgroundIcon = findViewById(R.id.auto_change_bg);
        updateAutoChangeBg();
        autoBackgroundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference defaults to true, so the first tap turns automatic backgrounds
                // off.
                boolean enabled = preferences.getBooleanSPR("key_auto_change_bg", MainActivity.this, true);
                if (enabled) {
                    disableAutoChangeBg();
                } else {
                    preferences.saveBooleanSPR("key_auto_change_bg", true, MainActivity.this);
                    updateAutoChangeBg();
                }
            }
        });
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = toolbar.findViewById(R.id.tvTitle);
        // Placeholder title until a page calls showTitle.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        giftIcon.setVisibility(View.GONE);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setLockIconListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        assert drawerView != null;
        // The drawer is 80% of the screen width: a 1080 px wide screen gives 1080 * 8 / 10 = 864
        // px.
        drawerView.getLayoutParams().width = screenWidth * 8 / 10;
        if (currentLocationEnable) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
        navigationDrawer.setupDrawer(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Pager clicks are blocked while the drawer is open and restored when it closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View view) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        // Ignored while the drawer is open. Online, it opens the location list under request code
        // 110 and locks the drawer closed; the lock is lifted when the back stack returns to the
        // pager. Offline, the network dialog is shown.
        titleToolbarLayout.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                boolean drawerOpen = NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START);
                if (drawerOpen) return;
                boolean connected = WeatherUtils.isNetworkConnected(MainActivity.this);
                if (connected) {
                    Intent myLocationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(myLocationIntent, 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout.
                            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
            }
        });
        assert locationLayout != null;
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing hasWidget stops later rebuilds from jumping back to the widget's
                // address, and locationRequested makes the pager show page 1 when the location
                // arrives.
                hasWidget = false;
                locationRequested = true;
                boolean connected = WeatherUtils.isNetworkConnected(MainActivity.this);
                if (connected) {
                    // Without permission the request goes out and onRequestPermissionsResult
                    // continues; with GPS off the settings dialog decides between settings and
                    // fallback.
                    boolean locationAllowed = RuntimePermissions.checkAccessLocationPermission(asContext());
                    if (locationAllowed) {
                        if (isGpsEnabled()) {
                            showProgress(getString(R.string.alert_detecting_data));
                            startLocationService();
                        } else {
                            showGpsSettingsDialog();
                        }
                    } else {
                        RuntimePermissions.requestLocationPermission(asContext());
                    }
                } else {
                    showNetworkSettingsDialog();
                }
            }
        });
        giftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean connect = WeatherUtils.isNetworkConnected(asContext());
                if (connect) {
                    showGiftAd();
                } else {
                    showWifiSettingsIfOffline();
                }
            }
        });
        lockLayout.setVisibility(View.GONE);
        // Turning the lock screen on needs the overlay permission; without it the overlay settings
        // open and the preference stays off. Turning it off goes through a confirmation dialog.
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockScreenOn = preferences.getBooleanSPR("KEY_LOCK_SCREEN", asContext());
                // Cleared on each tap before the lock state is read.
                AdHolder.lockPending = false;
                if (!lockScreenOn) {
                    if (WeatherUtils.canDrawOverlays(MainActivity.this)) {
                        preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, asContext());
                        lockIcon.setImageResource(R.drawable.ic_lock_home);
                        lockStateListener.updateLockIcon(true, "LOCK_HOME");
                        Toast.makeText(asContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockScreenService();
                    } else {
                        WeatherUtils.openOverlaySettings(MainActivity.this);
                    }
                } else {
                    showTurnOffLockDialog();
                }
            }
        });
    }

    public LinearLayout getLocationAddView() {
        return locationLayout;
    }

    public TextView getLockTextView() {
        return lockTextView;
    }

    /**
     * The up arrow behaves like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        handleBackPress();
        return super.onSupportNavigateUp();
    }

    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        // Turn off saves the preference as off, updates both lock icons and stops the service;
        // Keep does nothing.
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, asContext());
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.updateLockIcon(false, "LOCK_HOME");
                stopLockScreenService();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * true makes the location and title layouts clickable, false blocks them.
     */
    public void setLayoutsEnabled(boolean enabled) {
        locationLayout.setClickable(enabled);
        titleToolbarLayout.setClickable(enabled);
    }

    public void setNavigationIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    /**
     * The title is stored so back and drawer navigation can show it again.
     */
    public void showTitle(String title) {
        titleView.setText(title);
        scrollTitle();
        currentTitle = title;
    }

    /**
     * Restarts the 3 second wait on every call, so only the latest title switches to marquee.
     */
    public void scrollTitle() {
        // The marquee effect in TextView works only if it is single line.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * With automatic backgrounds on, it sets the background and hides the location icon, pager and
     * option row; handleBackPress and toggleDrawer show the pager and options again. Otherwise a
     * solid blue background is used.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applyBackground(int resId) {
        backgroundResId = resId;
        if (preferences.getBooleanSPR("key_auto_change_bg", this, true)) {
            homeIcon.setBackgroundResource(resId);
            locationIcon.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
        } else {
            WeatherUtils.setColorBackground(MainActivity.this, R.color.blue_background_2, homeIcon);
        }
    }

    /**
     * A search screen gets its own background; otherwise the stored resource, or bg1 when none was
     * stored yet.
     */
    public void setHomeBackground(boolean isSearching) {
        if (!isSearching) {
            if (backgroundResId != 0) {
                homeIcon.setBackgroundResource(backgroundResId);
            } else {
                homeIcon.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeIcon.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Sets the image, not the background, of homeIcon, and stores the resource only when automatic
     * backgrounds are on.
     */
    public void setHomeImage(int resId) {
        boolean enabled = preferences.getBooleanSPR("key_auto_change_bg", this, true);
        if (enabled) {
            backgroundResId = resId;
            homeIcon.setImageResource(resId);
        } else {
            WeatherUtils.setColorBackground(MainActivity.this, R.color.blue_background_2, homeIcon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean currentLocationEnable = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        // Return from the Wi-Fi settings opened by showWifiSettingsIfOffline.
        if (requestCode == 115) {
            final Address currentAddress = ApplicationModules.getCurrentAddress(MainActivity.this);
            boolean connected = WeatherUtils.isNetworkConnected(MainActivity.this);
            if (connected) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                boolean locationAllowed = RuntimePermissions.checkAccessLocationPermission(asContext());
                // Offered again here only while the first-settings flag is still true, which
                // onCreate clears once it shows the dialog.
                if (locationAllowed && currentLocationEnable && !isGpsEnabled()) {
                    if (firstSettings) {
                        showGpsSettingsDialog();
                    }
                }
                // A current location without coordinates is located by the location service when
                // location is on and permitted, otherwise by IP; otherwise the current page is
                // just refreshed.
                if ((currentAddress == null || currentAddress.getGeometry() == null) && currentLocationEnable) {
                    boolean gpsEnabled = WeatherUtils.isLocationEnabled(asContext());
                    locationAllowed = RuntimePermissions.checkAccessLocationPermission(asContext());
                    if (gpsEnabled && locationAllowed) {
                        startLocationService();
                    } else {
                        requestLocationByIp(true);
                    }
                } else {
                    if (pagerAdapter != null)
                        pagerAdapter.updateFragmentAt(viewPager.getCurrentItem());
                }
            } else {
                showNetworkSettingsDialog();
            }
        }
        // Return from the location list: a changed list reloads addresses, rebuilds the pager and
        // updates widgets, and a chosen address becomes the shown page.
        if (resultCode == RESULT_OK && requestCode == 110) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupPager();
                WeatherUtils.updateWidgets(MainActivity.this);
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        // Return from the location settings opened by the GPS or low-accuracy dialog: retries
        // detection with GPS on, otherwise falls back to IP lookup.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationByIp(true);
            }
        }
        // Return from the overlay settings for the lock screen: the lock is turned on only if the
        // permission is now granted.
        if (requestCode == 1102) {
            if (!WeatherUtils.canDrawOverlays(MainActivity.this)) {
                lockStateListener.updateLockIcon(false, "LOCK_HOME");
            } else {
                preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, asContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.updateLockIcon(true, "LOCK_HOME");
                Toast.makeText(asContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
            }
        }
        // Return from the radar screen, which hands back the ADDRESS_NAME extra sent by
        // openRadarForSelected.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddresses();
                    setupPager();
                    WeatherUtils.updateWidgets(MainActivity.this);
                }
                selectAddress(data.getExtras().getString("ADDRESS_NAME"));
            }
        }
        if (requestCode == 1002) {
            if (WeatherUtils.canDrawOverlays(this)) {
                WeatherUtils.onOverlayGranted(this);
            }
        }
        // Called last so fragments still receive the result after the activity has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also starts an IP lookup when the first entry is the current address and has no coordinates,
     * and syncs the location icon with the preference.
     */
    private void reloadAddresses() {
        List<Address> addressList = ApplicationModules.getAddressList(asContext());
        addresses.clear();
        addresses.addAll(addressList);
        ensureAdViewAtEnd(addresses);
        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress) {
            if (addresses.get(0).getGeometry() == null) {
                requestLocationByIp(true);
            }
        }
        boolean currentLocationEnable = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", asContext());
        if (currentLocationEnable) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Nulling the field lets the next showProgress build a fresh dialog and makes repeated calls
     * harmless.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used when the IP lookup failed and no current address with coordinates is stored; a
     * null list from storage keeps the current entries but still rebuilds the pager.
     */
    private void loadSavedAddresses() {
        try {
            dismissProgress();
            ArrayList<Address> addressList = Preference.getAddressList(this);
            if (addressList != null) {
                addresses.clear();
                addresses.addAll(addressList);
            }
            ensureAdViewAtEnd(addresses);
            setupPager();

        } catch (Exception e) {
        }
    }

    /**
     * Any network error only closes the progress dialog.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        dismissProgress();
    }

    @Override
    public void onRequestFailed(RequestType requestType, int resultCode, String response) {
        super.onRequestFailed(requestType, resultCode, response);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isActive) {
            dismissProgress();
            // Reads the address saved under the same key as onRequestSucceeded; if that one has
            // coordinates, the failure is silent and the pages stay as they are.
            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), asContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                loadSavedAddresses();
                UtilsLib.showToast(MainActivity.this, response);
            }
        }
    }

    @Override
    public void onRequestSucceeded(RequestType requestType, String response, String url) {
        super.onRequestSucceeded(requestType, response, url);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isActive) {
                // A reply without country_code is not treated as a location and changes nothing.
                if (response.contains("country_code")) {
                    locationIcon.setVisibility(View.VISIBLE);
                    LocationNetwork locationNetwork = parseLocationNetwork(response);
                    Address currentAddress = ApplicationModules.getCurrentAddress(asContext());
                    if (currentAddress == null) {
                        currentAddress = new Address();
                    }
                    try {
                        // The label is city and country joined by a comma, for example city Paris
                        // and country France give Paris,France.
                        currentAddress.setFormatted_address(locationNetwork.getCity() + ","
                                + locationNetwork.getCountry());
                        currentAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", asContext());
                    } catch (Exception e) {
                        // If building the address throws, for example when parsing returned null,
                        // the earlier geometry is kept and a generic label is set only when there
                        // was none.
                        if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                            currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                        }
                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", asContext());
                    }
                    // Marks the current-location weather as needing a reload.
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(asContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    List<Address> addressList = ApplicationModules.getAddressList(asContext());
                    // A pager that showed only the Ad entry (the first run) moves to the place too.
                    boolean firstPlace = addresses.size() < 2;
                    addresses.clear();
                    addresses.addAll(addressList);
                    ensureAdViewAtEnd(addresses);
                    dismissProgress();
                    if (pagerAdapter == null) {
                        setupPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // The jump happens once per request: locationRequested is cleared here.
                    if (viewPager != null && addresses.size() >= 2 && (locationRequested || firstPlace)) {
                        locationRequested = false;
                        viewPager.setCurrentItem(1);
                    }
                    if (viewPager.getCurrentItem() == 1) pagerAdapter.updateFragmentAt(1);
                    if (hasWidget)
                        selectAddress(widgetAddress);
                    // Loads the country's well-known cities for later use.
                    FamousCityLoader.loadFamousCities(this, locationNetwork.getCountry());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses the reply into a JSON object and then into LocationNetwork; malformed text returns
     * null.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            Type geoType = new TypeToken<LocationNetwork>() {
            }.getType();
            return gson.fromJson(jsonObject, geoType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces whatever is in the fragment container; with addToBackStack the back key and toolbar
     * icon pop it and show the pager again.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        } catch (Exception e) {
        }

    }

    /**
     * Shows the ad on the 1st, 4th, 7th and so on back press that finds it loaded: the counter 0
     * shows, 1 and 2 skip, 3 shows. Presses without a loaded ad do not advance the counter.
     */
    private void showInterstitialAd() {
        if (FeatureFlags.adsEnabled && interstitialAd != null && interstitialAd.isLoaded()) {
            if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0) {
                interstitialAd.show();
                interstitialShown = true;
            }
            interstitialShowCount++;
        }
    }

    /**
     * The base class's single-finish hook is routed to the same back handling.
     */
    @Override
    public synchronized void finishOnce() {
        handleBackPress();
    }

    /**
     * Works in three steps: an open fragment is popped and the pager restored, an open drawer is
     * closed, and only otherwise does the exit flow start. Exit first offers the feedback prompt
     * and, if shown, waits for it; else the exit dialog appears unless never show again was
     * ticked, in which case the app finishes.
     */
    public void handleBackPress() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                showInterstitialAd();
                WeatherUtils.setLoadingShown(this, false);
                // popBackStack runs later, so the count still includes the entry being popped; 1
                // or less means the pager is back at the root and the toolbar, drawer and title
                // are restored.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackground(false);
                    showTitle(currentTitle);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationUi();
                    optionLayout.setVisibility(View.VISIBLE);
                    setLayoutsClickable(false);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerContainer);
            } else {
                boolean feedbackShown = FeedbackSender.promptFeedback(this, 1, AdHolder.exitAd,
                        getString(R.string.app_name) + " " + "bggraph" + getString(R.string.version_code));
                if (feedbackShown) {
                    startExitCountdown();
                } else {
                    // The same preference file and key written by the exit dialog's checkbox.
                    SharedPreferences exitPreferences = getSharedPreferences("com.zentara.todays.weather.local.weather.radar.EXIT_APP_PREF", 0);
                    boolean exitDialogHidden = exitPreferences.getBoolean("EXIT_APP_SEL", false);
                    if (!exitDialogHidden) {
                        showExitAdOrDialog();
                    } else {
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the 100 ms polling that finishes the activity once the feedback flow sets its flag.
     */
    private void startExitCountdown() {
        handler.postDelayed(exitRunnable, 100);
    }

    /**
     * Re-enables the title bar and shows the location icon only while current location is on.
     */
    private void updateLocationUi() {
        titleToolbarLayout.setEnabled(true);
        boolean currentLocationEnable = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (currentLocationEnable) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Banner shown inside the exit dialog; hidden on failure and shown on load.
     */
    private void loadMainBanner() {
        if (FeatureFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(asContext())) {
                AdHolder.exitBanner = AdManager.createExitAppBanner(asContext(), new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (AdHolder.exitBanner != null)
                            AdHolder.exitBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (AdHolder.exitBanner != null)
                            AdHolder.exitBanner.setVisibility(View.VISIBLE);
                    }

                });
            }
        }
    }

    /**
     * The checkbox writes its value as soon as it changes, so never show again holds even if the
     * user then taps No. Yes closes the dialog and finishes 150 ms later.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View view = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        LinearLayout exitAdContainer = view.findViewById(R.id.ll_ads_container_exit);
        AdManager.showBanner(exitAdContainer, AdHolder.exitBanner);
        CheckBox neverShow = view.findViewById(R.id.cb_never_show_again);
        neverShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = getSharedPreferences("com.zentara.todays.weather.local.weather.radar.EXIT_APP_PREF",
                        Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finishDelayed();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * A loaded ad is shown; otherwise a new load starts and the gift icon reappears once it loads.
     */
    public void showGiftAd() {
        if (FeatureFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(asContext())) {
                if (AdHolder.giftInterstitial != null && AdHolder.giftInterstitial.isLoaded()) {
                    AdHolder.giftInterstitial.show();
                } else {
                    loadGiftAd();
                }
            }
        }
    }

    /**
     * The short delay lets the dialog close before the activity finishes.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);

    }

    /**
     * Toolbar icon handling: pops a shown fragment, showing the back icon while entries remain and
     * the menu icon with the pager restored at the root, or else closes or opens the drawer.
     * Unlike handleBackPress it shows no ad.
     */
    public void toggleDrawer() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                homeIcon.setBackgroundResource(backgroundResId);
                WeatherUtils.setLoadingShown(this, false);
                // The pop is not done yet, so a count above 1 means at least one fragment stays
                // after it.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackground(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationUi();
                    showTitle(currentTitle);
                    setLayoutsClickable(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerContainer);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Item 0 opens the location list under request code 110 when online; item 1 shows page 1,
        // the first address.
        switch (position) {
            case 0:
                boolean connected = WeatherUtils.isNetworkConnected(this);
                if (connected) {
                    Intent myLocationIntent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(myLocationIntent, 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout.
                            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Same as drawer item 0 but without the network check.
     */
    public void openMyLocation() {
        Intent myLocationIntent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(myLocationIntent, 110);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        NavigationDrawerFragment.drawerLayout.
                setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * true blocks clicks on the location and title layouts and false enables them; back and drawer
     * handling pass false on returning to the pager.
     */
    public void setLayoutsClickable(boolean enabled) {
        if (enabled) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    // Moves the advertisement page to the end of the list, adding one if missing.
    private void ensureAdViewAtEnd(ArrayList<Address> addressList) {
        try {
            if (addressList == null) {
                // A null argument is replaced by a local list, so the caller's variable stays null
                // and nothing is appended for it.
                addressList = new ArrayList<>();
            }
            Address adViewAddress = null;
            // Only the first advertisement entry is moved: [A, Ad, B] becomes [A, B, Ad], and [A,
            // B] becomes [A, B, new Ad].
            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    adViewAddress = addressList.remove(i);
                    break;
                }
            }
            if (adViewAddress != null) {
                addressList.add(adViewAddress);
            } else {
                addressList.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Only the icon changes; the source tag is ignored here.
     */
    @Override
    public void updateLockIcon(boolean lockOn, String from) {
        if (lockOn) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Opens the radar for the shown page under request code 118. The adapter maps the page to a
     * list index; an empty list is reloaded first. The last entry or an advertisement entry falls
     * back to the first address, for example [Home, Ad] at index 1 opens Home. An address without
     * coordinates is sent as latitude 0 and longitude 0.
     */
    public void openRadarForSelected() {
        if (pagerAdapter != null) {
            try {
                int index = pagerAdapter.getAddressIndex(viewPager.getCurrentItem());
                if (addresses != null && addresses.size() == 0) {
                    List<Address> addressList = ApplicationModules.getAddressList(asContext());
                    addresses.clear();
                    addresses.addAll(addressList);
                    ensureAdViewAtEnd(addresses);
                }
                Address address = addresses.get(index);
                String formattedAddress = "";
                try {
                    formattedAddress = addresses.get(index).getFormatted_address();
                    if (index == addresses.size() - 1 || (address.isAdView() && addresses.size() >= 2)) {
                        address = addresses.get(0);
                        formattedAddress = addresses.get(0).getFormatted_address();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    Location location = new Location(0, 0);
                    Geometry geometry = new Geometry(location);
                    address.setGeometry(geometry);
                }
                Intent intent = new Intent(asContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_NAME", formattedAddress);
                intent.putExtra("ADDRESS_LAT", address.getGeometry().getLocation().getLat());
                intent.putExtra("ADDRESS_LNG", address.getGeometry().getLocation().getLng());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Repeats the connectivity receiver's connected branch; the pending flag is cleared only when
     * connected, so a later resume tries again while offline.
     */
    private void refreshLocationOnResume() {
        boolean connected = false;
        try {
            connected = WeatherUtils.isNetworkConnected(this);
        } catch (Exception e) {
        }
        if (connected) {
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            boolean currentLocationEnabled = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
            if (ApplicationModules.getCurrentAddress(asContext()) == null && currentLocationEnabled) {
                requestLocationByIp(true);
            } else {
                ArrayList<Address> addresses = new ArrayList<>(ApplicationModules.getAddressList(asContext()));
                updateAddresses(addresses);
            }
            networkLostPending = false;
        } else {
            dismissProgress();
        }
    }

    /**
     * The icon shows the opposite state: ic_auto_change_bg while automatic backgrounds are on,
     * ic_auto_change_bg_on while off, when a solid blue background is set. With it on, a shown
     * HomeFragment redraws its background. The drawer's toggle is synced either way.
     */
    public void updateAutoChangeBg() {
        if (autoBackgroundIcon != null) {
            boolean enabled = preferences.getBooleanSPR("key_auto_change_bg", this, true);
            if (enabled) {
                autoBackgroundIcon.setImageResource(R.drawable.ic_auto_change_bg);
                if (pagerAdapter != null && pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof HomeFragment) {
                    try {
                        ((HomeFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).updateBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                autoBackgroundIcon.setImageResource(R.drawable.ic_auto_change_bg_on);
                WeatherUtils.setColorBackground(MainActivity.this, R.color.blue_background_2, homeIcon);
            }
        }
        if (navigationDrawer != null) {
            navigationDrawer.refreshBackgroundToggle();
        }
    }

    private void disableAutoChangeBg() {
        preferences.saveBooleanSPR("key_auto_change_bg", false, this);
        updateAutoChangeBg();
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    /**
     * One ad serves two uses: on close after the splash it hides the loader and continues
     * start-up, and on open as the exit ad it shows the exit dialog behind it. A failed load sets
     * splashAd to null, which ends the timer's wait at the next tick.
     */
    private void loadSplashAd() {
        if (FeatureFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(asContext())) {
                splashAd = AdManager.createOpenAppInterstitial(asContext(), new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        splashAd = null;
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (exitAdPending) {
                            exitAdPending = false;
                            showExitDialog();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (splashAdShown) {
                            splashAdShown = false;
                            loadingContainer.setVisibility(View.GONE);
                            initLocationAndSettings();
                        }
                    }

                });
            }
        }
    }

    /**
     * Either shows the splash ad, with start-up continuing in onAdClosed, or continues at once;
     * the splash view is hidden in both cases.
     */
    private void showSplashAdOrContinue() {
        if (!splashSkipped && splashAd != null && splashAd.isLoaded()) {
            splashAdShown = true;
            splashAd.show();
        } else {
            initLocationAndSettings();
            loadingContainer.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.GONE);
    }

    /**
     * Ticks every 100 ms for up to 7000 ms, or 2000 ms in the pro version. Without a splash ad, as
     * with no network at launch, the first tick continues at once. With an ad that loads at 3.4 s,
     * the splash view hides at 2 s and the ad shows at the 3.4 s tick; an ad still loading at 7 s
     * is skipped by onFinish.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        final long total = splashDelayMs + (FeatureFlags.isProVersion ? 0 : 5000);
        splashTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps waiting while a splash ad exists but is not ready to be shown.
                if (splashAd != null && (!splashAd.isLoaded() || !BaseApplication.isEnabled())) {
                    // Elapsed time is total minus time left, for example 7000 − 4900 = 2100 ms,
                    // past the 2000 ms minimum, so the splash view hides while the loader keeps
                    // waiting.
                    if ((total - millisUntilFinished) >= splashDelayMs) {
                        splashView.setVisibility(View.GONE);
                    }
                } else {
                    // Cancelled before continuing so onFinish does not run start-up a second time.
                    splashTimer.cancel();
                    showSplashAdOrContinue();
                }
            }

            @Override
            public void onFinish() {
                showSplashAdOrContinue();
            }
        }.start();
    }

    /**
     * The splash ad doubles as the exit ad only if it is still loaded and no full-screen ad was
     * shown this session; its open callback then shows the exit dialog.
     */
    public void showExitAdOrDialog() {
        if (splashAd != null && splashAd.isLoaded() && !interstitialShown) {
            exitAdPending = true;
            splashAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Finishes start-up after the splash: location start-up if the network came up after launch,
     * the lock-screen service state, the settings deep link and, outside the pro version, the
     * upgrade prompt count.
     */
    private void initLocationAndSettings() {
        // onCreate has already run the location start-up when the network was there at launch.
        if (!networkAtLaunch && WeatherUtils.isNetworkConnected(this)) {
            boolean permitted = RuntimePermissions.checkAccessLocationPermission(asContext());
            if (permitted) {
                if (!isGpsEnabled() && gpsSettingsPending) {
                    gpsSettingsPending = false;
                    preferences.saveBooleanSPR("KEY_FIRT_SETTINGS", false, asContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(asContext());
            }
        }
        updateLockScreenService();
        openSettingsFromIntent();
        if (!FeatureFlags.isProVersion) {
            scheduleProDialog();
        }
    }

    /**
     * With the OPEN_APP_SETTINGS extra, the drawer opens 200 ms later, once start-up views are in
     * place; toggleDrawer opens it when no fragment is shown and it is closed.
     */
    public void openSettingsFromIntent() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }

        new Handler().postDelayed(()-> {
            if (openSettingsRequested) {
                toggleDrawer();
            }
        }, 200);
    }

    /**
     * Asks for the overlay permission that weather news needs, at most one dialog at a time. After
     * two cancels the prompt is suppressed: with closeIfCancel true, news is turned off instead,
     * for example cancel, cancel, then the third call disables news; with false the dialog still
     * appears.
     */
    public void showNewsPermissionDialog(boolean closeIfCancel) {
        if (WeatherNewsSettings.isNewsEnabled(asContext()) && !WeatherUtils.canDrawOverlays(this)) {
            if (overlayDialog != null && overlayDialog.isShowing()) {
                return;
            }
            boolean promptSuppressed = isOverlayPromptSuppressed();
            if (promptSuppressed && closeIfCancel) {
                WeatherNewsSettings.setNewsEnabled(asContext(), false);
                return;
            }
            overlayDialog = new MaterialDialog.Builder(asContext())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .onNegative((dialog, action) -> incrementOverlayCancelCount())
                    .positiveText(R.string.lbl_grant)
                    .onPositive((dialog, action) -> {
                        RuntimePermissions.requestOverlayPermission(this);
                    })
                    .build();
            overlayDialog.show();
        }
    }

    /**
     * Two or more cancels suppress the prompt.
     */
    private boolean isOverlayPromptSuppressed() {
        int cancelCount = SharedPreference.getInt(this, "com.zentara.todays.weather.local.weather.radarCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        return cancelCount >= 2;
    }

    /**
     * Each cancel adds one to the stored count that isOverlayPromptSuppressed compares with 2.
     */
    private void incrementOverlayCancelCount() {
        int cancelCount = SharedPreference.getInt(this, "com.zentara.todays.weather.local.weather.radarCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        SharedPreference.setInt(this, "com.zentara.todays.weather.local.weather.radarCOUNT_CANCEL_OVERLAY_PERMISSION", cancelCount + 1);
    }
}
