/*
 * Empty root interface that bounds the view type a Presenter can hold.
 */
package com.zentara.todays.weather.local.weather.radar.base;

public interface MvpView {

}
