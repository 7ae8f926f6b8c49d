package com.braneria.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

/**
 * What the SDK needs to know about the device: screen size and density, window layout and which
 * MRAID features it can serve.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static synchronized DeviceInfo getDeviceInfoController(Context context) {
        Context appContext = context.getApplicationContext();
        // One instance per application context; another application context replaces it. Keeping
        // only that context holds no activity alive.
        if (instance == null || instance.context != appContext) {
            instance = new DeviceInfo(appContext);
        }
        return instance;
    }

    /** The display's metrics as they are now (they change with orientation). */
    public DisplayMetrics getUpdatedDisplayMetrics() {
        // New metrics on each call, since width and height swap when the screen rotates.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public float getDensity() {
        return getUpdatedDisplayMetrics().density;
    }

    public int getWidthPixels() {
        return getUpdatedDisplayMetrics().widthPixels;
    }

    public int getHeightPixels() {
        return getUpdatedDisplayMetrics().heightPixels;
    }

    public boolean isCurrentlyFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Pixels above the activity's content: the status bar plus any title bar. */
    public int getTitleAndStatusBarHeight(Activity activity) {
        Window window = activity.getWindow();
        Rect frame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame begins below the status bar, so its top is the status bar's height.
        int statusBarHeight = frame.top;
        // The content view's top inside the decor view is the title bar's height, 0 when there is
        // none.
        int contentTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return statusBarHeight + contentTop;
    }

    /** The ActivityInfo orientation the activity is shown in now, for locking it there. */
    public int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // 180 and 270 give the reversed form of whichever orientation the configuration reports;
        // example: landscape at ROTATION_270 gives SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public boolean hasFrontCamera() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public boolean hasSmsSupport() {
        // Supported when any installed activity can view an sms: URI.
        return canOpen(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
    }

    public boolean hasTelSupport() {
        return canOpen(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:")));
    }

    public boolean hasCalendarSupport() {
        // The same intent CalendarEventIntent builds, so this tells whether that one has an app to
        // open it.
        return canOpen(new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event"));
    }

    /** HTML5 video in a WebView needs hardware acceleration, from Honeycomb on. */
    public boolean hasHtml5VideoSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Saving to the gallery needs the external storage write permission. */
    public boolean hasStorePictureSupport() {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean canOpen(Intent intent) {
        // Flags 0 count every matching activity, not just those marked as default.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
