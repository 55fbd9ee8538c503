/*
 * Shows a weather lock screen from a Service by adding its views straight to the WindowManager
 * instead of using an activity. onCreate inflates the layout and checks the overlay permission,
 * which also attaches the windows. It then shows weather cached in preferences and starts a
 * LOCK_WEATHER request, whose reply comes back to onRequestSucceeded to be parsed, saved and shown
 * again. A ViewPager of LockScreenAdapter pages holds the data, and the current page decides which
 * edge the SwipeLayout can be dragged from. Button clicks, a full swipe-open and the done button
 * all end in stopSelf plus a direct onDestroy, which removes both windows and unregisters the
 * adapter's time receiver.
 */
package com.zentara.todays.weather.local.weather.radar.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.adapters.LockScreenAdapter;
import com.zentara.todays.weather.local.weather.radar.util.IntentHelper;
import com.zentara.todays.weather.local.weather.radar.util.NotificationChecker;
import com.zentara.todays.weather.local.weather.radar.util.IconUtils;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.BaseApplication;
import com.zentara.todays.weather.local.weather.radar.network.WeatherCallback;
import com.zentara.todays.weather.local.weather.radar.network.WeatherFetcher;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.weather.CirclePageIndicatorLockScreen;
import com.zentara.todays.weather.local.weather.radar.weather.ClickHandler;
import com.zentara.todays.weather.local.weather.radar.weather.LockActionListener;
import com.zentara.todays.weather.local.weather.radar.weather.kenburnsview.KenBurnsView;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.util.List;

/**
 * Implements the adapter, click, lock-action and weather callbacks itself, so LockScreenAdapter
 * and WeatherFetcher both call back into this one instance.
 */
public class LockScreen extends Service implements Response.ErrorListener, LockScreenAdapter.Listener, WeatherCallback,
        ClickHandler, LockActionListener {
    private Context context;
    private KenBurnsView backgroundImage;
    private CirclePageIndicatorLockScreen pageIndicatorLock;
    private SwipeRefreshLayout swipeRefreshLayoutLock;
    private ViewPager viewPagerLock;
    private LockScreenAdapter adapter;
    /**
     * Starts as the copy stored in preferences and is replaced by each successfully parsed
     * LOCK_WEATHER response.
     */
    private WeatherEntity dataEntity;
    /**
     * refreshWeather overwrites this with the first saved address when one exists; otherwise the
     * initial value stays, and its geometry check decides whether a request is sent.
     */
    private Address address = new Address();
    private PreferenceHelper preferences = new PreferenceHelper();
    private NotificationChecker iconHelper;
    private SwipeLayout swipeLayout;

    /**
     * Empty view placed in a zero-size system overlay window; onDestroy removes it together with
     * mView.
     */
    private View overlayView;
    /**
     * Root of the inflated lock layout; initViews finds every child view through it, so it must be
     * inflated first.
     */
    private View mView;
    private WindowManager windowManager;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    /**
     * On API 23+ without draw-over-apps permission, opens the settings screen for this package and
     * returns false, so onCreate stops the service. In every other case it attaches both windows
     * as a side effect and returns true. NEW_TASK is set because the activity is started from a
     * Service.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return false;
            } else {
                addOverlayViews();
                return true;
            }
        } else {
            addOverlayViews();
            return true;
        }
    }


    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*
        method:- adds the overlay view and the lock screen view to the window
    */
    public void addOverlayViews() {



        // First window: zero-size, non-focusable, translucent, holding the empty overlayView.
        WindowManager.LayoutParams overlayParams= new WindowManager.LayoutParams(
                0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                , PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlayView, overlayParams);

        // Second window: the full-screen lock layout. NOT_TOUCH_MODAL and WATCH_OUTSIDE_TOUCH let
        // touches outside it reach windows behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                , PixelFormat.TRANSLUCENT);
        // Uses the windowManager field, which onCreate assigns before it calls
        // checkOverlayPermission; without that order this line would get a null manager.
        windowManager.addView(mView, params);

    }


    /**
     * Order matters: overlayView, windowManager and mView must all exist before
     * checkOverlayPermission, because that call may add them to the window at once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        iconHelper = new NotificationChecker(context);
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);

        if (checkOverlayPermission()) {
            initViews();
            // The stored copy, possibly null, is shown at once while the network refresh runs;
            // showWeather builds an empty adapter for null.
            dataEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {
            }.getType(), context);

            showWeather(dataEntity);

            refreshWeather();
            int currentapiVersion = Build.VERSION.SDK_INT;
            // API 11–13 only dims the system bars; API 14 and up gets the full-screen and
            // hide-navigation flags so the lock view covers the navigation bar.
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            // The windows were never added on this path; onDestroy's removeView calls sit in a
            // try/catch, so they do not crash here.
            this.stopSelf();
        }

    }

    /**
     * Must run after mView is inflated and before showWeather, which uses viewPagerLock,
     * backgroundImage, pageIndicatorLock and swipeLayout.
     */
    private void initViews() {
        swipeLayout= (SwipeLayout) mView.findViewById(R.id.view_main_lock_screen);
        swipeRefreshLayoutLock = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPagerLock = (ViewPager) mView.findViewById(R.id.viewpager_lock_screen);
        backgroundImage = (KenBurnsView) mView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicatorLock = (CirclePageIndicatorLockScreen) mView.findViewById(R.id.indicator_lock);

        // The indicator radius is 5 dp converted to pixels; for example, density 3.0 gives 15 px.
        final float density = getResources().getDisplayMetrics().density;
        pageIndicatorLock.setRadius(5 * density);

        // Disabled so the user cannot pull to refresh; refreshWeather and the request callbacks
        // still show and hide the spinner with setRefreshing.
        swipeRefreshLayoutLock.setEnabled(false);
        swipeRefreshLayoutLock.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });
        // Consumes every touch on the indicator, so tapping the dots neither changes the page nor
        // reaches the views beneath.
        pageIndicatorLock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Starts in left mode to match page 0, the pager's first page.
        setSwipeLeftMode();
    }
