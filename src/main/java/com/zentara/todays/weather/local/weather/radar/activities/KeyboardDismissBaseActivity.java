/*
 * Base activity that hides the soft keyboard when a tap ends outside the focused EditText. It
 * keeps the latest created or resumed instance in a static field, read through getCurrent. It
 * hands activity results to each attached fragment before the framework's own handling. The Back
 * key goes to finishOnce, whose flag lets finish run at most once until onStop resets it. The
 * network and Volley callbacks are empty, so subclasses override only those they use.
 */
package com.zentara.todays.weather.local.weather.radar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.network.WeatherCallback;

public class KeyboardDismissBaseActivity extends AppCompatActivity implements Response.ErrorListener, WeatherCallback {
    /**
     * Set in both onCreate and onResume, so it holds whichever instance started or came to the
     * front last; nothing here clears it.
     */
    private static KeyboardDismissBaseActivity currentActivity;
    /**
     * Guard for finishOnce; onStop sets it back to false.
     */
    private boolean finishing = false;

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        View currentFocus = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(motionEvent);
        if (currentFocus instanceof EditText) {
            View focusedView = getCurrentFocus();
            int[] location = new int[2];
            focusedView.getLocationOnScreen(location);
            // Converts the screen tap into the field's parent coordinates so it can be compared
            // with the field's bounds. For example, a field with left 20 drawn at screen x 100 and
            // tapped at raw x 150 gives 150 + 20 - 100 = 70.
            float rawX = (motionEvent.getRawX() + ((float) focusedView.getLeft())) - ((float) location[0]);
            float rawY = (motionEvent.getRawY() + ((float) focusedView.getTop())) - ((float) location[1]);
            // Only a finished tap outside the field hides the keyboard.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && (rawX < ((float) focusedView.getLeft()) || rawX >= ((float) focusedView.getRight()) || rawY < ((float) focusedView.getTop()) || rawY > ((float) focusedView.getBottom()))) {
                // Any failure, such as there being no focused window view, is swallowed and the
                // keyboard is left as it was.
                try {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return handled;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Null is passed instead of savedInstanceState, so the framework restores no saved state
        // here, fragments included.
        super.onCreate(null);
        currentActivity = this;

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Each non-null fragment gets the result, and an exception from any of them is ignored
            // so the activity's own handling still runs.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception ex) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    protected void onStop() {
        super.onStop();
        finishing = false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        // Back is consumed here and goes through finishOnce instead of the default handling.
        finishOnce();
        return false;
    }

    public static KeyboardDismissBaseActivity getCurrent() {
        return currentActivity;
    }

    /**
     * The check and set are synchronized, so repeated Back presses call finish only once until
     * onStop clears the flag.
     */
    protected synchronized void finishOnce() {
        if (!finishing) {
            finishing = true;
            super.finish();
        }
    }

    @Override
    public void onRequestFailed(RequestType requestType, int error, String message) {
    }

    @Override
    public void onRequestSucceeded(RequestType requestType, String response, String searchText) {
    }

    public void onErrorResponse(VolleyError volleyError) {
    }

    public Context asContext() {
        return this;
    }
}
