/*
 * Stand-in for the vPoints rewards service's client (an outside service that is not served here).
 * It counts the user activity the app rewards and its portal is a dialog showing that count.
 */
package com.vpoints;

import android.app.Activity;
import android.app.AlertDialog;

public class VPointsManager {
	private static int rewardedActivities = 0;
	private final Activity activity;

	public VPointsManager(Activity activity) {
		this.activity = activity;
	}

	public void rewardUserActivity() {
		rewardedActivities++;
	}

	public static int getRewardedActivities() {
		return rewardedActivities;
	}

	public void showPortal() {
		new AlertDialog.Builder(activity)
				.setTitle("vPoints")
				.setMessage("Rewarded activities: " + rewardedActivities)
				.setPositiveButton("OK", null)
				.show();
	}
}
