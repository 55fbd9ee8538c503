/*
 * Marker interface implemented by BaseActivity and extended by BaseLayoutView, adding nothing of
 * its own.
 */
package com.zentara.todays.weather.local.weather.radar.base;

public interface BaseView extends MvpView {

}
