/*
 * Application subclass that holds process-wide state: a static instance set in onCreate, a static
 * ready flag that other code sets and clears, and one Volley request queue made on first use.
 * addToRequestQueue tags each request and adds it to that shared queue, so requests can later be
 * found by tag. onCreate also turns off debug logging and registers the screen-state receiver.
 */
package com.elretec.world;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elretec.world.news.WeatherNewsHelper;
import com.utility.DebugLog;

public class BaseApplication extends MultiDexApplication {
	public static final String TAG = BaseApplication.class.getSimpleName();
	private RequestQueue requestQueue;
	private static BaseApplication instance;
	private static boolean ready = false;


	public static boolean isReady() {
		return ready;
	}
	public static void setReady() {
		ready = true;
	}
	public static void clearReady() {
		ready = false;
	}


	public static synchronized BaseApplication getInstance() {
		if (instance == null) {
			instance = new BaseApplication();
		}
		return instance;
	}


	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Built lazily with the application context, so the one queue is not tied to any
			// activity's lifetime.
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}


	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// Tags the request, falling back to the class tag
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stores the framework-created object, so getInstance returns it from here on.
		instance = this;
		android.support.multidex.MultiDex.install(this);
		DebugLog.DEBUG = false;
		WeatherNewsHelper.registerScreenStateReceiver(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
