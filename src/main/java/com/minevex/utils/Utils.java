package com.minevex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minevex.libads.LocationFinder;

import java.io.File;
import java.util.List;

/**
 * Helpers shared by the game and the ad library: sizes, keyboard, dialogs and toasts, store
 * pages, cache trimming, the device's address and its advertising id.
 */
public class Utils {
	static final String TAG = "Utils";

	/** The maker's name in Google Play, for the list of its apps. */
	static final String PUBLISHER_NAME = "Minevex";

	/** The last known location and the address the Geocoder gives for it. */
	public static class AddressData {
		public Location loc;
		public String fullLocation;
	}

	/** Receives the advertising id on the main thread. */
	public interface UtilsClient {
		void callback(String id);
	}

	/**
	 * The cast truncates: 1 dp at density 1.5 gives 1.5, which becomes 1 px.
	 */
	public static int dpToPixel(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing without a view, because the keyboard is hidden through the view's window
		// token.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Shows a message dialog; a null negLabel leaves out the negative button. */
	public static void showDialogBoxMsgWithPNButtons(Activity activity, String title, String msg,
			String posLabel, OnClickListener posListener, String negLabel, OnClickListener negListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(posLabel, posListener);
		if (negLabel != null) {
			builder.setNegativeButton(negLabel, negListener);
		}
		builder.show();
	}

	public static void showToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastMessageAtCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** Opens the maker's list of apps in the Amazon Appstore or in Google Play. */
	public static void showApps(boolean amazonBuild, Activity activity) {
		if (amazonBuild) {
			// The Amazon query is built from this app's package name.
			String query = "?p=" + activity.getPackageName() + "&showAll=1";
			openStore(activity, "amzn://apps/android" + query,
					"http://www.amazon.com/gp/mas/dl/android" + query);
		} else {
			openStore(activity, "market://search?q=pub:" + PUBLISHER_NAME,
					"https://play.google.com/store/search?q=pub:" + PUBLISHER_NAME);
		}
	}

	/** Opens one app's page in the Amazon Appstore or in Google Play. */
	public static void showApp(boolean amazonBuild, Activity activity, String packageName) {
		if (amazonBuild) {
			openStore(activity, "amzn://apps/android?p=" + packageName,
					"http://www.amazon.com/gp/mas/dl/android?p=" + packageName);
		} else {
			openStore(activity, "market://details?id=" + packageName,
					"https://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	/** Opens the store app's link, or the web page when no store app is installed. */
	private static void openStore(Activity activity, String storeUrl, String webUrl) {
		try {
			// With no app for the store link this throws ActivityNotFoundException and the web
			// page opens instead. If nothing opens that either, the second call throws to the
			// caller.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
		}
	}

	/** Deletes what the app and its ad views left in the cache folders. */
	public static void trimAndroidCache(Context context) {
		deleteContents(context.getCacheDir());
		// getExternalCacheDir can be null when external storage is unavailable; deleteContents
		// skips null.
		deleteContents(context.getExternalCacheDir());
	}

	/** Deletes the files that ad views left in the app's files folder. */
	public static void trimAndroidFiles(Context context) {
		// Everything under getFilesDir() is deleted, the app's own files included.
		deleteContents(context.getFilesDir());
	}

	/**
	 * Depth first, because File.delete fails on a non-empty folder. Failed deletes are ignored and
	 * leave the file in place. A null or unreadable folder is skipped.
	 */
	private static void deleteContents(File dir) {
		if (dir == null) return;
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}

	/**
	 * The last known location with its address from the Geocoder (the address lines, or the
	 * coordinates when the Geocoder has none); null without a location.
	 */
	public static AddressData getAddressData(Activity activity) {
		Location loc = LocationFinder.getInstance(activity).getLocation();
		if (loc == null) {
			return null;
		}
		AddressData data = new AddressData();
		data.loc = loc;
		// Fallback such as "12.5,-3.25", kept when the Geocoder gives no lines or throws.
		data.fullLocation = loc.getLatitude() + "," + loc.getLongitude();
		try {
			// getFromLocation is synchronous. Any exception it throws is only logged.
			List<Address> addresses = new Geocoder(activity).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address a = addresses.get(0);
				StringBuilder sb = new StringBuilder();
				// getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped.
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					if (sb.length() > 0) sb.append(", ");
					sb.append(a.getAddressLine(i));
				}
				if (sb.length() > 0) {
					data.fullLocation = sb.toString();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Geocoder: " + e.getMessage());
		}
		return data;
	}

	/**
	 * Reads the advertising id in the background and hands it to the client on the main thread;
	 * when it cannot be read the client is not called.
	 */
	public static void getGaid(final Activity activity, final UtilsClient client) {
		// getAdvertisingIdInfo may not run on the main thread, hence the worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							client.callback(id);
						}
					});
				} catch (Exception e) {
					Log.d(TAG, "Advertising id: " + e.getMessage());
				}
			}
		}).start();
	}
}
