/*
 * Shows one saved place's weather as a page of the main pager: current conditions, a 25-hour list
 * with a line chart, a daily list with a bar chart, a sunrise-to-sunset dial and a radar map in a
 * WebView, or ad banners instead when the address is an ad page. Loading runs as a chain keyed by
 * the string "latitude,longitude": updateAddress starts DatabaseWeatherTask, stale or missing
 * stored data leads to fetchWeatherByLocation and CacheLookupTask, and a cache miss asks
 * WeatherFetcher for a network request. A successful response returns through onRequestSucceeded
 * into SaveWeatherTask, which parses and stores it and then hands the entity to displayWeather.
 * displayWeather fills almost every view, and the unit and time-format callbacks rerun it on the
 * kept weatherEntity. Radar loading is tracked by radarLoading and radarLoaded and guarded by a
 * 15-second timeout posted on radarHandler.
 */
package com.zentara.todays.weather.local.weather.radar.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentara.todays.weather.local.weather.radar.FeatureFlags;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.adapters.DailyChartAdapter;
import com.zentara.todays.weather.local.weather.radar.adapters.DailyForecastAdapter;
import com.zentara.todays.weather.local.weather.radar.adapters.HourlyRainAdapter;
import com.zentara.todays.weather.local.weather.radar.custom.ChartMarkerView;
import com.zentara.todays.weather.local.weather.radar.custom.view.CircularSeekBar;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.BarChartItem;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.Currently;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataHour;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.network.WeatherFetcher;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;
import com.zentara.todays.weather.local.weather.radar.util.DateFormatter;
import com.zentara.todays.weather.local.weather.radar.util.IntentHelper;
import com.zentara.todays.weather.local.weather.radar.util.IconUtils;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.util.radar.RadarHelper;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;
import com.zentara.todays.weather.local.weather.radar.weather.ClickHandler;
import com.zentara.todays.weather.local.weather.radar.weather.ForecastListener;
import com.zentara.todays.weather.local.weather.radar.weather.ItemClickListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own listener for swipe refresh, view clicks and list item callbacks, so the adapters
 * built here receive this fragment. mainActivity and the request result callbacks it overrides
 * come from BaseWeatherFragment.
 */
