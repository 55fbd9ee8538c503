/*
 * FrameLayout base that, when built with a BaseActivity context, keeps that activity and calls its
 * onBaseLayoutAttached hook during construction.
 */
package com.zentara.todays.weather.local.weather.radar.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseLayout extends FrameLayout implements BaseLayoutView {

    private BaseActivity activity;

    public BaseLayout(Context context) {
        super(context);
        attachActivity(context);
    }

    /**
     * Runs from the constructor, before subclass fields are set; with any other kind of context,
     * getBaseActivity returns null.
     */
    private void attachActivity(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onBaseLayoutAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    protected abstract void setupRecyclerView();
}
