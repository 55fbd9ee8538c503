/*
 * Shows a radar map in a WebView centred on a location passed in the launching intent, with a
 * drop-down menu for picking the overlay type and an optional banner ad. onCreate reads the saved
 * overlay type and the intent extras, hands the address and coordinates to RadarPresenter, which
 * pushes the address back through setAddress, then loads the first page with those values in its
 * query string. Later changes of overlay or position don't reload the page; they run scripts in it
 * through loadUrl with a javascript: prefix. A shared Handler runs a 90-second timeout per page
 * start, cancelled when a page finishes or the activity is destroyed.
 */
package com.zentara.todays.weather.local.weather.radar.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zentara.todays.weather.local.weather.radar.FeatureFlags;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.activities.radar.menu.DropMenuView;
import com.zentara.todays.weather.local.weather.radar.base.BaseActivity;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.AppSettings;
import com.zentara.todays.weather.local.weather.radar.models.radar.RadarType;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;
import com.zentara.todays.weather.local.weather.radar.util.radar.RadarHelper;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * The presenter reaches this activity through the RadarView methods, and each DropMenuView is also
 * given this activity when the menu opens.
 */
public class RadarActivity extends BaseActivity implements RadarView {
    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    private RadarPresenter presenter;
    private Context context;

    /**
     * True while the overlay menu is shown; toggleDropMenu flips it and onRadarTypeSelected clears
     * it when a choice closes the menu.
     */
    private boolean dropMenuOpen = false;
    /**
     * Set false on each page start and true on the first finish after it, so the reveal in
     * onPageFinished runs once per page start.
     */
    private boolean pageLoaded = false;
    /**
     * Map centre, 0,0 without intent extras; updateMapView overwrites it, so Reload recentres on
     * the last position set there.
     */
    private double lat = 0, lng = 0;
    private String geocodedAddress;
    /**
     * Created lazily by startPageTimeout or onPageFinished on the UI thread and shared by the
     * timeout and the reveal post; onDestroy removes the timeout from it.
     */
    private Handler handler;

    /**
     * Replaced in onCreate by the saved type and in onRadarTypeSelected by the chosen one; it is
     * converted with RadarHelper.toOverlayId wherever it goes into a URL or script.
     */
    private String overlayType = RadarHelper.DEFAULT_OVERLAY;

    private DropMenuView dropMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        // The overlay type is read before initWebView, because the first page URL is built from it.
        overlayType = PreferenceHelper.getRadarType(context);
        // This must run before the presenter and initWebView, which both use lat and lng. Without
        // extras the map starts at 0,0 and the address stays null.
        readIntentExtras();
        // start pushes the address to setAddress, which writes to bound views, so ButterKnife.bind
        // must already have run.
        presenter = new RadarPresenter(context, geocodedAddress, lat, lng);
        presenter.attachView(this);
        presenter.start();
        setupAds();
        initWebView();