public class HomeFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ItemClickListener, ClickHandler, ForecastListener {
    /**
     * The database read most recently started by updateAddress; a newer call cancels it before
     * starting its own.
     */
    DatabaseWeatherTask databaseTask;
    /**
     * Static, so every page shares them; onCreateView overwrites both with the localized strings
     * minus their {rain} or {snow} placeholder, and displayWeather picks one for the precipitation
     * probability label.
     */
    public static String rainChanceText = "Chance of Rain";
    public static String snowChanceText = "Chance of Snow";
    /**
     * Static and shared by every HomeFragment instance; showRadarMap checks it before building any
     * WebView.
     */
    static String radarLocation;
    TextView precipProbabilityLabel;
    private View rootView;
    private ScrollView weatherScroll;
    private ScrollView adsScroll;
    private TextView dateText, hourText, timeTypeText, temperatureText, temperatureUnitText, maxTemperatureText,
            minTemperatureText, windSpeedText, speedText, windDirectionText, summaryText, humidityText,
            humidityBottomText, precipitationText, uvIndexText, precipProbabilityText, feelsLikeText, sunriseText,
            dewPointText, cloudCoverText, pressureText, sunsetText;
    private ImageView weatherIcon, precipTypeIcon, shareButton, rateButton;
    private RecyclerView hourlyList, dailyList, dailyChartList;
    private RelativeLayout adsLayout;
    private LinearLayout homeWeatherLayout, nativeAdLayout, bottomAdLayout, nativeHomeAdLayout, secondAdLayout,
            clickLocationLayout, nativeAdBottomLayout;
    private TextView sunriseTopText, sunsetTopText, minTempTopText, maxTempTopText, tempUnitText, currentTimeText;
    private CircularSeekBar sunProgress;
    private TextView windSpeedTopText;
    private FrameLayout radarMapFrame;
    private TextView radarTitleText;
    private ImageView radarPlaceholder;
    private TextView radarOverlayText;
    private ImageView radarAddressButton;
    private LineChart hourlyChart;
    private ImageView mapTypeSwitch;
    private HourlyRainAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    private String timezone;
    private SaveWeatherTask saveTask;
    private Handler radarHandler;
    private WebView radarWebView;
    private WeatherEntity weatherEntity;
    private WeatherFetcher networkHelper;
    /**
     * Copied from updateAddress's load argument, which onCreateView sets true only for page 0.
     * When true, displayWeather also saves the entity under KEY_ADD_DATABASE_WEATHER and replaces
     * the timezone offset with the device's own.
     */
    private boolean loadFlag;
    private Address address = new Address();
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    /**
     * Filled from weatherEntity in displayWeather. While hourlyData is still empty, the more-hour
     * and more-day clicks in onClick open no detail screen.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private boolean destroyed = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout websiteLayout, radarWebContainer;
    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout radarMapLayout;
    @SuppressWarnings("FieldCanBeLocal")
    private ProgressBar radarProgressBar;
    /**
     * radarLoading is true from the start of a WebView load until onPageFinished or the timeout;
     * radarLoaded becomes true once a page has finished. Only with both false do displayWeather
     * and setUserVisibleHint start a new load.
     */
    private boolean radarLoaded = false;
    private boolean radarLoading = false;
    /**
     * Offset of the place's clock from UTC in milliseconds, taken from the entity's offset in
     * hours; every date and time label is formatted with it, and it is passed to the hourly
     * adapter and detail screens.
     */
    private int timezoneOffset = 0;
    // Gives up on the radar map when it has not finished loading in time
    private Runnable radarTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while a load is still pending; onPageFinished sets radarLoaded and removes
            // this runnable, so a finished map is not torn down here. After teardown the
            // placeholder shows and both flags are false, which lets a later display start a fresh
            // load.
            if (!HomeFragment.this.radarLoaded && HomeFragment.this.radarLoading) {
                if (HomeFragment.this.radarWebView != null) {
                    HomeFragment.this.radarLoading = false;
                    HomeFragment.this.radarLoaded = false;
                    HomeFragment.this.radarWebView.stopLoading();
                    HomeFragment.this.radarWebView.clearCache(true);
                    HomeFragment.this.radarWebView.destroy();
                    HomeFragment.this.radarWebContainer.removeAllViews();
                    HomeFragment.this.radarWebView = null;
                    HomeFragment.this.radarPlaceholder.setVisibility(View.VISIBLE);
                    HomeFragment.this.radarProgressBar.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Position of this page in the pager, from the IsPageCount argument. displayWeather and
     * setUserVisibleHint start the radar only below index 4; from index 4 up, onCreateView
     * replaces the map with an underlined title link.
     */
    int pageIndex = 0;
    /**
     * Set in bindViews on API level 19, where the radar layout is hidden; both radar start points
     * check it.
     */
    boolean radarDisabled = false;
    @SuppressWarnings("FieldCanBeLocal")
    boolean mapInitialized = false;
    boolean mapRefreshed = false;
    CacheLookupTask cacheLookupTask;
    private boolean visibleResumed = false;
    private boolean pendingVisible = false;
    private boolean wasVisible = false;
    /**
     * Kept so the next displayWeather can remove this listener before adding a fresh one.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * onCreateView reads Address and IsPageCount back from these argument keys.
     */
    public static HomeFragment newInstance(Address address, boolean load, int pageIndex) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", load);
        bundle.putSerializable("Address", address);
        bundle.putInt("IsPageCount", pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Fragments need a public no-argument constructor so the system can recreate them; state goes
     * through the arguments set in newInstance.
     */
    public HomeFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before anything below touches them; bindViews also decides
        // radarDisabled, which later code reads.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();
        List<Address> list = Preference.getAddressList(getContext());

        // With more than three saved addresses the activity's add-location control is hidden: four
        // saved places hide it, three keep it visible. updateAddress repeats this check each time
        // the page changes place.
        if (list != null && list.size() > 3) {
            mainActivity.getLocationAddView().setVisibility(View.GONE);
        } else {
            mainActivity.getLocationAddView().setVisibility(View.VISIBLE);
        }

        // getArguments() is assumed non-null here, so the fragment has to be created through
        // newInstance.
        address = (Address) getArguments().getSerializable("Address");

        pageIndex = getArguments().getInt("IsPageCount");

        // From page index 4 the map frame is dropped and the title becomes an underlined italic
        // link; margins 10 and 20 are raw pixels, not dp. Any failure here is only logged.
        if (pageIndex >= 4) {
            try {

                radarMapFrame.setVisibility(View.GONE);

                radarTitleText.setText(Html.fromHtml("<u><i>Radar</i></u>"));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 20, 10, 20);
                radarMapLayout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Created once per view; CacheLookupTask uses it to request weather and onRequestFailed
        // resets its loading state.
        networkHelper = new WeatherFetcher(this);
        TextView rainChanceLabel = rootView.findViewById(R.id.tvRainChanceExplain);
        TextView snowChanceLabel = rootView.findViewById(R.id.tvSnowChanceExplain);
        // The localized texts carry a {rain} or {snow} placeholder that is blanked out, and the
        // results stay in the static fields for displayWeather.
        rainChanceText = getString(R.string.ChanceRain);
        snowChanceText = getString(R.string.ChanceSnow);
        if (rainChanceText != null && rainChanceLabel != null) {
            rainChanceText = rainChanceText.replace("{rain}", "");
            rainChanceLabel.setText(rainChanceText);
        }
        if (snowChanceText != null & snowChanceLabel != null) {
            snowChanceText = snowChanceText.replace("{snow}", "");
            snowChanceLabel.setText(snowChanceText);
        }
        // The page the pager shows loads itself (and sets the title); the others load when selected.
        if (getUserVisibleHint()) updateAddress(address, pageIndex == 0);
        return rootView;
    }

    /**
     * Switches the page to a place and, for weather pages, starts the load chain. The load flag
     * only changes what displayWeather persists, not whether loading happens.
     */
    public void updateAddress(Address address, boolean load) {
        this.address = address;
        loadFlag = load;
        boolean adsFlag = this.address.isAdView();
        assert this.mainActivity != null;

        List<Address> list = Preference.getAddressList(getContext());

        if (list != null && list.size() > 3) {
            mainActivity.getLocationAddView().setVisibility(View.GONE);
        } else {
            mainActivity.getLocationAddView().setVisibility(View.VISIBLE);
        }

        // A current-location entry without a formatted address gets the localized current-location
        // text, stored on the address itself so the title, logs and detail bundles all use it.
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.showTitle(this.address.getFormatted_address());

        // Ad pages show two banners in place of the weather and start no weather load.
        if (adsFlag) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);

            AdManager.showBanner(secondAdLayout, AdHolder.bannerSecondary);
            AdManager.showBanner(nativeHomeAdLayout, AdHolder.bannerPrimary);

            adsScroll.fullScroll(ScrollView.FOCUS_UP);

        } else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            // The key is the two doubles joined with a comma, e.g. 21.0 and 105.8 give
            // "21.0,105.8"; fetchWeatherByLocation and SaveWeatherTask build the same form, so
            // reads and writes reach one stored record.
            if (this.address != null && this.address.getGeometry() != null) {
                String key = this.address.getGeometry().getLocation().getLat() + ","
                        + this.address.getGeometry().getLocation().getLng();
                // Only one database read should be in flight; a cancelled AsyncTask does not run
                // onPostExecute, so a result for the previous address cannot reach the views.
                if (databaseTask != null) {
                    databaseTask.cancel(true);
                }
                databaseTask = new DatabaseWeatherTask(getContext(), key);
                databaseTask.execute("");
            }
        }
    }

