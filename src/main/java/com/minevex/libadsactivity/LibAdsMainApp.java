package com.minevex.libadsactivity;

import android.app.Application;

import com.minevex.utils.GoogleAnalyticsTracker;
import com.obvefen.core.Session;

/**
 * Application of the ad library: sets up the app-wide analytics tracker and rewards session.
 */
public class LibAdsMainApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity, so GoogleAnalyticsTracker.getInstance() is set by the time
		// activities use it.
		GoogleAnalyticsTracker.init(this);
		Session.start(this);
	}
}
