package com.minevex.libads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * App-wide source of the device's last known location, used to target ad requests.
 */
public class LocationFinder {
	private static LocationFinder instance = null;

	private final Context context;

	private LocationFinder(Context context) {
		// Holds the application context, so the singleton keeps no activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context is kept, and later contexts are ignored.
	 */
	public static synchronized LocationFinder getInstance(Context context) {
		if (instance == null) {
			instance = new LocationFinder(context);
		}
		return instance;
	}

	/**
	 * The last known location of the enabled providers, the last listed first; null when none is
	 * known or the app may not read the location.
	 */
	public Location getLocation() {
		Location ll = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			try {
				List<String> providers = locationManager.getProviders(true);
				// Walks from the end of the list. The first non-null location wins, even if it is
				// not the newest.
				for (int i = providers.size() - 1; i >= 0; i--) {
					ll = locationManager.getLastKnownLocation(providers.get(i));
					if (ll != null) break;
				}
			} catch (SecurityException e) {
				ll = null;
			}
		}
		return ll;
	}
}
