/*
 * Shared base for the weather screens. It creates a WeatherPresenter for itself, registers with
 * AdHolder's settings, location and time notifiers in onCreate, and unregisters in onDestroy, so
 * subclasses get those callbacks only between the two. All network, error and change callbacks are
 * empty here, and a subclass overrides just the ones it needs. Unit and time-format preferences
 * are read fresh on each call from PreferenceHelper string values. They use the context from
 * getContext, which returns KeyboardDismissBaseActivity's current activity rather than the host.
 */
package com.zentara.todays.weather.local.weather.radar.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentara.todays.weather.local.weather.radar.MainActivity;
import com.zentara.todays.weather.local.weather.radar.activities.KeyboardDismissBaseActivity;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.network.WeatherCallback;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;
import com.zentara.todays.weather.local.weather.radar.weather.WeatherPresenter;
import com.zentara.todays.weather.local.weather.radar.weather.listener.location.LocationChangeListener;
import com.zentara.todays.weather.local.weather.radar.weather.listener.settings.SettingsChangeListener;
import com.zentara.todays.weather.local.weather.radar.weather.listener.time.TimeChangeListener;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, 
		WeatherCallback, SettingsChangeListener, LocationChangeListener, TimeChangeListener {
	
	/**
	 * Captured once when the fragment object is built, from MainActivity's static instance at that
	 * moment.
	 */
	public MainActivity mainActivity = MainActivity.getInstance();
	private WeatherPresenter presenter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		presenter = new WeatherPresenter(this);
		
		// Each register call here is paired with an unregister in onDestroy, which ties the
		// subscription to the fragment's create-to-destroy span.
		AdHolder.settingsNotifier.register(this);
		AdHolder.locationNotifier.register(this);
		AdHolder.timeNotifier.register(this);
	}

	@Override
	public void onDestroy() {
		
		AdHolder.settingsNotifier.unregister(this);
		AdHolder.locationNotifier.unregister(this);
		AdHolder.timeNotifier.unregister(this);
		
		super.onDestroy();
	}

	@Override
	public Context getContext() {
		return KeyboardDismissBaseActivity.getCurrent();
	}
	
	
	
	/**
	 * Boolean.parseBoolean yields true only for "true", ignoring case, so a missing or other
	 * stored value means false; the two methods below follow the same rule.
	 */
	public boolean isTimeFormat12h() {
		String typeString = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext());
		return Boolean.parseBoolean(typeString);
	}

	public boolean isFahrenheit() {
		String typeString = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext());
		return Boolean.parseBoolean(typeString);
	}
	
	public boolean isKmDistance() {
		String typeString = PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getContext());
		return Boolean.parseBoolean(typeString);
	}
	
	public void showToast(String text){
		// Prefixing with an empty string turns a null text into the word "null" instead of passing
		// null to Toast.
		Toast.makeText(MainActivity.getInstance(), ""+text, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

	@Override
	public void onTimeTick() {
		
	}

	@Override
	public void onTimeFormatChanged() {
		
	}

	@Override
	public void onTemperatureUnitChanged() {
		
	}

	@Override
	public void onDistanceUnitChanged() {
		
	}

	@Override
	public void onRequestFailed(RequestType requestType, int resultCode,
			String response) {
		
	}

	@Override
	public void onRequestSucceeded(RequestType requestType,
			String response, String url) {
		
	}

}
