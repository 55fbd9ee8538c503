/*
 * Application subclass that owns the shared Volley RequestQueue and keeps a static handle to
 * itself. Other classes, such as the fetchers' timeouts, reach the queue through getInstance to
 * add requests or cancel them by tag. onCreate stores the instance, installs MultiDex and
 * re-registers a clock receiver through WidgetState. A static enabled flag is switched by enable
 * and disable.
 */
package com.zentara.todays.weather.local.weather.radar.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zentara.todays.weather.local.weather.radar.widgets.WidgetState;

public class BaseApplication extends android.support.multidex.MultiDexApplication {
	
	public static final String TAG = "BaseApplication";
	
	private RequestQueue requestQueue;
		
	/**
	 * Set by onCreate and returned by getInstance.
	 */
	private static BaseApplication instance;
	private static boolean enabled = false;
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	public static void enable() {
		enabled = true;
	}
	
	public static void disable() {
		enabled = false;
	}
	
	/**
	 * Returns the instance that onCreate stored; it is synchronized so that concurrent first calls
	 * see a single value.
	 */
	public static synchronized BaseApplication getInstance() {
		if (instance == null) {
			instance = new BaseApplication();
		}
		return instance;
	}
	
	/**
	 * Built lazily on first use from the application context, then reused for every later request.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}
	
	/**
	 * A null or empty tag falls back to TAG, so each queued request carries a tag that cancelAll
	 * can match.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		android.support.multidex.MultiDex.install(this);

		// Unregister and register each sit in their own try, so an exception from the first still
		// lets the second run.
		try {
			WidgetState.unregisterClockReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			WidgetState.registerClockReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Asks the runtime for a garbage collection when the system reports low memory.
		Runtime run = Runtime.getRuntime();
        run.gc();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
