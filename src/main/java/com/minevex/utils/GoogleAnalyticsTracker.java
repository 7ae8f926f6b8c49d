package com.minevex.utils;

import android.content.Context;
import android.util.Log;

/**
 * App-wide analytics tracker; getInstance() is null until the app calls init. The analytics
 * service itself is outside this project, so each event is recorded with android.util.Log.
 */
public class GoogleAnalyticsTracker {
	static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance = null;

	private final String appName;

	private GoogleAnalyticsTracker(Context context) {
		appName = context.getPackageName();
	}

	/**
	 * Later calls keep the first instance, which holds the application context.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker(context.getApplicationContext());
		}
	}

	/**
	 * Null before init, so callers must check.
	 */
	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void trackEvent(String category, String action, int value) {
		Log.i(TAG, appName + " event: " + category + " / " + action + " / " + value);
	}
}
