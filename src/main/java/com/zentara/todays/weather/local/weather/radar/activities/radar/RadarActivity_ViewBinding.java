/*
 * Wires the views of the radar layout into RadarActivity's fields and attaches click handlers that
 * call its annotated methods, then undoes both in unbind. The constructor looks up each view by
 * id, casts it to the field's type and, for clickable ones, keeps the view in a field so unbind
 * can remove its listener later. The ButterKnife required-view helpers fail with the quoted field
 * and method names when a view is missing or of the wrong type. unbind clears every field the
 * constructor set and can run only once.
 */
package com.zentara.todays.weather.local.weather.radar.activities.radar;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zentara.todays.weather.local.weather.radar.R;

public class RadarActivity_ViewBinding implements Unbinder {
  /**
   * Nulled in unbind; a null target marks the bindings as already released.
   */
  private RadarActivity target;

  /**
   * Clickable views are kept in these fields only so unbind can detach their listeners.
   */
  private View viewBackRadar;

  private View viewDropMenu;

  private View viewCloseRadar;

  private View viewRadarReload;

  private View viewRadarGift;

  public RadarActivity_ViewBinding(final RadarActivity target, View source) {
    this.target = target;

    View view;
    // Views that are both bound and clicked are found once, cast for the field, then given a
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_back_radar, "field 'btnBackRadar' and method 'onBack'");
    target.btnBackRadar = Utils.castView(view, R.id.btn_back_radar, "field 'btnBackRadar'", LinearLayout.class);
    viewBackRadar = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling doClick, so a
    // quick double tap on Back reaches onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    target.tvAddressRadar = Utils.findRequiredViewAsType(source, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
    target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
    // The menu and close icons both call onShowMenuRadarOverlayType; the activity decides from its
    // own state whether this opens or closes the menu.
    view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
    target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
    viewDropMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowMenuRadarOverlayType();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
    target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
    viewCloseRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowMenuRadarOverlayType();
      }
    });
    target.btnDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.btn_drop_menu_radar, "field 'btnDropMenuRadar'", LinearLayout.class);
    target.viewTitleRadar = Utils.findRequiredViewAsType(source, R.id.view_title_radar, "field 'viewTitleRadar'", LinearLayout.class);
    // The layout must hold a WebView with this id, or binding throws before the activity can load
    // any page.
    target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_radar_reload, "field 'btnRadarReload' and method 'onReload'");
    target.btnRadarReload = Utils.castView(view, R.id.btn_radar_reload, "field 'btnRadarReload'", ImageView.class);
    viewRadarReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReload();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radar_gift, "field 'btnRadarGift' and method 'onShowGift'");
    target.btnRadarGift = Utils.castView(view, R.id.btn_radar_gift, "field 'btnRadarGift'", ImageView.class);
    viewRadarGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowGift();
      }
    });
    target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
    target.rlContentRadar = Utils.findRequiredViewAsType(source, R.id.rl_content_radar, "field 'rlContentRadar'", RelativeLayout.class);
    target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
  }

  /**
   * A second call throws, because target is nulled before anything else. The fields are nulled so
   * the activity no longer holds its views.
   */
  @Override
  public void unbind() {
    RadarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBackRadar = null;
    target.tvAddressRadar = null;
    target.tvTypeRadar = null;
    target.ivDropMenu = null;
    target.ivCloseRadar = null;
    target.btnDropMenuRadar = null;
    target.viewTitleRadar = null;
    target.webViewRadar = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.rlProgress = null;
    target.btnRadarReload = null;
    target.btnRadarGift = null;
    target.frDropMenuRadar = null;
    target.rlContentRadar = null;
    target.llAdsRadar = null;

    // Removing each listener drops the view's reference back to target, held by the anonymous
    // click listener.
    viewBackRadar.setOnClickListener(null);
    viewBackRadar = null;
    viewDropMenu.setOnClickListener(null);
    viewDropMenu = null;
    viewCloseRadar.setOnClickListener(null);
    viewCloseRadar = null;
    viewRadarReload.setOnClickListener(null);
    viewRadarReload = null;
    viewRadarGift.setOnClickListener(null);
    viewRadarGift = null;
  }
}