    /**
     * Does nothing without the ads feature flag or a network connection. Ad pages get both banners
     * and scroll back to the top; weather pages only get the bottom banner.
     */
    public void refreshAds() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            if (address.isAdView()) {
                homeWeatherLayout.setVisibility(View.GONE);
                adsLayout.setVisibility(View.VISIBLE);

                AdManager.showBanner(nativeHomeAdLayout, AdHolder.bannerPrimary);
                AdManager.showBanner(secondAdLayout, AdHolder.bannerSecondary);
                adsScroll.fullScroll(ScrollView.FOCUS_UP);
            } else {
                AdManager.showBanner(bottomAdLayout, AdHolder.bannerSecondary);
            }
        }
    }

    /**
     * Runs only when the address has a full geometry with a location. It replaces any pending
     * cache lookup with a new one for the same key form; exceptions from starting it are ignored.
     */
    private void fetchWeatherByLocation() {
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();
            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
            try {
                if (cacheLookupTask != null) {
                    cacheLookupTask.cancel(true);
                }
                String key = latitude + "," + longitude;
                cacheLookupTask = new CacheLookupTask(getContext(), key, longitude, latitude);
                cacheLookupTask.execute("");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchWeatherByLocation();
        mainActivity.setLayoutsEnabled(true);
    }

    /**
     * Looks up every view once and wires the listeners; it must run before updateAddress or
     * displayWeather, which use these fields without null checks.
     */
    public void bindViews() {

        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openMyLocation();
            }
        });


        nativeHomeAdLayout = rootView.findViewById(R.id.ll_native_home_page);
        secondAdLayout = rootView.findViewById(R.id.ll_ads_two);

        nativeAdLayout = rootView.findViewById(R.id.ll_native_adview);
        bottomAdLayout = rootView.findViewById(R.id.ll_AdView_Botton);

        nativeAdBottomLayout = rootView.findViewById(R.id.ll_native_adview_bottom);

        homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);

        homeWeatherLayout.setVisibility(View.VISIBLE);

        websiteLayout = rootView.findViewById(R.id.ll_website);
        radarWebContainer = rootView.findViewById(R.id.web_radar_address);
        radarMapLayout = rootView.findViewById(R.id.ll_bg_map);
        radarMapFrame = rootView.findViewById(R.id.fr_radar_map);

        radarTitleText = rootView.findViewById(R.id.tv_radar);

        // On API level 19 the radar block is hidden and radarDisabled is set, so displayWeather
        // and setUserVisibleHint skip the radar on that version.
        if (Build.VERSION.SDK_INT == 19) {
            radarMapLayout.setVisibility(View.GONE);
            radarDisabled = true;
        }

        radarPlaceholder = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgressBar = rootView.findViewById(R.id.progress_bar_radar);

        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);

        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartList = rootView.findViewById(R.id.rvChartDaily);

        radarOverlayText = rootView.findViewById(R.id.tv_overlay_web_radar);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);

        assert this.mainActivity != null;

        timeTypeText = rootView.findViewById(R.id.tv_type_time);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureText = rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = rootView.findViewById(R.id.tvWindSpeed);
        windDirectionText = rootView.findViewById(R.id.tvWind);
        speedText = rootView.findViewById(R.id.tvSpeed);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        humidityBottomText = rootView.findViewById(R.id.tvHumidity_bot);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        uvIndexText = rootView.findViewById(R.id.tvUvIndex);
        precipProbabilityText = rootView.findViewById(R.id.tvPreciProbability);
        feelsLikeText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        mapTypeSwitch = rootView.findViewById(R.id.switch_map_type);

        TextView lbDewPoint = rootView.findViewById(R.id.lbDewPoint);
        String dewPoint = getContext().getString(R.string.DewPoint) + ":";
        lbDewPoint.setText(dewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);

        dailyList = rootView.findViewById(R.id.rvDay);
        hourlyList = rootView.findViewById(R.id.rvHour);
        TextView llMoreHour, llMoreDay;
        llMoreHour = rootView.findViewById(R.id.llMoreHour);
        llMoreDay = rootView.findViewById(R.id.llMoreDay);
        sunriseTopText = rootView.findViewById(R.id.tv_sunrise_top);
        sunsetTopText = rootView.findViewById(R.id.tv_sunset_top);
        minTempTopText = rootView.findViewById(R.id.min_temp_top);
        maxTempTopText = rootView.findViewById(R.id.max_temp_top);
        tempUnitText = rootView.findViewById(R.id.current_temp_unit_symbol);
        currentTimeText = rootView.findViewById(R.id.current_time_top);
        sunProgress = rootView.findViewById(R.id.sun_progress);
        windSpeedTopText = rootView.findViewById(R.id.wind_speed);

        final FrameLayout parentLayout = rootView.findViewById(R.id.layout_parent);
        // Makes the parent layout square once its width is known
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the height is fixed once, e.g.
                // a measured width of 1080 px sets the height to 1080 px. The cast requires the
                // parent layout to sit inside a LinearLayout.
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = parentLayout.getMeasuredWidth();
                parentLayout.getMeasuredHeight();

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
                params.height = width;
                parentLayout.setLayoutParams(params);
            }
        });

        // All in-page ad slots start hidden; refreshAds and updateAddress later fill banners into
        // the slots they use.
        nativeAdLayout.setVisibility(View.GONE);
        nativeAdBottomLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);

        radarProgressBar.setVisibility(View.GONE);

        // 0x00000000 is ARGB with zero alpha, a fully transparent background behind the radar
        // WebView.
        radarWebContainer.setBackgroundColor(0x00000000);

        // The radar layout, title, overlay text and address button all share onClick, which opens
        // the radar screen.
        radarMapLayout.setOnClickListener(this);
        llMoreHour.setOnClickListener(this);
        llMoreDay.setOnClickListener(this);
        hourlyList.setOnClickListener(this);
        dailyList.setOnClickListener(this);
        dailyList.setOnClickListener(this);
        radarTitleText.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        // Returns false so the ScrollView still handles the touch itself; displayWeather later
        // installs its own touch listener on the same view.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Swipe-to-refresh is enabled only while the scroll view is at its top: scrollY 0 enables
        // it and scrollY 40 disables it, so pulling down mid-page scrolls the content instead of
        // refreshing.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.shareApp(getActivity());
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.rateApp(getContext());
            }
        });
        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default locale's language code, e.g. "en", is appended as the last path
                // segment of the site address before it opens in a browser.
                String languageCode = Locale.getDefault().getLanguage();
                String url = "http://weatherforecast.example/" + languageCode;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Margins go from dp to pixels: 16dp on each side in 12-hour format and 7dp in 24-hour format.
     * It assumes the chart's parent is a LinearLayout.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTimeFormat12h()) {
            layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(layoutParams);
    }

    @Override
    public void onRequestSucceeded(RequestType requestType, String response, String cacheKey) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            if (saveTask != null) {
                saveTask.cancel(true);
                saveTask = null;
            }
            saveTask = new SaveWeatherTask(response);
            saveTask.execute("");
        }
        super.onRequestSucceeded(requestType, response, cacheKey);
    }

    /**
     * Fills the current-weather views from the entity, rebuilds both lists and charts, sets the
     * sun dial and starts the radar when needed. Source values are Fahrenheit, mph, inches and
     * 0-to-1 fractions, converted here according to the unit preferences. It expects at least one
     * daily entry and treats index 0 as today.
     */
    private void displayWeather(WeatherEntity weatherEntity) {
        if (loadFlag) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (weatherEntity == null)
            return;

        DebugLog.loge("updateUI");

        this.weatherEntity = weatherEntity;

        try {
            // The entity's offset is text in hours: "5.5" gives 5.5 × 3600000 = 19800000 ms. A
            // value that does not parse as a number keeps the previous offset.
            timezoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 3600000f);
        } catch (NumberFormatException ignored) {
        }
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        currently = weatherEntity.getCurrently();
        timezone = weatherEntity.getTimezone();

        if (loadFlag) {
            // On the load page the device's own offset, raw plus daylight saving when in effect,
            // overrides the entity's: raw 3600000 in summer with 3600000 savings gives 7200000.
            // The result is saved under KEY_HOME_ADDRESS_OFFSET.
            int realOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                realOffset += TimeZone.getDefault().getDSTSavings();
            }
            if (timezoneOffset != realOffset) {
                timezoneOffset = realOffset;
            }
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timezoneOffset, getContext());
        }

        // Weather times are Unix seconds, so each is multiplied by 1000L; the long literal keeps
        // the product in long arithmetic.
        String currentHome = DateFormatter.formatLocalized(currently.getTime() * 1000L, timezoneOffset, "EEE", getContext()) + " "
                + DateFormatter.formatDate(currently.getTime() * 1000L, timezoneOffset, getContext());

        String lblCurrentHome = DateFormatter.formatTime(currently.getTime() * 1000L, timezoneOffset, "HH:mm");
        dateText.setText(currentHome);
        hourText.setText(lblCurrentHome);
        currentTimeText.setText(lblCurrentHome);
        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));
        summaryText.setSelected(true);
        hourlyData = weatherEntity.getHourly().getData();
        dailyData = weatherEntity.getDaily().getData();
        // Today is the first daily entry; an empty daily list makes get(0) throw here.
        today = dailyData.get(0);

        // Sunrise and sunset come from the first daily entry. In 12-hour format dots are stripped,
        // so "06:12 a.m." becomes "06:12 am", and the top labels are upper-cased to "06:12 AM".
        if (!isTimeFormat12h()) {
            String sunrise = DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm");
            String sunset = DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm");
            sunriseText.setText(sunrise);
            sunsetText.setText(sunset);
            sunriseTopText.setText(sunrise);
            sunsetTopText.setText(sunset);
        } else {
            String sunrise = DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a");
            String sunset = DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a");

            sunrise = sunrise.replaceAll("\\.", "");
            sunset = sunset.replaceAll("\\.", "");

            sunriseText.setText(sunrise);
            sunsetText.setText(sunset);
            sunriseTopText.setText(sunrise.toUpperCase());
            sunsetTopText.setText(sunset.toUpperCase());
        }

        // onTimeTick sets the current-time label with the offset just computed, so it has to run
        // after timezoneOffset is final.
        onTimeTick();

        // Stored temperatures are Fahrenheit, shown as they are or converted, then rounded: 71.6
        // shows as 72.
        if (isFahrenheit()) {
            String unit = "°" + getContext().getString(R.string.F);
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            tempUnitText.setText(unit);
            minTempTopText.setText(Math.round(today.getTemperatureMin()) + "°");
            maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "°");
        } else {
            String unit = "°" + getContext().getString(R.string.C);
            temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            tempUnitText.setText(unit);

            minTempTopText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "°");
            maxTempTopText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "°");
        }
        // Wind unit preference: 0 (the default) shows km/h, 1 shows mph and any other value m/s;
        // the source speed is in mph.
        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (windSpeedUnit == 0) {

            windSpeedText.setText(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            windSpeedTopText.setText(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (windSpeedUnit == 1) {
            windSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
            windSpeedTopText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed())))
                    + " " + getContext().getString(R.string.distance_mpers));
            windSpeedTopText.setText(String.valueOf(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed())))
                    + " " + getContext().getString(R.string.distance_mpers));
        }
        // Cloud cover and humidity are fractions, so 0.65 shows as 65%.
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");
        weatherIcon.setImageResource(WeatherUtils.getWeatherIconResource(currently.getIcon()));
        humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
        humidityBottomText.setText(Math.round(currently.getHumidity() * 100) + "%");

        // Pressure unit preference, default 1 for hPa; 0 is mmHg, 2 atm and 3 mbar, and any other
        // value leaves the previous text. Pressure is read from today's daily entry, not from the
        // current conditions.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);
        if (pressureUnit == 0) {
            pressureText.setText(WeatherUtils.hpaToMmHg(today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            pressureText.setText(WeatherUtils.formatPressure(today.getPressure()) + " " + getContext().getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            pressureText.setText(WeatherUtils.hpaToAtm(today.getPressure()) + " " + getContext().getString(R.string.atm_str));
        } else if (pressureUnit == 3) {
            pressureText.setText(WeatherUtils.hpaToMbar(today.getPressure()) + " " + getContext().getString(R.string.mbar_str));
        }

        if (isFahrenheit()) {
            feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            feelsLikeText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
        }

        int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);

        // Precipitation intensity is in inches. Unit 0 converts to millimetres with up to six
        // decimals and no trailing zeros, so 0.25 stays "0.25"; any other unit shows inches with
        // four decimals, such as 0.0100, formatted in the default locale.
        if (precipitationUnit == 0) {
            DecimalFormat precip = new DecimalFormat("#.######");
            precipitationText.setText(precip.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));
        } else {
            precipitationText.setText(String.format("%.4f", currently.getPrecipIntensity()) + getContext().getString(R.string.inch_str));
        }

        precipProbabilityText.setText(Math.round(currently.getPrecipProbability() * 100) + "%");
        uvIndexText.setText(currently.getUvIndex() + "");

        precipProbabilityLabel = rootView.findViewById(R.id.lbPreciProbability);

        try {
            // The type is compared in lower case, so "Snow" selects the snow text, while a null or
            // any other type gets the rain text. If setting the label throws, the catch tries a
            // generic probability label instead.
            if (currently.getPrecipType() != null && currently.getPrecipType().toLowerCase().equals("snow")) {
                precipProbabilityLabel.setText(snowChanceText);
            } else {
                precipProbabilityLabel.setText(rainChanceText);
            }
        } catch (Exception ex) {
            if (precipProbabilityLabel != null) precipProbabilityLabel.setText(R.string.precip_probability_str);
        }

        // Both lists get new adapters on each display, so unit and time-format changes reach them.
        setupHourlyList();
        setupDailyList();
        windDirectionText.setText(WeatherUtils.getWindDirectionText(currently.getWindBearing(), getContext()));
        WeatherUtils.getWindDirectionText(currently.getWindBearing(), getContext());

        precipTypeIcon.setImageResource(WeatherUtils.getWeatherIconResource(currently.getIcon()));

        // Show current weather background
        mainActivity.setHomeImage(IconUtils.getBackgroundResource(currently.getIcon()));
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The listener of an earlier display is replaced, not stacked.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        };
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        // Position of the current time between sunrise and sunset, in percent
        DataDay day = dailyData.get(0);
        // Daylight position in percent: with sunrise at 1000 s, sunset at 44200 s and now at 22600
        // s, (22600 − 1000) × 100 / 43200 = 50. Before sunrise the value is negative and pins to
        // 0; after sunset it passes 100 and pins to 100. A day whose sunset equals its sunrise
        // makes the division throw.
        int daylightSeconds = (int) (day.getSunsetTime() - day.getSunriseTime());
        int daylightPercent = (int) ((weatherEntity.getCurrently().getTime() - day.getSunriseTime()) * 100 / daylightSeconds);

        sunProgress.setMax(100);

        if (daylightPercent >= 0 && daylightPercent <= 100) {
            sunProgress.setProgress(daylightPercent);
        } else {
            if (daylightPercent > 100) {
                sunProgress.setProgress(100);
            }

            if (daylightPercent < 0) {
                sunProgress.setProgress(0);
            }
        }

        // The radar starts once per load, only when the page is below index 4, not already loaded
        // or loading and not disabled; errors are only logged.
        if (pageIndex < 4 && !this.radarLoaded && !this.radarLoading) {
            try {
                if(!radarDisabled)
                {
                    showRadarMap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (radarWebView != null) {
            radarWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (radarWebView != null) {
            radarWebView.onPause();
        }
        super.onPause();
    }

    /**
     * Needs a network connection and an entity already set by displayWeather; the coordinates come
     * from the entity's latitude and longitude strings. Each load builds a new WebView in the
     * container, marks radarLoading and arms the timeout before loading.
     */
    public void showRadarMap() {
        if (UtilsLib.isNetworkConnect(getContext()) && weatherEntity != null) {
            Log.d("showRadarMap", "showRadarMap");
            double latitude = Double.parseDouble(weatherEntity.getLatitude());
            double longitude = Double.parseDouble(weatherEntity.getLongitude());
            String key = latitude + "," + longitude;
            // While the shared radarLocation is null, this call only records the location and
            // builds no map; a map is built on a later call.
            if (radarLocation == null) {
                radarLocation = latitude + "," + longitude;
            } else {
                radarLoading = true;

                if (radarWebView != null) {
                    radarWebView = null;
                }
                radarWebView = new WebView(getContext());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                radarWebView.setLayoutParams(layoutParams);

                // The container holds one WebView at a time; the old one is detached before the
                // new one is added.
                radarWebContainer.removeAllViews();
                radarWebContainer.addView(radarWebView);

                WeatherUtils.prepareRadarSettings(getContext());
                // The lower-cased radar type picks the overlay id and extra URL parameters through
                // RadarHelper, and the coordinates go into the query.
                String radarType = PreferenceHelper.getRadarType(getContext()).toLowerCase();
                String radarUrl;
                radarUrl = "http://radar.weatherapp.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude + "&overlay="
                        + RadarHelper.toOverlayId(radarType) + RadarHelper.getUrlParams(getContext(), radarType);

                radarPlaceholder.setVisibility(View.VISIBLE);

                // The timeout is armed before loadUrl, so a load that never finishes is torn down
                // after 15 seconds.
                startRadarTimeout();
                radarWebView.getSettings().setJavaScriptEnabled(true);
                radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                radarWebView.loadUrl(radarUrl);
                radarWebView.getSettings().setBuiltInZoomControls(true);
                radarWebView.getSettings().setSupportZoom(true);
                radarWebView.getSettings().setAllowContentAccess(true);

                radarWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        DebugLog.loge(progress + "%");
                    }
                });

                // Page events drive the radar state: a start shows the progress bar, and a finish
                // cancels the timeout, marks the map loaded and hides the placeholder and progress
                // bar.
                radarWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        HomeFragment.this.radarProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Hide ProgressBar
                        if (HomeFragment.this.radarHandler == null) {
                            HomeFragment.this.radarHandler = new Handler();
                        }
                        HomeFragment.this.radarHandler.removeCallbacks(HomeFragment.this.radarTimeoutRunnable);

                        HomeFragment.this.radarLoaded =true;
                        HomeFragment.this.radarLoading = false;
                        HomeFragment.this.radarPlaceholder.setVisibility(View.GONE);
                        if (HomeFragment.this.radarProgressBar != null) {
                            HomeFragment.this.radarProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {
            Log.d("showRadarMapCheck", UtilsLib.isNetworkConnect(getContext()) + " " + weatherEntity);
        }
    }

    /**
     * Uses the same handler as onPageFinished. Removing pending callbacks first keeps at most one
     * timeout queued, so a repeated load restarts the 15000 ms window instead of adding a second
     * one.
     */
    private void startRadarTimeout() {
        if (radarHandler == null) {
            radarHandler = new Handler();
        }
        radarHandler.removeCallbacks(radarTimeoutRunnable);
        radarHandler.postDelayed(radarTimeoutRunnable, 15000);
    }

    /**
     * Builds one bar per day from its range in the display unit: 80.6°F and 62.3°F give delta 18,
     * min 62 and max 80. Every bar then gets the week's largest delta as progressMax, so bar
     * lengths are relative to the widest day. Without daily data nothing is updated.
     */
    public void setupDailyChart() {
        if (weatherEntity != null && weatherEntity.getDaily() != null && !weatherEntity.getDaily().getData().isEmpty()) {
            ArrayList<BarChartItem> bardata = new ArrayList<>();
            int maxDelta = 0;
            for (DataDay dataDay : weatherEntity.getDaily().getData()) {
                double max = dataDay.getTemperatureMax();
                double min = dataDay.getTemperatureMin();
                if (!isFahrenheit()) {
                    // In Celsius the converted values are truncated to int before the delta is
                    // taken, so the delta is a difference of whole degrees.
                    max = (int) WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax());
                    min = (int) WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin());
                }
                int delta = (int) Math.abs(max - min);
                if (maxDelta < delta)
                    maxDelta = delta;
                BarChartItem barChartItem = new BarChartItem(delta, (int) min, (int) max);
                bardata.add(barChartItem);
            }
            for (int i = 0; i < bardata.size(); i++)
                bardata.get(i).progressMax = maxDelta;
            setupDailyBarChart(bardata);
        }
    }

    /**
     * Each call installs a new adapter. From Android N the list gets a minimum width of 56dp per
     * day, so 8 days take 448dp.
     */
    public void setupDailyBarChart(ArrayList<BarChartItem> bardata) {
        DailyChartAdapter dailyChartAdapter = new DailyChartAdapter(getContext(), bardata);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartList.setLayoutManager(layoutManager);
        dailyChartList.setItemAnimator(new DefaultItemAnimator());
        dailyChartList.setAdapter(dailyChartAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartList.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Rounds each hour's temperature into the display unit, keeping list order, and hands the
     * values to the chart.
     */
    public void collectHourlyTemperatures(ArrayList<DataHour> hours) {
        ArrayList<Integer> datas = new ArrayList<>();
        for (DataHour h : hours) {
            int temperature = (int) Math.round(h.getTemperature());
            if (!isFahrenheit()) {
                temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(h.getTemperature()));
            }
            datas.add(temperature);
        }
        initHourlyChart(datas);
    }

    /**
     * Sorts a copy so the caller's hour order stays intact. The axis runs from 5 below the minimum
     * to 2 above the maximum, so values 12, 18 and 15 give a range of 7 to 20; an empty list
     * leaves the axis unchanged.
     */
    private void setChartAxisRange(ArrayList<Integer> chartValues, YAxis yAxis) {

        ArrayList<Integer> chartValuesCopy = new ArrayList<>(chartValues);
        Collections.sort(chartValuesCopy);
        if (!chartValuesCopy.isEmpty()) {
            yAxis.setAxisMaximum((float) (chartValuesCopy.get(chartValuesCopy.size() - 1) + 2));
            yAxis.setAxisMinimum((float) (chartValuesCopy.get(0) - 5));
        }
    }

    /**
     * A missing chart or empty list returns early and leaves the old chart. The chart is display
     * only: touch, drag, scale and zoom are off, and the legend, description and axes are hidden.
     */
    public void initHourlyChart(ArrayList<Integer> datas) {
        Log.d("initChartHourly", "" + datas.size());
        if (hourlyChart == null || datas.isEmpty()) {
            return;
        }

        updateChartMargins();
        com.github.mikephil.charting.components.Description desc = hourlyChart.getDescription();
        desc.setEnabled(false);

        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        // In right-to-left layouts the values are reversed so the first hour sits at the right
        // end, where a right-to-left list begins.
        if (isRtl()) {
            ArrayList<Integer> reverseSortedList = new ArrayList<>();
            for (int i = datas.size() - 1; i >= 0; i--) {
                reverseSortedList.add(datas.get(i));
            }
            setHourlyChartData(reverseSortedList);
        } else {
            setHourlyChartData(datas);
        }

        com.github.mikephil.charting.components.Legend l = hourlyChart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Each entry takes its list index 0, 1, 2 and so on as x and the temperature as y. An existing
     * first data set is updated in place and the chart notified; otherwise a styled, filled line
     * data set is created once.
     */
    public void setHourlyChartData(ArrayList<Integer> entries) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setChartAxisRange(entries, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);

        YAxis rightAxis = hourlyChart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<com.github.mikephil.charting.data.Entry> values = new ArrayList<>();

        for (int i = 0; i < entries.size(); i++) {
            float val = entries.get(i);
            values.add(new com.github.mikephil.charting.data.Entry(i, val, null));
        }

        if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) hourlyChart.getData().getDataSetByIndex(0)).setValues(values);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet dataSet;
            dataSet = new LineDataSet(values, "");

            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#ead709"));
            dataSet.setLineWidth(2.0f);
            dataSet.setValueTextSize(14.0f);
            dataSet.setValueTextColor(Color.WHITE);

            ChartMarkerView mv = new ChartMarkerView(getContext());
            dataSet.setMarker(mv);
            // From API 18 the area under the line is filled with a drawable; older versions get a
            // plain white fill color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                dataSet.setFillColor(Color.WHITE);
            }

            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            com.github.mikephil.charting.data.LineData data = new com.github.mikephil.charting.data.LineData(dataSets);
            data.setDrawValues(false);
            hourlyChart.setData(data);
        }
        hourlyChart.invalidate(); // refresh
    }

    /**
     * Shows the next 25 hours. With fewer than 25 hourly entries get(i) throws, the catch logs it,
     * and the list and chart keep what they showed before.
     */
    public void setupHourlyList() {
        final ArrayList<DataHour> subList = new ArrayList<>();

        try {
            for (int i = 0; i < 25; i++) {
                subList.add(hourlyData.get(i));
            }
            hourlyAdapter = new HourlyRainAdapter(getContext(), subList, this.timezoneOffset, isFahrenheit(), isTimeFormat12h(), this, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyList.setLayoutManager(layoutManager);
            hourlyList.setItemAnimator(new DefaultItemAnimator());
            hourlyList.setAdapter(hourlyAdapter);
            collectHourlyTemperatures(subList);
            // From Android N the list gets a minimum width per item, 60dp in 12-hour format and
            // 50dp in 24-hour format, so 25 items in 12-hour format need 1500dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isTimeFormat12h()) {
                    hourlyList.setMinimumWidth(subList.size() * UtilsLib.convertDPtoPixel(getContext(), 60));
                } else {
                    hourlyList.setMinimumWidth(subList.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView scrollView24 = rootView.findViewById(R.id.scroll_view24_hour);
            // In right-to-left layouts the scroll view is moved to its right end after 100 ms so
            // the first hour is in view; failures are ignored.
            if (isRtl()) {
                scrollView24.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView24.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the layout direction of the current configuration, so it needs the fragment to be
     * attached to a context.
     */
    public boolean isRtl() {
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The daily adapter gets the timezone id rather than the millisecond offset; the daily bar
     * chart is then rebuilt from the same entity data.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, this.timezone, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyList.setLayoutManager(layoutManager);
            dailyList.setItemAnimator(new DefaultItemAnimator());
            dailyList.setAdapter(dailyAdapter);
            setupDailyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyList.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView scrollView7 = rootView.findViewById(R.id.scroll_view7_day);
            if (isRtl()) {
                scrollView7.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView7.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            minTemperatureText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
        } else {
            minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");
        }
        if (weatherEntity != null) displayWeather(weatherEntity);
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        if (weatherEntity != null) displayWeather(weatherEntity);
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // timezone is only set by displayWeather, so a non-null value means weatherEntity is
        // already set.
        if (timezone != null) {
            displayWeather(weatherEntity);
        }
    }

    @Override
    public void onRequestFailed(RequestType requestType, int errorCode, String error) {
        WeatherUtils.hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            networkHelper.setWeatherLoading(false);
            mainActivity.setLayoutsEnabled(true);
            if (errorCode != -101) {
                mainActivity.setHomeImage(R.drawable.bg1);
            }
            swipeRefreshLayout.setRefreshing(false);
            if (!error.isEmpty()) {
                showToast(error);
            }
        }
        super.onRequestFailed(requestType, errorCode, error);

    }


    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setHomeImage(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    mainActivity.dailyFragment = new DailyDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", this.timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyFragment, true);
                }
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyFragment = new HourlyDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", this.timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyFragment, true);
                }
                break;
            case R.id.tv_radar:
            case R.id.tv_overlay_web_radar:
            case R.id.ll_bg_map:
            case R.id.btn_radar_address:
                // Every radar control opens the radar for the shown place, and only when the host is
                // MainActivity.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarForSelected();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewClicked(View view, boolean isLockScreen) {
        switch (view.getId()) {
            case R.id.ll_hour:
                mainActivity.hourlyFragment = new HourlyDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", hourlyData);
                bundle.putString("KEY_TIMEZONE", timezone);
                bundle.putInt("KEY_OFFSET", this.timezoneOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyFragment, true);
                break;
            case R.id.ll_day:
                mainActivity.dailyFragment = new DailyDetailFragment();
                bundle = new Bundle();
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timezone);
                bundle.putInt("KEY_OFFSET", this.timezoneOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyFragment, true);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        if (view.getId() == R.id.rl_day_of_week) {
            try {
                if (weatherEntity != null) {
                    String addressName = address.getFormatted_address();
                    double latitude = address.getGeometry().getLocation().getLat();
                    double longitude = address.getGeometry().getLocation().getLng();
                    // position indexes the daily forecast; an index out of range is caught and logged.
                    long time = weatherEntity.getDaily().getData().get(position).getTime();
                    mainActivity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(addressName, timezone, latitude, longitude, time);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onItemTouch(View touchView, int position) {
        switch (touchView.getId()) {
            case R.id.ll_hour:
                mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_day:
                mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (radarWebView != null && (radarLoading || radarLoaded)) {
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarWebView.destroy();
            }
            destroyed = true;
            radarLoading = false;
            radarLoaded = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onTimeTick() {
        try {
            if (!isTimeFormat12h()) {
                currentTimeText.setText(DateFormatter.formatCurrentTime(timezoneOffset, "HH:mm"));
            } else {
                String amPm = DateFormatter.formatCurrentTime(timezoneOffset, "a");
                amPm = amPm.replaceAll("\\.", "");
                currentTimeText.setText(DateFormatter.formatCurrentTime(timezoneOffset, "hh:mm") + " " + amPm.toUpperCase());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Gives the activity the background for the current icon and falls back to bg1 when there is
     * no icon.
     */
    public void updateBackground() {
        if (mainActivity != null && currently != null && currently.getIcon() != null) {
            mainActivity.setHomeImage(IconUtils.getBackgroundResource(currently.getIcon()));
        } else {
            mainActivity.setHomeImage(R.drawable.bg1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            visibleResumed = true;
            pendingVisible = false;
            wasVisible = true;
            if (pageIndex < 4 && !this.radarLoaded && !this.radarLoading) {
                try {
                    if(!radarDisabled)
                    {
                        showRadarMap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (isVisibleToUser) {
            visibleResumed = false;
            pendingVisible = true;
            wasVisible = true;
        } else if (!isVisibleToUser && wasVisible) {
            visibleResumed = false;
            pendingVisible = false;
        }
    }

    /**
     * Parses and stores one response off the main thread and then shows the result on the main
     * thread, keeping the response and the parsed entity between the two steps.
     */
    private class SaveWeatherTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread, so fetchAndSaveWeather must not touch views.
            return fetchAndSaveWeather(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onWeatherSaved(success);
        }

        private String response;

        SaveWeatherTask(String response) {
            this.response = response;
        }

        private WeatherEntity fetchedWeather = null;

        /**
         * Parses the response body onRequestSucceeded passed. When parsing yields no entity,
         * nothing is stored or broadcast, and the method still returns true.
         */
        protected Boolean fetchAndSaveWeather(String... params) {
            fetchedWeather = WeatherUtils.parseWeather(response);

            if (fetchedWeather != null) {
                fetchedWeather.setAddressFormatted(address.getFormatted_address());
                // The record is stored under the address's "lat,lng" key so the next
                // DatabaseWeatherTask or CacheLookupTask finds it; the updated time set here
                // starts the 15-minute and 30-minute freshness windows.
                long currentTime = System.currentTimeMillis();
                fetchedWeather.setUpdatedTime(currentTime);
                if (address != null) {
                    try {
                        double longitude = address.getGeometry().getLocation().getLng();
                        double latitude = address.getGeometry().getLocation().getLat();
                        String cacheKey = latitude + "," + longitude;
                        ApplicationModules.getInstance().saveWeatherData(getContext(), cacheKey, fetchedWeather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Widgets are updated only when parsing produced an entity.
                WeatherUtils.updateWidgets(getContext());
            }
            return true;
        }

        /**
         * Runs on the main thread and decides by fetchedWeather alone whether to display. The
         * spinner stops and the layouts are re-enabled either way.
         */
        protected void onWeatherSaved(Boolean success) {
            if (fetchedWeather != null) {
                displayWeather(fetchedWeather);
            }

            HomeFragment.this.swipeRefreshLayout.setRefreshing(false);
            mainActivity.setLayoutsEnabled(true);
        }
    }

    /**
     * A second freshness check at refresh time: reads the stored record for the key and either
     * reuses it or requests new data.
     */
    private class CacheLookupTask extends AsyncTask<String, Void, WeatherEntity> {

        @Override
        protected WeatherEntity doInBackground(String... params) {
            return loadCachedWeather(params);
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            onCacheLoaded(result);
        }

        private String cacheKey;
        private Context context;
        /**
         * Kept for the network request made when the stored data is stale.
         */
        double longitude, latitude;

        public CacheLookupTask(Context context, String cacheKey, double longitude, double latitude) {
            this.context = context;
            this.cacheKey = cacheKey;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        protected WeatherEntity loadCachedWeather(String... params) {
            return ApplicationModules.getInstance().getWeatherData(context, cacheKey);
        }

        protected void onCacheLoaded(WeatherEntity cachedWeather) {

            // Cached data younger than 15 minutes is used without a new request
            if (cachedWeather != null
                    && (System.currentTimeMillis() - cachedWeather.getUpdatedTime()) < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(cachedWeather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // Fresh data is displayed only when nothing is shown yet, so a pull-to-refresh on
                // a page with data only stops the spinner. Data saved 10 minutes ago counts as
                // fresh, 20 minutes ago does not.
                if (weatherEntity == null) {
                    displayWeather(cachedWeather);
                }
                swipeRefreshLayout.setRefreshing(false);
                mainActivity.setLayoutsEnabled(true);
            } else {
                // Stale or missing data triggers a request behind a loading dialog when online;
                // offline, the default background, a stopped spinner and a toast are shown
                // instead.
                if (WeatherUtils.isNetworkConnected(context)) {
                    WeatherUtils.showLoading(context, context.getString(R.string.alert_loading_data));
                    networkHelper.getWeatherData(latitude, longitude, 0L);
                } else {
                    mainActivity.setHomeImage(R.drawable.bg1);
                    swipeRefreshLayout.setRefreshing(false);
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
            }
        }
    }

    /**
     * First read of a page's stored weather once its address is set. Unlike CacheLookupTask, it
     * displays fresh stored data even when an entity is already shown.
     */
    private class DatabaseWeatherTask extends AsyncTask<String, Void, WeatherEntity> {

        @Override
        protected WeatherEntity doInBackground(String... params) {
            return loadWeatherFromDb(params);
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            onDbWeatherLoaded(result);
        }

        private String locationKey;
        private Context context;

        public DatabaseWeatherTask(Context context, String locationKey) {
            this.context = context;
            this.locationKey = locationKey;
        }

        protected WeatherEntity loadWeatherFromDb(String... params) {
            return ApplicationModules.getInstance().getWeatherData(getContext(), locationKey);
        }

        protected void onDbWeatherLoaded(WeatherEntity cachedWeather) {
            if (cachedWeather != null) {
                // The background is set from the stored icon right away, even when a new fetch
                // follows.
                mainActivity.setHomeImage(IconUtils.getBackgroundResource(cachedWeather.getCurrently().getIcon()));
                // Stored data older than 30 minutes is fetched again
                if (System.currentTimeMillis() - cachedWeather.getUpdatedTime() > (30 * 60 * 1000)) {
                    // Data older than 30 minutes is also past the 15-minute window in
                    // CacheLookupTask, so the lookup that follows goes to the network when online.
                    fetchWeatherByLocation();
                } else {
                    displayWeather(cachedWeather);
                }
            } else {
                // With no stored record, fetchWeatherByLocation checks the same key again before
                // any request is made.
                fetchWeatherByLocation();
            }
        }
    }
}