/*
    method:- Swipe left to close views
 */


    private void setSwipeLeftMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));

        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);

        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);

    }

    /**
     * Mirror of setSwipeLeftMode for the right edge, used while page 1 is shown.
     */
    private void setSwipeRightMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));

        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);

        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Page 0 allows a left-edge drag and page 1 a right-edge drag; any other index keeps the
     * previous mode. For example, paging from 0 to 1 switches to right mode.
     */
    private void onPageChanged() {
        if (viewPagerLock.getCurrentItem() == 0) {
            setSwipeLeftMode();
        } else if (viewPagerLock.getCurrentItem() == 1) {
            setSwipeRightMode();
        }
    }
    /*
        method:- to refresh weather data
     */

    private void refreshWeather() {
        swipeRefreshLayoutLock.setRefreshing(true);
        final List<Address> addressList = ApplicationModules.getAddressList(context);

        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            final double lat = address.getGeometry().getLocation().getLat();
            final double lng = address.getGeometry().getLocation().getLng();
            if (!WeatherUtils.isNetworkConnected(this)) {
                Toast.makeText(this, this.getString(R.string.network_not_found), Toast.LENGTH_LONG).show();

            } else {
                // The reply arrives in onRequestSucceeded tagged LOCK_WEATHER, which is the only
                // type that method handles.
                new WeatherFetcher(RequestType.LOCK_WEATHER, this).getWeatherData(lat, lng, 0);
            }
        }
    }
