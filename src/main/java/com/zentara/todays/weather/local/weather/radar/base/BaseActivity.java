/*
 * Base activity that hides the soft keyboard when a touch ends outside a focused text field,
 * forwards activity results to every attached support fragment, and creates a material dialog in
 * onCreate. It registers itself with the shared settings and location notifiers in onCreate and
 * unregisters in onDestroy, so a subclass that overrides either method must call super. The
 * unit-change and layout-attached hooks are empty for subclasses to override.
 */
package com.zentara.todays.weather.local.weather.radar.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;
import com.zentara.todays.weather.local.weather.radar.weather.listener.settings.SettingsChangeListener;
import com.zentara.todays.weather.local.weather.radar.weather.listener.location.LocationChangeListener;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, SettingsChangeListener, LocationChangeListener {

    private ProgressDialog progressDialog;
    private MaterialDialog materialDialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        // Focus is read before dispatch to decide whether a text field was being edited, while the
        // bounds test below uses whatever has focus after dispatch.
        boolean ret = super.dispatchTouchEvent(ev);
        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the focused view's parent coordinates so they
            // can be compared with getLeft and getRight; for example, left 20 at screen x 100 with
            // raw x 150 gives 70.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                // Failures while hiding the keyboard are ignored, so touch dispatch still returns
                // its result.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }
            }
        }
        return ret;
    }

    public BaseActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        AdHolder.settingsNotifier.register(this);
        AdHolder.locationNotifier.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are pushed to each fragment explicitly; null entries in the fragment list are
        // skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment!=null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDialog() {
        materialDialog = WeatherUtils.createDialog(this);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissMaterialDialog(){
        if (materialDialog!=null && materialDialog.isShowing()){
            // Any exception from dismiss is swallowed so that teardown can continue.
            try {
                materialDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissMaterialDialog();
        materialDialog = null;
        progressDialog = null;
        AdHolder.settingsNotifier.unregister(this);
        AdHolder.locationNotifier.unregister(this);
        super.onDestroy();
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onDistanceUnitChanged() {

    }

    public void onBaseLayoutAttached() {

    }
}
