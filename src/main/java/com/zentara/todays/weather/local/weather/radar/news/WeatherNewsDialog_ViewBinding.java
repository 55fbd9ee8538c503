/*
 * ButterKnife binding for WeatherNewsDialog. The constructor looks up each required view in the
 * inflated layout and stores it in the dialog's fields. It also attaches debounced click listeners
 * that call the dialog's handlers for the background image, the settings link and two buttons.
 * WeatherNewsDialog.show() creates the binding through ButterKnife.bind, and releaseBindings()
 * calls unbind(), which clears those fields and detaches the listeners once per binding.
 */
package com.zentara.todays.weather.local.weather.radar.news;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.weather.customview.TextViewIos;

public class WeatherNewsDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind(), so a second unbind() sees null and throws.
   */
  private WeatherNewsDialog target;

  /**
   * These views are kept only so unbind() can remove their click listeners; the two buttons have
   * no field in the dialog.
   */
  private View backgroundView;

  private View settingsLinkView;

  private View gotItView;

  private View moreDetailsView;

  /**
   * A lookup throws if an id is missing from source or has the wrong view type; the dialog's
   * show() catches that exception.
   */
  public WeatherNewsDialog_ViewBinding(final WeatherNewsDialog target, View source) {
    this.target = target;

    View view;
    // The background image is both a field and a click target, so it is found once, cast for the
    // field and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews' and method 'onClickContainer'");
    target.ivBackgroundWeatherNews = Utils.castView(view, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews'", ImageView.class);
    backgroundView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous debounced click's
    // frame has passed. A very fast double tap therefore raises closeTapCount only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContainer();
      }
    });
    // Plain views are found and cast in one step; the quoted descriptions appear only in error
    // messages.
    target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHour, "field 'tvHour'", TextView.class);
    target.tvHourType = Utils.findRequiredViewAsType(source, R.id.tvHourType, "field 'tvHourType'", TextView.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextViewIos.class);
    target.tvTypeTemperature = Utils.findRequiredViewAsType(source, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
    target.ivSummary = Utils.findRequiredViewAsType(source, R.id.ivPrecipType, "field 'ivSummary'", ImageView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    target.tvWind = Utils.findRequiredViewAsType(source, R.id.tvWind, "field 'tvWind'", TextView.class);
    target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
    target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
    target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings' and method 'onOpenAppSettings'");
    target.tvLinkToAppSettings = Utils.castView(view, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings'", TextView.class);
    settingsLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenAppSettings();
      }
    });
    target.llAdsWeatherNews = Utils.findRequiredViewAsType(source, R.id.ll_ads_weather_news, "field 'llAdsWeatherNews'", LinearLayout.class);
    target.llTurnOffFeature = Utils.findRequiredViewAsType(source, R.id.ll_turn_off_feature, "field 'llTurnOffFeature'", LinearLayout.class);
    target.llContentNews = Utils.findRequiredViewAsType(source, R.id.ll_content_news, "field 'llContentNews'", LinearLayout.class);
    target.containerWeatherNews = Utils.findRequiredViewAsType(source, R.id.container_weather_news, "field 'containerWeatherNews'", CardView.class);
    // The buttons are bound only for their click handlers; no field receives them.
    view = Utils.findRequiredView(source, R.id.btn_got_it, "method 'onGotIt'");
    gotItView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotIt();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more_details, "method 'onMoreDetails'");
    moreDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreDetails();
      }
    });
  }

  /**
   * Clears target before touching any field, so the binding counts as released even if a later
   * line fails.
   */
  @Override
  public void unbind() {
    WeatherNewsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackgroundWeatherNews = null;
    target.tvAddressName = null;
    target.tvDate = null;
    target.tvHour = null;
    target.tvHourType = null;
    target.tvTemperature = null;
    target.tvTypeTemperature = null;
    target.ivSummary = null;
    target.tvSummary = null;
    target.tvWind = null;
    target.tvRainProbability = null;
    target.tvMaxTemperature = null;
    target.tvMinTemperature = null;
    target.tvLinkToAppSettings = null;
    target.llAdsWeatherNews = null;
    target.llTurnOffFeature = null;
    target.llContentNews = null;
    target.containerWeatherNews = null;

    // Removing the listeners drops the references that the anonymous listeners hold to target.
    backgroundView.setOnClickListener(null);
    backgroundView = null;
    settingsLinkView.setOnClickListener(null);
    settingsLinkView = null;
    gotItView.setOnClickListener(null);
    gotItView = null;
    moreDetailsView.setOnClickListener(null);
    moreDetailsView = null;
  }
}
