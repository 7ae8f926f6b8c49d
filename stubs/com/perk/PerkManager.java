/*
 * Stand-in for the Perk rewards service's client (an outside service that is not served here).
 * It keeps the events the app reports, in order.
 */
package com.perk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PerkManager {
	private static final List<String> trackedEvents = new ArrayList<String>();

	public static void trackEvent(Context context, String eventKey) {
		trackedEvents.add(eventKey);
	}

	public static List<String> getTrackedEvents() {
		return trackedEvents;
	}
}