        // Shows the title of the overlay read above; setAddress sets this text again from the
        // saved preference.
        tvTypeRadar.setText(RadarHelper.getRadarTypeTitle(context, overlayType));
    }

    /**
     * Coordinates are read only when ADDRESS_NAME is present, each falling back to 0.0 if its own
     * extra is missing. RESULT_OK is set with the same address, so the caller gets it back when
     * this activity finishes.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;

        if (bundle.containsKey("ADDRESS_NAME")) {
            geocodedAddress = getIntent().getStringExtra("ADDRESS_NAME");
            lat = getIntent().getDoubleExtra("ADDRESS_LAT", 0.0);
            lng = getIntent().getDoubleExtra("ADDRESS_LNG", 0.0);
            setResult(RESULT_OK, new Intent().putExtra("ADDRESS_NAME", geocodedAddress));
        }
    }

    /**
     * Opening the menu needs a network connection; offline, a toast is shown and the state is left
     * alone. Closing is always allowed. Example: menu closed and offline gives the toast and
     * dropMenuOpen stays false.
     */
    private void toggleDropMenu() {
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        dropMenuOpen = !dropMenuOpen;
        if (dropMenuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    /**
     * Adds a fresh DropMenuView on each open; hideDropMenu removes all views again, so repeated
     * opens don't stack menus.
     */
    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if (frDropMenuRadar != null) {
            dropMenuView = new DropMenuView(getActivityContext(), this);
            frDropMenuRadar.addView(dropMenuView);
        }
    }

    /**
     * Reverses showDropMenu and swaps the close icon back for the menu icon. It doesn't change
     * dropMenuOpen; callers keep that flag in step.
     */
    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Re-sends the stored centre and the current overlay to the loaded page instead of
        // reloading it.
        updateMapView(lat, lng);
    }

    /**
     * Both icons share one handler; only one of them is visible at a time, following dropMenuOpen,
     * so the click opens or closes the menu.
     */
    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    /**
     * Called with the overlay chosen in the menu. The choice is kept in overlayType only; nothing
     * here writes it to preferences.
     */
    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        dropMenuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();
        overlayType = radarType.type;
        changeLayer(radarType.type);
    }


    /**
     * Sets the page store's overlay key, e.g. for id X it runs W.store.set('overlay', 'X'). The
     * script only has effect once the page has defined W; the metric for the same type is then
     * applied.
     */
    void changeLayer(String radarType) {
        StringBuilder sb = new StringBuilder();
        sb.append("W.store.set('overlay', '");
        sb.append(RadarHelper.toOverlayId(radarType));
        sb.append("')");

        webViewRadar.loadUrl("javascript:" + sb.toString());
        DebugLog.loge("changeLayer\n" + sb.toString());

        changeMetric(radarType);
    }

    /**
     * An empty metric from RadarHelper means the type has none and skips the call. With id X and
     * metric Y the script is W.overlays.X.setMetric('Y').
     */
    void changeMetric(String radarType) {
        String metricVal = RadarHelper.getMetricValue(getActivityContext(), radarType);
        if (metricVal.isEmpty()) return;

        StringBuilder sb = new StringBuilder();
        sb.append("W.overlays." + RadarHelper.toOverlayId(radarType) + ".setMetric('");
        sb.append(metricVal);
        sb.append("')");

        webViewRadar.loadUrl("javascript:" + sb.toString());
        DebugLog.loge("changeMetric:\n" + sb.toString());
    }

    /**
     * Called by the presenter on start. Besides the address, it resets the type title from the
     * saved preference rather than from overlayType.
     */
    @Override
    public void setAddress(String address) {
        tvAddressRadar.setText(address);
        String title = RadarHelper.getRadarTypeTitle(context, PreferenceHelper.getRadarType(context));
        tvTypeRadar.setText(title);
    }

    /**
     * Stores the centre first so a later Reload reuses it, then pans the page and re-applies the
     * current overlay. For 51.5 and -0.1 the script is W.maps.setView([51.5,-0.1]). Any exception
     * is printed and swallowed.
     */
    public void updateMapView(double lat, double lng) {
        try {
            this.lat = lat;
            this.lng = lng;

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("javascript:");
            stringBuilder.append("W.maps.setView([" + lat + "," + lng + "])");

            webViewRadar.loadUrl(stringBuilder.toString());

            changeLayer(overlayType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first page URL carries lat, lng, the overlay id and extra parameters from
     * RadarHelper.getUrlParams. JavaScript must stay enabled because changeLayer, changeMetric and
     * updateMapView all drive the page through javascript: URLs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://radar.weather.example/en/radar-mobile");
        sb.append("?lat=").append(lat)
                .append("&lng=").append(lng)
                .append("&overlay=").append(RadarHelper.toOverlayId(overlayType))
                .append(RadarHelper.getUrlParams(getActivityContext(), overlayType));


        String url = sb.toString();

        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(url);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);

        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows load progress as a percentage, e.g. 42 becomes 42%.
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception ignored) {
                }
            }
        });

        // The WebView is hidden on each page start and revealed on the first finish after it; if
        // no finish arrives, the timeout hides the progress overlay instead.
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start hides the map, shows the progress overlay and restarts the
                // timeout; the next finished page reveals the map again.
                webViewRadar.setVisibility(View.INVISIBLE);
                pageLoaded = false;

                rlProgress.setVisibility(View.VISIBLE);
                startPageTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // Cancels the pending timeout so it can't stop a page that has already
                    // finished.
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception ignored) {
                }

                // Only the first finish after a page start reveals the WebView and hides the
                // progress overlay.
                if (!pageLoaded) {
                    pageLoaded = true;

                    // The reveal is posted with zero delay rather than run inline, so it happens
                    // on a later pass of the message loop.
                    handler.postDelayed(() -> {
                        if (rlProgress != null) {
                            rlProgress.setVisibility(View.GONE);
                            webViewRadar.setVisibility(View.VISIBLE);
                        }
                    }, 0L);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    // Restarts the timer that gives up on a page that hasn't finished loading.
    private void startPageTimeout() {
        // The old timeout is removed before posting, so a second page start gets a full 90 seconds
        // (90 * 1000 ms) from that start instead of two timers running.
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 90 * 1000);
    }

    /**
     * Stops the page and hides the progress overlay but doesn't make the WebView visible; only
     * onPageFinished does that.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void showSettings(AppSettings settings) {

    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
    }

    /**
     * Cancels the timeout before destroying the WebView so it can't run against a destroyed view.
     * The banner is destroyed and the static AdHolder.bannerView cleared so it doesn't outlive
     * this activity. Exceptions here are ignored so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            webViewRadar.stopLoading();
            presenter.detachView();
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
            webViewRadar.destroy();
            if (AdHolder.bannerView != null) {
                AdHolder.bannerView.destroy();
                AdHolder.bannerView = null;
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * The gift button is always hidden. A banner is requested only when FeatureFlags.flagThree is
     * set and the device is online.
     */
    public void setupAds() {
        btnRadarGift.setVisibility(View.GONE);
        if (!FeatureFlags.flagThree) return;

        if (!UtilsLib.isNetworkConnect(context)) return;
        // The banner is kept in the static AdHolder.bannerView until onDestroy. It is shown when it
        // loads and hidden when it fails.
        AdHolder.bannerView = AdManager.createBannerAd(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdHolder.bannerView != null) {
                    AdHolder.bannerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AdHolder.bannerView != null) {
                    AdHolder.bannerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The banner goes into llAdsRadar right after creation; the listener above only changes
        // its visibility once loading ends.
        AdManager.showBanner(llAdsRadar, AdHolder.bannerView);
    }
}
