/*
 * Builds and runs the weather news popup as a system-alert Dialog. show() inflates the layout,
 * binds the fields through ButterKnife, sets up and shows the window, then loadWeatherData() fills
 * the views from the stored weather of the first saved address. The dialog is dismissed if there
 * is no address or if loading throws. Each successful show raises the turn-off description counter
 * and records today's date in WeatherNewsSettings, which the receiver checks. Click handlers close
 * the dialog and may stop the LockScreen service and open MainActivity; releaseBindings() clears
 * the bound views.
 */
package com.zentara.todays.weather.local.weather.radar.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;
import com.zentara.todays.weather.local.weather.radar.util.DateFormatter;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.util.IconUtils;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.weather.Currently;
import com.zentara.todays.weather.local.weather.radar.models.weather.DataDay;
import com.zentara.todays.weather.local.weather.radar.models.weather.WeatherEntity;
import com.zentara.todays.weather.local.weather.radar.network.BaseApplication;
import com.zentara.todays.weather.local.weather.radar.service.LockScreen;
import com.zentara.todays.weather.local.weather.radar.weather.customview.TextViewIos;
import com.d.a.a.HtmlBuilder;
import com.google.android.gms.ads.AdView;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherNewsDialog {

    private Context context;
    @BindView(R.id.iv_background_weather_news)
    ImageView ivBackgroundWeatherNews;
    @BindView(R.id.tv_address_name)
    TextView tvAddressName;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvHour)
    TextView tvHour;
    @BindView(R.id.tvHourType)
    TextView tvHourType;
    @BindView(R.id.tvTemperature)
    TextViewIos tvTemperature;
    @BindView(R.id.tvTypeTemperature)
    TextView tvTypeTemperature;
    @BindView(R.id.ivPrecipType)
    ImageView ivSummary;
    @BindView(R.id.tvSummary)
    TextView tvSummary;
    @BindView(R.id.tvWind)
    TextView tvWind;
    @BindView(R.id.tv_rain_probability)
    TextView tvRainProbability;
    @BindView(R.id.tvMaxTemperature)
    TextView tvMaxTemperature;
    @BindView(R.id.tvMinTemperature)
    TextView tvMinTemperature;
    @BindView(R.id.tv_link_app_settings)
    TextView tvLinkToAppSettings;
    @BindView(R.id.ll_ads_weather_news)
    LinearLayout llAdsWeatherNews;
    @BindView(R.id.ll_turn_off_feature)
    LinearLayout llTurnOffFeature;
    @BindView(R.id.ll_content_news)
    LinearLayout llContentNews;
    @BindView(R.id.container_weather_news)
    CardView containerWeatherNews;

    private Unbinder unbinder;
    private Dialog dialog;
    private Address address;
    private WeatherEntity weatherEntity;
    private Currently currently;

    /**
     * Milliseconds used for the date and clock texts. The field keeps its value between loads, so
     * a parse failure leaves the earlier value in place.
     */
    private int timeZoneOffsetMillis = 0;

    /**
     * Sizes in dp, converted to pixels with UtilsLib.convertDPtoPixel. The base content height is
     * expandedHeightDp (285) while the turn-off description is shown and collapsedHeightDp (255)
     * otherwise. adsHeightDp is the extra height added for a banner.
     */
    final int containerWidthDp = 326;
    final int expandedHeightDp = 285;
    final int collapsedHeightDp = 255;
    final int compactHeightDp = 160;
    final int mediumHeightDp = 180;
    final int adsHeightDp = 103;
    /**
     * Counts taps on the background image; the second and every later tap opens the main screen.
     * The count lasts for the whole life of this instance.
     */
    int closeTapCount = 0;

    /**
     * False before show(), after dismissDialog() (which nulls dialog), and once the dialog has
     * been dismissed in any other way.
     */
    public boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }

        return false;
    }

    /**
     * Any exception is logged and swallowed. The counter and the shown date are updated only if
     * every earlier step succeeded.
     */
    public void show(Context context, DialogInterface.OnDismissListener onDismissListener) {
        try {
            this.context = context;
            View view = LayoutInflater.from(context).inflate(R.layout.view_weather_news, null);
            unbinder = ButterKnife.bind(this, view);

            // Define description for link to app settings.
            HtmlBuilder builder = new HtmlBuilder();
            // Builds white description text, a space, then the settings label in blue, so the
            // TextView reads as one sentence ending in a highlighted label; tapping it runs
            // onOpenAppSettings.
            builder.font().color(Color.WHITE).text(context.getString(R.string.lbl_turn_off_feature_description)).close()
                    .text(" ");
            builder.close().font().color(Color.parseColor(("#42A8D0"))).text(context.getString(R.string.lbl_app_settings)).close();
            // From API 24, fromHtml takes a flags argument; 0 is the legacy mode, which matches
            // the older one-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvLinkToAppSettings.setText(Html.fromHtml(builder.toString(), 0));
            } else {
                tvLinkToAppSettings.setText(Html.fromHtml(builder.toString()));
            }

            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is not cancelable, so back presses and outside touches do nothing; only
            // the buttons and tap handlers close it.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            // TYPE_SYSTEM_ALERT lets the window appear over other apps; the receiver starts the
            // popup activity only after checkOverlayPermission succeeds.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setOnDismissListener(onDismissListener);

            // Copies the current attributes first, so only width (full), height (wrap content) and
            // gravity (centre) change.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);

            dialog.show();

            // Loads after show(), so a load failure dismisses the dialog (dismissDialog() only acts
            // on a showing dialog).
            loadWeatherData();

            //Set visibility for turn off feature description.
            if (WeatherNewsSettings.shouldShowTurnOffDescription(this.context)) {
                llTurnOffFeature.setVisibility(View.VISIBLE);
            } else {
                llTurnOffFeature.setVisibility(View.GONE);
            }

            // The count rises after the visibility check, so the description appears on the first
            // ten shows: on the tenth the stored count is 9, on the eleventh it is 10 and the row
            // is hidden.
            WeatherNewsSettings.incrementTurnOffCount(this.context);
            // Records today, so the receiver's isNewsShownToday check blocks further popups until
            // the formatted date changes.
            WeatherNewsSettings.saveNewsShownDate(this.context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Does nothing if show() never bound the views. A second call after binding throws from the
     * binding's unbind().
     */
    public void releaseBindings() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Places the banner in the ads row and grows the background by adsHeightDp; a null AdView
     * changes nothing. It needs show() to have run first, because it uses the bound views and the
     * context.
     */
    public void showAds(final AdView adView) {
        if (adView != null) {
            AdManager.showBanner(llAdsWeatherNews, adView);
            adjustBackgroundHeight(adsHeightDp);
        }
    }

    /**
     * Background height is the base content height plus the requested extra. With the description
     * shown and a banner this gives 285 + 103 = 388 dp; without the description, 255 + 103 = 358
     * dp.
     */
    public void adjustBackgroundHeight(int requestHeightDp) {
        FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) ivBackgroundWeatherNews.getLayoutParams();
        int heightDp = !WeatherNewsSettings.shouldShowTurnOffDescription(context) ? collapsedHeightDp : expandedHeightDp;
        backgroundParams.height = UtilsLib.convertDPtoPixel(context, heightDp + requestHeightDp);
        ivBackgroundWeatherNews.setLayoutParams(backgroundParams);
    }

    /**
     * Set the content height and the container width.
     */
    private void adjustContentLayout() {
        // Uses the same 255/285 base as adjustBackgroundHeight, so the content area and the
        // background line up before any ads height is added.
        int heightDp = !WeatherNewsSettings.shouldShowTurnOffDescription(context) ? collapsedHeightDp : expandedHeightDp;

        // Adjust height for the linear layout
        RelativeLayout.LayoutParams contentViewParams = (RelativeLayout.LayoutParams) llContentNews.getLayoutParams();
        contentViewParams.height = UtilsLib.convertDPtoPixel(context, heightDp);
        llContentNews.setLayoutParams(contentViewParams);

        // Adjust width for the container.
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
        containerParams.width = UtilsLib.convertDPtoPixel(context, containerWidthDp);

        containerWeatherNews.setLayoutParams(containerParams);
    }

    /**
     * Load the weather data for the first saved address.
     */
    public void loadWeatherData() {
        // The weatherNewsContainer will be visible after the weather data is loaded successfully.
        containerWeatherNews.setVisibility(View.GONE);
        adjustContentLayout();

        // Only the first address in the list is shown; a null or empty list closes the dialog.
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList == null || addressList.isEmpty()) {
            dismissDialog();
            return;
        }

        try {
            address = addressList.get(0);
            weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
            currently = weatherEntity.getCurrently();
            // A null anywhere in these chains, or a missing first day, lands in the catch below,
            // which dismisses the dialog.
            DataDay dailyWeather = weatherEntity.getDaily().getData().get(0);

            // Show the container after the weather data is loaded successfully.
            containerWeatherNews.setVisibility(View.VISIBLE);

            try {
                // The offset is hours as text. For example, "5.5" gives 5.5 × 3,600,000 =
                // 19,800,000 ms.
                timeZoneOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // Keep the previous offset.
            }

            // The parsed offset is then replaced by a TimeZone-based one that includes DST. The
            // current-location address uses the device's default zone; other addresses use the
            // entity's timezone ID. For example, a raw offset of 3,600,000 during DST with
            // 3,600,000 of savings gives 7,200,000.
            if (address.isCurrentAddress) {
                TimeZone timeZone = TimeZone.getDefault();
                int offset = timeZone.getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    offset = offset + timeZone.getDSTSavings();
                }
                if (timeZoneOffsetMillis != offset) {
                    timeZoneOffsetMillis = offset;
                }

            } else {
                TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int offset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    offset = offset + timeZone.getDSTSavings();
                }
                if (timeZoneOffsetMillis != offset) {
                    timeZoneOffsetMillis = offset;
                }
            }

            int imageSummary = WeatherUtils.getWeatherIconResource(currently.getIcon());
            // A summary containing "Humid" gets the humidity icon in place of the one chosen from
            // the icon code.
            imageSummary = currently.getSummary().contains("Humid") ? R.drawable.humidity : imageSummary;
            int backgroundImage = IconUtils.getBackgroundResource(currently.getIcon());
            ivBackgroundWeatherNews.setImageResource(backgroundImage);
            ivSummary.setImageResource(imageSummary);

            tvDate.setText(DateFormatter.getDateText(context, timeZoneOffsetMillis));
            // Shows 24-hour text with an empty type label by default. With the 12-hour setting
            // both are overwritten, giving e.g. "03:45" plus the AM/PM marker.
            tvHour.setText(DateFormatter.formatCurrentTime(timeZoneOffsetMillis, "HH:mm"));
            tvHourType.setText("");
            if (WeatherUtils.is12HourFormat(context)) {
                tvHour.setText(DateFormatter.formatCurrentTime(timeZoneOffsetMillis, "hh:mm"));
                tvHourType.setText(DateFormatter.formatCurrentTime(timeZoneOffsetMillis, "a"));
            }

            tvSummary.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            tvAddressName.setText(address.getFormatted_address());
            // Stored temperatures are treated as Fahrenheit: they are shown rounded as they are,
            // or converted to Celsius and then rounded.
            if (WeatherUtils.isFahrenheit(context)) {
                tvTemperature.setText(Math.round(currently.getTemperature()) + "");
                tvMinTemperature.setText(Math.round(dailyWeather.getTemperatureMin()) + "");
                tvMaxTemperature.setText(Math.round(dailyWeather.getTemperatureMax()) + "");
                tvTypeTemperature.setText("F");
            } else {
                tvTemperature.setText(WeatherUtils.formatTemperature(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                tvMinTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dailyWeather.getTemperatureMin())) + "");
                tvMaxTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dailyWeather.getTemperatureMax())) + "");
                tvTypeTemperature.setText("C");
            }

            String valueWindSpeed = WeatherUtils.getWindSpeedText(context, currently.getWindSpeed());
            String valueWindBearing = WeatherUtils.getWindDirectionText(currently.getWindBearing(), context);
            // Reads as the wind speed text, a comma, then the direction text.
            valueWindBearing = valueWindSpeed + ", " + valueWindBearing;
            tvWind.setText(valueWindBearing);

            // Puts the precip type text in parentheses when present, then the rounded percentage.
            // A probability of 0.4 with a type gives "(<type text>) 40%"; with no type, " 40%" is
            // trimmed to "40%".
            String valueRainProbability = "";
            if (!WeatherUtils.isPrecipTypeEmpty(context, currently.getPrecipType())) {
                valueRainProbability += "(";
                valueRainProbability += WeatherUtils.getPrecipTypeText(context, currently.getPrecipType());
                valueRainProbability += ")";
            }
            valueRainProbability += " " + Math.round(currently.getPrecipProbability() * 100) + "%";
            tvRainProbability.setText((valueRainProbability).trim());

        } catch (Exception e) {
            dismissDialog();
            e.printStackTrace();
        }
    }

    /**
     * Stops LockScreen only when isServiceRunning reports it as running; failures are printed, not
     * thrown.
     */
    private void stopLockScreenService() {
        if (WeatherUtils.isServiceRunning(context, LockScreen.class)) {
            try {
                context.stopService(new Intent(context, LockScreen.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling dialog makes repeat calls do nothing and makes isDialogShowing() return false.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Stops the LockScreen service first, then opens MainActivity only while
     * BaseApplication.isEnabled() is false. NEW_TASK allows starting it from a non-activity
     * context. CLEAR_TOP closes any activities above an existing instance in the task.
     */
    private void openMainScreen() {
        stopLockScreenService();
        if (!BaseApplication.isEnabled()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * The first tap only counts; from the second tap on, it opens the main screen and closes the
     * dialog.
     */
    @OnClick(R.id.iv_background_weather_news)
    void onClickContainer() {
        closeTapCount++;
        if (closeTapCount >= 2) {
            openMainScreen();
            dismissDialog();
        }
    }

    /**
     * Closes the dialog before starting MainActivity with the OPEN_APP_SETTINGS extra, under the
     * same isEnabled() condition as openMainScreen.
     */
    @OnClick(R.id.tv_link_app_settings)
    void onOpenAppSettings() {
        stopLockScreenService();
        dismissDialog();
        if (!BaseApplication.isEnabled()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Only closes the dialog; unlike the other actions it neither stops LockScreen nor opens an
     * activity.
     */
    @OnClick(R.id.btn_got_it)
    void onGotIt() {
        dismissDialog();
    }

    /**
     * Does the same as the second background tap, without waiting on the counter.
     */
    @OnClick(R.id.btn_more_details)
    void onMoreDetails() {
        openMainScreen();
        dismissDialog();
    }
}
