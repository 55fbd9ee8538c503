/*
 * Builds the app's side-drawer menu. The drawer holds navigation rows and settings toggles for
 * units, notifications, lock screen, news and background. setupViews fills each toggle from
 * preferences, or from a stored Settings object, and attaches listeners. The listeners write
 * preferences back and start or stop services and alarms. onResume, the unlock broadcast and the
 * unit-change callbacks later resync the toggles from storage. The suppressToggleEvents flag lets
 * programmatic changes to the lock-screen toggle pass without side effects. The host activity must
 * be a MainActivity that implements NavigationDrawerCallbacks, and it must call setupDrawer before
 * menu items reach onOptionsItemSelected.
 */
package com.zentara.todays.weather.local.weather.radar.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zentara.todays.weather.local.weather.radar.FeatureFlags;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.activities.NotificationSetting;
import com.zentara.todays.weather.local.weather.radar.activities.SettingActivity;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.lib.FeedbackSender;
import com.zentara.todays.weather.local.weather.radar.models.Settings;
import com.zentara.todays.weather.local.weather.radar.news.WeatherNewsSettings;
import com.zentara.todays.weather.local.weather.radar.service.AlarmService;
import com.zentara.todays.weather.local.weather.radar.service.NotificationService;
import com.zentara.todays.weather.local.weather.radar.service.ServiceLockScreen;
import com.zentara.todays.weather.local.weather.radar.util.IntentHelper;
import com.zentara.todays.weather.local.weather.radar.util.NotificationChecker;
import com.zentara.todays.weather.local.weather.radar.util.PermissionHelper;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;
import com.zentara.todays.weather.local.weather.radar.weather.LockIconListener;
import com.zentara.todays.weather.local.weather.radar.widgets.KWidgetProvider;
import com.zentara.todays.weather.local.weather.radar.widgets.NewWidgetProviderTrans;
import com.zentara.todays.weather.local.weather.radar.widgets.WidgetProvider;
import com.zentara.todays.weather.local.weather.radar.widgets.WidgetProviderTrans;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockIconListener {
    /**
     * Static and assigned only in setupDrawer, so onOptionsItemSelected depends on setupDrawer
     * having run first.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Public static so any code can reach the drawer panel; closeDrawer and selectItem pass it to
     * closeDrawer on drawerLayout.
     */
    public static View drawerContainer;
    public static DrawerLayout drawerLayout;
    private NavigationDrawerCallbacks callbacks;
    private View rootView;
    /**
     * Position sent to the host through the callbacks. onClick uses 1 for the home row and 0 for
     * the location row; it is saved and restored across recreation.
     */
    private int selectedPosition = 1;
    private ToggleButton temperatureToggle;
    private ToggleButton distanceToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton lockScreenToggle;

    private TextView changeBgText;
    private ToggleButton dailyNewsToggle;
    private ToggleButton backgroundByWeatherToggle;
    private boolean drawerLearned;
    private MainActivity mainActivity;
    private NotificationChecker notificationChecker;
    private LockIconListener lockIconListener;
    /**
     * While true, the lock-screen listener ignores exactly one change event and clears the flag,
     * so setting the toggle from code does not start the service or open the confirm dialog.
     */
    private boolean suppressToggleEvents = false;
    private String lockSource;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();


    private TextView weatherNewsText;
    private LinearLayout dailyWeatherNewsLayout;
    private LinearLayout notificationLayout;
    private LinearLayout unitSettingsLayout;

    /**
     * The listener receives lock-icon updates when the user turns the lock screen on or off here;
     * it must be set before either happens or the call throws.
     */
    public void setLockIconListener(LockIconListener lockIconListener) {
        this.lockIconListener = lockIconListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the lock-screen listener checks this flag. The other toggles set below still run
        // their listeners if their state changes.
        suppressToggleEvents = true;
        // The daily flag is read as a string and parsed, matching the "true"/"false" strings the
        // daily toggle listener saves.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION",getActivity())));
        ongoingNotificationToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",getActivity()));
        lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",getActivity()));
        dailyNewsToggle.setChecked(WeatherNewsSettings.isNewsEnabled(getContext()));
        // refreshBackgroundToggle detaches its own listener while restoring, so it does not depend
        // on the flag.
        refreshBackgroundToggle();
        suppressToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationChecker = new NotificationChecker(getContext());
        // Starts false on first install; onDrawerOpened flips it and persists it the first time
        // the drawer opens.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        mainActivity = (MainActivity) getActivity();
        // Paired with the unregister in onDestroy; the receiver resyncs the lock-screen and
        // daily-notification toggles when that action is broadcast.
        mainActivity.registerReceiver(unlockReceiver,new IntentFilter("com.zentara.todays.weather.local.weather.radar.unlock"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Must run before super.onDestroy while mainActivity still refers to the activity that
        // registered the receiver.
        mainActivity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so a recreated fragment reports the same position on its next
        // selectItem.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		setHasOptionsMenu(true);
		// Set up the views
		setupViews();
		// MainActivity calls back into updateLockIcon through this, so lock changes made elsewhere
		// reach lockScreenToggle.
		mainActivity.setLockListener(this);
        return rootView;
    }
    /**
     * Wires every row and toggle. It must run after rootView is inflated, and it reads preferences
     * once to set initial toggle states before any listener is attached, so the initial setChecked
     * calls have no side effects.
     */
    public void setupViews()
    {

        TextView tvVersion = (TextView)rootView.findViewById(R.id.tv_version);
        try {
            PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // If the package lookup fails, the exception is swallowed and the version label keeps
            // its layout text.
            tvVersion.setText(getResources().getString(R.string.app_version)+" "+pinfo.versionName);
        } catch (Exception e) {
        }
        LinearLayout llNavigation = (LinearLayout)rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout)rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout)rootView.findViewById(R.id.llShare);
        LinearLayout llfeedback = (LinearLayout)rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = (LinearLayout)rootView.findViewById(R.id.llReportProblem);
        LinearLayout llRate = (LinearLayout)rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout)rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout)rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = (LinearLayout)rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherRadar = (LinearLayout)rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWebsite = (LinearLayout)rootView.findViewById(R.id.ll_website);


        temperatureToggle = (ToggleButton) rootView
                .findViewById(R.id.tgTemperature);
        distanceToggle = (ToggleButton) rootView
                .findViewById(R.id.tgDistance);
        timeFormatToggle = (ToggleButton) rootView
                .findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView
                .findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView
                .findViewById(R.id.tg_alarm);
        ongoingNotificationToggle= (ToggleButton) rootView
                .findViewById(R.id.tg_notifi_ongoing);
        weatherNewsText = rootView.findViewById(R.id.tv_weather_news);
        dailyWeatherNewsLayout = rootView.findViewById(R.id.ll_daily_weather_news);

        /* hide weather news */
        weatherNewsText.setVisibility(View.GONE);
        // Both news views stay hidden, but dailyNewsToggle is still looked up and wired below.
        dailyWeatherNewsLayout.setVisibility(View.GONE);

        changeBgText = rootView.findViewById(R.id.tv_change_bg);
        changeBgText.setSelected(true);
        dailyNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        backgroundByWeatherToggle = rootView
                .findViewById(R.id.tg_backround_by_weather);
        // This first listener is replaced whenever refreshBackgroundToggle runs, which happens on
        // every onResume.
        backgroundByWeatherToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on saves the flag and asks the activity to reapply backgrounds. A null
                // activity, or any exception, leaves the preference untouched.
                if (isChecked) {
                    try {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity == null) {
                            return;
                        }
                        preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, activity);
                        activity.updateAutoChangeBg();
                    } catch (Exception ignore) {
                    }
                } else {
                    disableAutoChangeBg();
                }
            }
        });

        notificationLayout = rootView.findViewById(R.id.ll_notifi);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNotifi = new Intent(getActivity(),NotificationSetting.class);
                getActivity().startActivity(intentNotifi);
                getActivity().overridePendingTransition(R.anim.enter_anim,R.anim.exit_anim);
            }
        });
        /* Unit settings layout */
        unitSettingsLayout = rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // The extra tells SettingActivity to open in unit-resetting mode.
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        llWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device language code is appended to the site path, giving a localized page.
                String language = Locale.getDefault().getLanguage();
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://app-site.example/"+language));
                startActivity(i);
            }
        });

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        // The remove-ads row keeps its click listener but is hidden when ads are already removed.
        if (FeatureFlags.adsRemoved) {
            llRemoveAds.setVisibility(View.GONE);
        }
        llWeatherRadar.setOnClickListener(this);

		// TypeToken keeps the generic type so the stored JSON can be deserialized into Settings; a
		// missing entry falls back to a default Settings.
		Type type= new TypeToken<Settings>(){}.getType();
		Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", type, getContext());
		if(settings == null) {
			settings = new Settings();
		}
        // Captured once as final, so every unit listener below checks this setup-time value. When
        // it is false, toggling units changes nothing in storage.
        final boolean rememberSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER",getActivity()));
        // System notification permission decides the starting state. Ongoing is forced on or off
        // to match, and daily becomes unclickable when notifications are blocked. The remember
        // branch below may then override both.
        if(notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
		// Remember mode reads each value from its own preference key. Otherwise values come from
		// the Settings object, and the background toggle keeps its layout state.
		if(rememberSettings) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",getActivity())));
            distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE",getActivity())));
            dailyNotificationToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION",getActivity()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING",getActivity())));
            lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",getActivity()));
            backgroundByWeatherToggle
                    .setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));
        }
		else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
			distanceToggle.setChecked(settings.isDistanceKm);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
		}

		// Attached only after the initial states are set, so loading preferences above never
		// triggers a save or a service restart.
		temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

                if(rememberSettings) {
				    if(isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }
                    //Temperature change also affects the ongoing notification
                    if(ongoingNotificationToggle.isChecked()) {
                        // The service is stopped and then restarted so the ongoing notification is
                        // rebuilt with the new unit.
                        stopNotificationService();
                        startNotificationService();
                    }
                    AdHolder.temperatureUnitEvent.notifyChanged();
                }
			}
		});

        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(rememberSettings) {
                    if(isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE","true", getActivity());
                    }else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE","false", getActivity());
                    }
                    // The wind speed is shown in key_wind_speed_unit: mi gives mph, km a metric unit (km/h, or m/s kept).
                    int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getActivity(), 0);
                    // Example: a stored 2 stays 2 when km is turned on, a stored 1 becomes 0, and
                    // turning km off always stores 1.
                    PreferenceHelper.saveIntSPR("key_wind_speed_unit", isChecked ? (windUnit == 1 ? 0 : windUnit) : 1, getActivity());
                    AdHolder.distanceUnitEvent.notifyChanged();
                }

			}
		});

        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
                if(rememberSettings) {
				    if(isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H","true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H","false", getActivity());
                    }
                    AdHolder.timeFormatEvent.notifyChanged();
                    // Widgets show times, so their flipper data is refreshed after the new format
                    // is saved.
                    updateWidgets();
                    if(ongoingNotificationToggle.isChecked()) {
                        // Calling setRepeating again with the same PendingIntent replaces the
                        // half-hour alarm and fires the service at once, so the notification uses
                        // the new format without a stop first.
                        startNotificationService();
                    }
                }
			}
		});


        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A single suppressed event is consumed here. This covers updateLockIcon,
                // onResume, the unlock receiver and the keep button in confirmLockScreenOff.
                if(suppressToggleEvents) {
                    suppressToggleEvents = false;
                    return;
                }
                // Turning off is not applied directly; the confirm dialog either stops the service
                // or puts the toggle back.
                if(!isChecked) {
                    confirmLockScreenOff();
                    return;
                }
                // The lock screen needs overlay permission. Without it the settings screen opens
                // and nothing is saved, so the stored value stays off until a later resync.
                if(WeatherUtils.canDrawOverlays(getActivity())) {
                    preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN",true,getActivity());
                    lockIconListener.updateLockIcon(true,"LOCK_SETTINGS");
                    startLockScreen();
                } else {
                    // The toggle stays checked here; onResume later resets it from the stored
                    // value.
                    WeatherUtils.openOverlaySettings(getActivity());
                }
            }
        });


        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With notifications blocked, only a toast is shown; no alarm is scheduled or
                // cancelled and no preference is written.
                if(notificationChecker.areNotificationsEnabled()) {
                    if(isChecked) {
                        scheduleDailyNotifications();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION","true", getActivity());
                    } else {
                        cancelAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION","false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(),R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
           }
        });

        /* On Going Notification*/
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same permission rule as the daily toggle: without notification permission
                // nothing is started, stopped or saved.
                if(notificationChecker.areNotificationsEnabled()) {
                    if(isChecked) {
                        startNotificationService();
                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING",true,getActivity());
                    } else {
                        stopNotificationService();
                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING",false,getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(),R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        // News on: a first enable stores the setting and asks MainActivity for permission. News
        // off: it turns off directly when the activity has flagged a settings request, and
        // otherwise asks the user to confirm.
        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // A true event while news is already enabled does nothing. showTurnOffNewsDialog
                // relies on this when it snaps the toggle back.
                if (!WeatherNewsSettings.isNewsEnabled(getContext())) {
                    WeatherNewsSettings.setNewsEnabled(getContext(), true);
                    ((MainActivity) getContext()).showNewsPermissionDialog(false);
                }
            } else if (WeatherNewsSettings.isNewsEnabled(getContext())) {
                // The flag is cleared after one use, so only the next turn-off skips the confirm
                // dialog.
                if (((MainActivity) getContext()).openSettingsRequested) {
                    WeatherNewsSettings.setNewsEnabled(getContext(), false);
                    dailyNewsToggle.setChecked(false);
                    ((MainActivity) getContext()).openSettingsRequested = false;
                } else {
                    showTurnOffNewsDialog();
               }
           }
        });
    }

    /**
     * Sets the toggle back to checked while the dialog asks. That event meets news still enabled
     * and does nothing. Turn off disables news and unchecks the toggle; by then news is disabled,
     * so the listener does nothing again. Keep leaves news enabled and the toggle checked.
     */
    public void showTurnOffNewsDialog() {
        dailyNewsToggle.setChecked(true);
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    WeatherNewsSettings.setNewsEnabled(getContext(), false);
                    dailyNewsToggle.setChecked(false);

                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, and it resyncs toggles from storage
     * when the app's unlock action arrives.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared right away because setChecked fires a listener only when the state actually
            // changes, and an unchanged state would leave the flag raised.
            suppressToggleEvents = true;
            lockScreenToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN",getActivity())));
            suppressToggleEvents = false;
            // Not guarded, so a changed daily state runs the daily listener, which reschedules or
            // cancels the alarms to match storage.
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION",getActivity())));
        }
    };

    /**
     * The toast and the service start happen only after KEY_LOCK_SCREEN is saved as true by the
     * toggle listener.
     */
    private  void startLockScreen() {
        Toast.makeText(getContext(),R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent i = new Intent(getActivity(),ServiceLockScreen.class);
        getActivity().startService(i);
        // Phone-state permission is requested only when missing, after the service has already
        // started.
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * Not cancelable, so the user must pick one button and the toggle always ends in a decided
     * state.
     */
    private void confirmLockScreenOff() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(R.string.txt_off_lock_screen);
        alertDialogBuilder.setPositiveButton(getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turn off stops the service, stores false and tells the lock listener;
                        // the toggle is already unchecked.
                        getActivity().stopService(new Intent(getActivity(),ServiceLockScreen.class));
                        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN",false,getActivity());
                        lockIconListener.updateLockIcon(false,"LOCK_SETTINGS");
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag makes the listener skip this re-check, so keeping the lock
                        // screen does not restart the service or show the "on" toast.
                        suppressToggleEvents = true;
                        lockScreenToggle.setChecked(true);
                    }
                });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Called when the background toggle is turned off. The read-back uses default true only when
     * nothing is stored, but false was just saved, so the toggle stays unchecked and fires no new
     * event.
     */
    private void disableAutoChangeBg() {
        preferenceHelper.saveBooleanSPR("key_auto_change_bg", false, getActivity());
        backgroundByWeatherToggle
                .setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));
        ((MainActivity) getActivity()).updateAutoChangeBg();
    }

	/* Close Drawer as item is selected */
	private void closeDrawer() {
		if(drawerLayout != null) {
			drawerLayout.closeDrawer(drawerContainer);
		}
	}
	/**
	 * Notifies the flipper views of all four widget provider classes that their data changed, so
	 * each widget reloads its list with the new time format.
	 */
	private void updateWidgets() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
		int widgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(getContext(),WidgetProvider.class));
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getContext(),NewWidgetProviderTrans.class));
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getContext(),KWidgetProvider.class));
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
		widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getContext(),WidgetProviderTrans.class));
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
	}

	/**
	 * Every row except home closes the drawer before acting, and home closes it through selectItem
	 * as well as here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.llHome:
            selectItem(1, true);
            closeDrawer();
            break;
		case R.id.llShare:
			closeDrawer();
			IntentHelper.shareApp(getActivity());
			break;
		case R.id.llfeedback:
			closeDrawer();
			// Feedback and problem reports share the address and append the same marker and
			// version string to their own subject text.
			String feedBackSub = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
			String feedbackMsg = getString(R.string.feedback_hint_str);
				FeedbackSender.sendMail(getContext(), AdHolder.feedbackEmail, feedBackSub, feedbackMsg);


			break;
        case R.id.llReportProblem:
            closeDrawer();
            String reportProblemSub = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
            String reportProblemMsg = getString(R.string.report_hint_str);
                FeedbackSender.sendMail(getContext(), AdHolder.feedbackEmail, reportProblemSub, reportProblemMsg);
            break;
		case R.id.llRate:
			closeDrawer();
			IntentHelper.rateApp(getContext());
			break;
		case R.id.llMoreApp:
			closeDrawer();
			IntentHelper.openDeveloperPage(getContext());
			break;
		case R.id.llLocation:
			closeDrawer();
            // The drawer is locked closed before switching to the location screen at position 0;
            // this row uses drawerLayout without the null check that closeDrawer has.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            selectItem(0, true);
			break;
		case R.id.llRemoveAds:
			closeDrawer();
			showGetProDialog();
			break;
		case R.id.llWeatherRadar:
            closeDrawer();
            if(getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).openRadarForSelected();
            }
			break;
        default:
                break;
		}
	}

    /**
     * Both OK and No thanks set the disable flag, and OK also opens the pro app. Later sets
     * nothing, so the flag stays as it was.
     */
    public void showGetProDialog() {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE",true);
                        IntentHelper.openProApp(getContext());
                    }
                })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE",true);
                    }
                })
                .build()
                .show();
    }

    /** * Sets up the navigation drawer interactions.
     *
     * @param fragmentId
     *            The android:id of this fragment in its activity's layout.
     * @param drawerLayout
     *            The DrawerLayout containing this fragment's UI.
     * @param toolbar
     *            The Toolbar of the activity. */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Stores the drawer panel and layout in static fields so that closeDrawer and selectItem
        // can reach them.
        drawerContainer = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        // The toggle wires the toolbar to the drawer. Its callbacks return early when the fragment
        // is no longer added, since getActivity would be null then.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The learned flag is written only once, on the first open.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        // Posted so that the indicator change and syncState run after the layout pass, once the
        // drawer state is known.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast confirms the host implements the callbacks. A host that does not fails at
            // attach time with a clear message, not later at selectItem.
            this.callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at a menu item; otherwise it falls through to
        // the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position and optionally closes the drawer. The host is told only while attached,
     * since onDetach clears the callbacks.
     */
    public void selectItem(int position, boolean isCloseDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && isCloseDrawer) {
            drawerLayout.closeDrawer(drawerContainer);
        }
        if (this.callbacks != null) {
            this.callbacks.onNavigationDrawerItemSelected(selectedPosition);
        }
    }

    /**
     * Called from MainActivity when the lock state changes elsewhere. If the state is unchanged,
     * no event fires and the flag is reset on the next line anyway.
     */
    @Override
    public void updateLockIcon(boolean lockOn, String from) {
        suppressToggleEvents = true;
        lockScreenToggle.setChecked(lockOn);
        suppressToggleEvents = false;
        lockSource = from;
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // Each unit callback resyncs one toggle from storage. setChecked fires the listener only
        // when the stored value differs from the current state.
        distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE",getActivity())));
    }

    @Override // Temperature change handling
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Reloads the Fahrenheit flag saved by whichever screen changed the unit.
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Reloads the 12-hour flag. When it differs, the time listener runs and refreshes widgets
        // and the ongoing notification.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",getActivity())));
    }

    /**
     * Request code 0 and the same intent make this PendingIntent match the one in
     * stopNotificationService, so a stop cancels exactly this alarm.
     */
    private void startNotificationService() {
        Intent intentService = new Intent(getActivity(),NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(),0,intentService,PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is now and then every half hour.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,Calendar.getInstance().getTimeInMillis(),AlarmManager.INTERVAL_HALF_HOUR,pendingIntent);
        // Starts the service directly as well, so the notification appears without waiting for the
        // alarm.
        getActivity().startService(new Intent(getActivity(),NotificationService.class));
    }

    private void stopNotificationService() {
        Intent intentService = new Intent(getActivity(),NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(),0,intentService,PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling only stops future alarms; the service itself is not stopped here.
        alarmManager.cancel(pendingIntent);
        // Removes the posted notification with id 1122 so nothing stays on screen after the alarm
        // ends.
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * Schedules three daily AlarmService alarms at the chosen times, all with one random second.
     * Existing alarms are cancelled first, so turning the toggle on again replaces
     * the old set instead of adding to it.
     */
    private void scheduleDailyNotifications() {
        // Cancelling first turns a second enable into a replace.
        cancelAlarms();
        Random random = new Random();
        // One random second, from 0 to 59, is shared by all three alarms.
        int second = random.nextInt(60);
        int hour1 = PreferenceHelper.getIntSPR("key_notiff_hour_morning", getActivity(), 5);
        // The times chosen in NotificationSetting (defaults 05:00, 11:00, 17:00), at a random
        // second.
        int minute = PreferenceHelper.getIntSPR("key_notiff_minutes", getActivity(), 0);
        // Request codes become 111, 112 and 113, which match the ones cancelAlarms cancels.
        scheduleAlarm(1,hour1,minute,second);
        int hour2 = PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", getActivity(), 11);
        scheduleAlarm(2,hour2,minute,second);
        int hour3 = PreferenceHelper.getIntSPR("key_notiff_hour_night", getActivity(), 17);
        scheduleAlarm(3,hour3,minute,second);
    }

    /**
     * Each alarm carries its hour as an extra so that AlarmService can tell which of the three
     * fired.
     */
    private void scheduleAlarm(int alarmId, int hourTime, int minuteTime, int secondsTime) {
        Intent intentService = new Intent(getActivity(),AlarmService.class);
        intentService.putExtra("HOUR_OF_DAY",hourTime);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Extras do not count in PendingIntent matching, so cancelAlarms finds this alarm with a
        // bare intent and the same request code.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(),alarmId+110,intentService,PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is the next one, and the alarm then repeats daily.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,WeatherUtils.nextDailyTime(hourTime,minuteTime,secondsTime),AlarmManager.INTERVAL_DAY,pendingIntent);
    }


    /**
     * Cancels the three daily alarms by rebuilding their PendingIntents with request codes 111 to
     * 113. Alarms that were never scheduled cause no error.
     */
    private void cancelAlarms() {
        Intent intentService = new Intent(getActivity(),AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(),1+110,intentService,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(getActivity(),2+110,intentService,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(getActivity(),3+110,intentService,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Implemented by the host activity and checked in onAttach; selectItem reports the chosen
     * position through it.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Returns without effect before the fragment is attached, since the context would be null.
     */
    public void refreshBackgroundToggle() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The listener is removed first so that restoring the stored value saves nothing and does
        // not call the activity.
        backgroundByWeatherToggle.setOnCheckedChangeListener(null);
        backgroundByWeatherToggle
                .setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", context, true));
        // The listener is put back with the same on/off behavior as the one set in setupViews.
        backgroundByWeatherToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, getActivity());
                    ((MainActivity) getActivity()).updateAutoChangeBg();
                } else {
                    disableAutoChangeBg();
                }
            }
        });
    }
}