/*
    Methos:-On click all areas in lock screen
 */

    @Override
    public void onViewClicked(View view, boolean isLockScreen) {
        switch (view.getId()) {
            case R.id.iv_camera_lock:
                // If the app process is not running, it is started from its launch intent.
                // Otherwise, unless BaseApplication.isEnabled() is true, the current MainActivity
                // is finished and started again with CLEAR_TASK.
                if (!WeatherUtils.isAppRunning(context, "com.zentara.todays.weather.local.weather.radar")) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.zentara.todays.weather.local.weather.radar");
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    if (!BaseApplication.isEnabled()) {
                        MainActivity.getInstance().finish();
                        Intent intent = (new Intent(this, MainActivity.class));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                }
                // Teardown comes after the launch, so the windows are removed on both branches.
                // onDestroy is called directly so the views leave the screen now rather than when
                // the system gets to stopSelf.
                this.stopSelf();
                this.onDestroy();

                break;

            case R.id.iv_unlock:
                this.stopSelf();
                this.onDestroy();

                break;
            case R.id.iv_share_details_lock:
                this.stopSelf();
                this.onDestroy();
                // Sharing and rating run after teardown; context is the service itself, so the
                // intent helpers still get a valid context.
                IntentHelper.shareApp(context);

                break;
            case R.id.iv_rate_details_lock:
                this.stopSelf();
                this.onDestroy();
                IntentHelper.rateApp(context);

                break;
            case R.id.tvDoneLock:
                // Done is ignored while KEY_LOCK_SCREEN is true, which keeps the lock screen up.
                if (!preferences.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    this.stopSelf();
                    this.onDestroy();
                    sendBroadcast(new Intent("com.zentara.todays.weather.local.weather.radar.unlock"));
                }
                break;
            default:

                break;
        }
    }

    /*
        methos:- to remove views
     */

    @Override
    public void onDestroy() {


        super.onDestroy();

        try {
            if (mView != null && windowManager != null) {
                windowManager.removeView(mView);
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // adapter is still null when onCreate stopped before showWeather; the resulting
            // exception is logged here.
            adapter.unregisterTimeReceiver();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onRequestSucceeded(RequestType type, String response, String tag) {
        if (type.equals(RequestType.LOCK_WEATHER)) {
            swipeRefreshLayoutLock.setRefreshing(false);

            dataEntity = WeatherUtils.parseWeather(response);
            if (dataEntity != null) {
                dataEntity.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    dataEntity.setAddressFormatted(address.getFormatted_address());
                    // Builds the key inside a try because the address may have no geometry or
                    // location; a failure skips only the save, not the display below.
                    try {
                        final String locationKey = address.getGeometry().getLocation().getLat()
                                + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(this, locationKey, dataEntity);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                showWeather(dataEntity);
            }
            swipeRefreshLayoutLock.setRefreshing(false);
        }
    }

    /**
     * Weather builds a new adapter each time, replacing the shown one; with a null entity the
     * adapter is built only on the first call, with null data and address.
     */
    private void showWeather(WeatherEntity weatherEntity) {
        // The adapter is set only here, so none yet means the first call.
        boolean firstCall = adapter == null;
        if (weatherEntity != null) {
            // The background image follows the current-conditions icon of the new data.
            backgroundImage.setImageResource(IconUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));

            String address = weatherEntity.getAddressFormatted();
            if (adapter != null) {
                // Unregisters the old adapter's time receiver before replacing it, so repeated
                // refreshes do not leave earlier receivers registered.
                adapter.unregisterTimeReceiver();
            }
            adapter = new LockScreenAdapter(this, weatherEntity, address, this, this, this, iconHelper, viewPagerLock);
            viewPagerLock.setAdapter(adapter);
            // The indicator is rebound on each new adapter so its dot count follows the new page
            // set.
            pageIndicatorLock.setViewPager(viewPagerLock);
        } else {
            if (adapter == null) {
                adapter = new LockScreenAdapter(this, null, null, this, this, this, iconHelper, viewPagerLock);
                viewPagerLock.setAdapter(adapter);
                pageIndicatorLock.setViewPager(viewPagerLock);
            }
        }
        adapter.notifyDataSetChanged();
        // The listeners below are added on the first call only; later weather calls this again.
        if (!firstCall) {
            return;
        }
        // Keeps the swipe edge in step with the visible page through onPageChanged.
        viewPagerLock.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                LockScreen.this.onPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                // A fully opened drag counts as unlock and tears the service down.
                closeLockScreen();

            }

            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {


            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                // A drag that springs back restores full opacity after onUpdate faded the pager.
                viewPagerLock.setAlpha(1);
            }

            // alpha = (300 - |leftOffset|) / 300, e.g. -150 gives 0.5 and |leftOffset| = 300 gives 0.
            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                // Fade the pager out as the layout is dragged away
                viewPagerLock.setAlpha(((float) (300 - Math.abs(leftOffset))) / 300);
            }
        });

    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // A transport error only stops the spinner; the shown data stays as it was.
        swipeRefreshLayoutLock.setRefreshing(false);
    }

    @Override
    public void onRequestFailed(RequestType type, int code, String tag) {
        // A failed request also leaves the current display and only stops the spinner.
        swipeRefreshLayoutLock.setRefreshing(false);
    }

    @Override
    public void disallowPagerIntercept() {
        // Stops the pager and its parents from taking over the current touch gesture, so a child
        // view on a page can keep handling it.
        viewPagerLock.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void closeLockScreen() {
        // Same teardown as the unlock button: stopSelf, plus a direct onDestroy to remove the
        // windows at once.
        this.stopSelf();
        this.onDestroy();
    }
}
