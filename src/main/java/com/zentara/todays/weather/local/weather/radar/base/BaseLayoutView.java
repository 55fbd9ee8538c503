/*
 * Marker interface for custom layouts, adding nothing to BaseView.
 */
package com.zentara.todays.weather.local.weather.radar.base;

public interface BaseLayoutView extends BaseView {

}
