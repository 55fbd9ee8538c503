/*
 * Holds one view reference between attachView and detachView; getView returns null before
 * attaching and after detaching.
 */
package com.zentara.todays.weather.local.weather.radar.base;

public abstract class Presenter<V extends MvpView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

}
