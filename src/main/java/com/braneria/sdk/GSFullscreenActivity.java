/*
 * Shows a fullscreen ad in a translucent fullscreen Activity. It takes the ad from the static
 * GSFullscreenAd.adToDisplay slot on creation and clears that slot on close. The ad view sits in a
 * FrameLayout that the ad's video controller also uses as its root. openCameraPreview opens a
 * camera through the inner CameraProxy, starts a periodic autofocus timer and rebuilds the layout
 * so the preview sits behind the ad view, with rotation locked. takeScreenshot then asks the
 * camera for a picture; onPictureTaken reorients it, draws the ad view's rendering over it and
 * inserts the result into the media store. When the ad's reported orientation differs from the
 * last one sent, it is forwarded to the ad's web view as a JavaScript 'orientationchange' event.
 */
package com.braneria.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.braneria.sdk.core.DeviceInfo;
import com.braneria.sdk.core.FullscreenAdView;
import com.braneria.sdk.core.Log;
import com.braneria.sdk.core.UiThreadHandler;
import com.braneria.sdk.core.camera.CameraOrientationStrategy;
import com.braneria.sdk.core.camera.CameraPreview;
import com.braneria.sdk.core.camera.CaptivateOrientationStrategy;
import com.braneria.sdk.core.video.FullscreenAdVideoController;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Camera.PictureCallback so the activity itself can be handed to the camera as the
 * receiver of captured JPEG data.
 */
public final class GSFullscreenActivity extends Activity implements
        Camera.PictureCallback {

    /**
     * The ad being shown: taken from the static slot in onCreate and set to null again in
     * closeActivity.
     */
    private GSFullscreenAd fullscreenAdToDisplay;
    private FullscreenAdView mainView;
    private FrameLayout mainLayout;
    private FullscreenAdVideoController videoController;
            
    /**
     * Last orientation value broadcast to the web view. It starts at -1, so the first check
     * broadcasts unless the ad itself reports -1.
     */
    private int savedOrientation = -1;
    
    private CameraOrientationStrategy orientationStrategy;
    
    /**
     * Background timer that repeatedly asks the preview to autofocus. Both onBackPressed and
     * closeActivity cancel it.
     */
    private Timer autoFocusTimer;
    private CameraPreview cameraPreview;
    private CameraProxy cameraProxy;

    /**
     * Whether the open camera faces the user. It is passed to the orientation strategy when a
     * captured image is reoriented.
     */
    private boolean frontFacing = false;
    
    /**
     * Wraps one Camera and the index it was opened with. Front and back are chosen by the fixed
     * indexes 1 and 0 passed to Camera.open, not by looking up each camera's facing.
     */
    private class CameraProxy {
        private static final int BACK_CAMERA = 0;
        private static final int FRONT_CAMERA = 1;

        private Camera camera;
        private int cameraId = BACK_CAMERA;
        
        public CameraProxy() {
            
        }
        
        /**
         * Only logs the facing reported for each camera index; it changes no state.
         */
        public void check() {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    Log.d("Has front camera");
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    Log.d("Has back camera");
                } else {
                    Log.d("Has no camera?");
                }
            }
        }
        
        /**
         * From GINGERBREAD on, index 1 is opened only when front was asked for and DeviceInfo
         * reports a front camera; otherwise index 0 is opened. Older levels open the default
         * camera and record BACK_CAMERA. Any exception is logged and null is returned, so callers
         * must check the result.
         */
        public Camera openCamera(boolean frontFacing) {
            Camera result = null;

            DeviceInfo di = DeviceInfo.getDeviceInfoController(getApplicationContext());
            try {
                // Build.VERSION.SDK is a string, so it is parsed here. A parse failure lands in
                // the catch below and yields null.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
                    if (frontFacing && di.hasFrontCamera()) {
                        this.cameraId = FRONT_CAMERA;
                    } else {
                        this.cameraId = BACK_CAMERA;
                    }
                    this.camera = Camera.open(this.cameraId);
                    result = this.camera;
                } else {
                    Camera oldCamera = this.camera;
                    
                    this.camera = Camera.open();
                    
                    this.cameraId = BACK_CAMERA;
                    result = this.camera;
                        
                    if (this.camera == null) {
                        return null;
                    }
                }
            } catch (Exception e) {
                Log.e("CameraProxy.openCamera() failed due to " + e.getMessage());
            }
            
            return result;
        }
        
        /**
         * Returns the index from the last openCamera call. With no camera open it only logs, and
         * still returns the default BACK_CAMERA.
         */
        public int getCameraId() {
            if (this.camera == null) {
                Log.e("Camera is null");
            }
            return this.cameraId;
        }
        
        /**
         * Does nothing when no camera is open. Only the JPEG callback is passed, so onPictureTaken
         * receives compressed bytes.
         */
        public void takePicture(Camera.PictureCallback pictureCallback) {
            if (this.camera != null) {
                this.camera.takePicture(null, null, pictureCallback);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is built with it.
        this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
        super.onCreate(savedInstanceState);
        if (GSFullscreenAd.adToDisplay == null) {
            // We've been disposed so we need to get out!
            this.finish();
            return;
        }

        this.fullscreenAdToDisplay = GSFullscreenAd.adToDisplay;

        this.videoController = this.fullscreenAdToDisplay.videoController;

        this.fullscreenAdToDisplay.setActivity(this);

        this.videoController.setActivity(this);

        // Add the view that the Fullscreen Ad displays
        this.mainView = new FullscreenAdView(this, this.fullscreenAdToDisplay);
        // closeActivity hid the ad's one web view when it was last shown
        this.fullscreenAdToDisplay.getWebView().setVisibility(View.VISIBLE);
        
        // Root layout holding the ad view and, once opened, the camera preview
        this.mainLayout = new FrameLayout(this);
        
        
        // Runs before the content view is set, and while savedOrientation is still -1, so the web
        // view receives the starting orientation.
        this.detectOrientationChange();

        // Set the view to be hardware accelerated
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Add the ad view to be displayed
        this.mainLayout.addView(this.mainView);

        // Set up the video controller to work with this Activity
        this.videoController.setRootLayout(this.mainLayout);

        // Set the view for this Activity
        this.setContentView(this.mainLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops any lock set by setUpCameraLayout, returning to sensor-driven rotation.
        this.unlockOrientation();
    }

    /**
     * Must run before takeScreenshot can capture anything. If no camera opens it returns early;
     * cameraProxy then holds a null camera, so takeScreenshot does nothing.
     */
    public void openCameraPreview(boolean frontFacing) {
        this.frontFacing = frontFacing;
        
        this.cameraProxy = new CameraProxy();
        Camera theCamera = this.cameraProxy.openCamera(this.frontFacing);

        if (theCamera == null) {
            return;
        }

        // Facing is recomputed from the index actually opened. For example, asking for front on a
        // device without one opens index 0 and sets frontFacing to false.
        this.frontFacing = (this.cameraProxy.getCameraId() == CameraProxy.FRONT_CAMERA);
        
        this.cameraPreview = new CameraPreview(this, theCamera, this.cameraProxy.getCameraId());

        this.autoFocusTimer = new Timer();
        // First autofocus after 500 ms, then every 2000 ms. This runs on the Timer's own thread,
        // not the UI thread.
        this.autoFocusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (cameraPreview != null) {
                    cameraPreview.autoFocus();
                }

            }
        }, 500, 2000);
        
        this.orientationStrategy = new CaptivateOrientationStrategy();

        // The strategy is set before the layout is built, so it exists by the time any picture
        // arrives in onPictureTaken.
        this.setUpCameraLayout();
    }

    private void unlockOrientation() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);       
    }

    /**
     * Pins the activity to the orientation getScreenOrientation computes from the current display
     * rotation.
     */
    public void lockOrientation() {
        setRequestedOrientation(this.getScreenOrientation());
    }
    
    /**
     * Posted through UiThreadHandler so the view changes run on the UI thread whichever thread
     * called openCameraPreview.
     */
    private void setUpCameraLayout() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;

                // COMPLEX_UNIT_PX returns the value unchanged, so the preview gets the full
                // display size in pixels, for example 1080×1920.
                int previewWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX, width, getResources()
                                .getDisplayMetrics());
                int previewHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX, height, getResources()
                                .getDisplayMetrics());

                // A view can have only one parent, so the ad view is detached here before it is
                // re-added to the container.
                mainLayout.removeView(mainView);
                
                RelativeLayout cameraContainer = new RelativeLayout(
                        GSFullscreenActivity.this);
                RelativeLayout.LayoutParams cameraContainerParams = new RelativeLayout.LayoutParams(
                        previewWidth, previewHeight);

                cameraContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                cameraContainer.addView(cameraPreview, cameraContainerParams);
                
                RelativeLayout.LayoutParams fillParentParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                // RelativeLayout draws children in the order they are added, so the ad view, added
                // after the preview, is drawn over the camera image.
                cameraContainer.addView(mainView, fillParentParams);
                
                mainLayout.addView(cameraContainer);

                // Locking after the layout keeps the display at the rotation the preview was sized
                // for.
                lockOrientation();
            }
        });
    }
    
    /**
     * Does nothing unless openCameraPreview has created the proxy. The result arrives later,
     * asynchronously, in onPictureTaken.
     */
    public void takeScreenshot() {
        if (this.cameraProxy != null) {
            this.cameraProxy.takePicture(this);
        }
    }
        
    /**
     * Android calls this only for configuration changes the activity handles itself. The ad's
     * orientation is rechecked here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.detectOrientationChange();
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation constant. The device's natural
     * orientation is inferred by comparing the current width and height with the rotation. For
     * example, a tablet at rotation 90 that is 800 wide and 1280 high is natural landscape, so it
     * maps to PORTRAIT.
     */
    private int getScreenOrientation() {
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
            (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) && width > height) {
            // Natural portrait case. For example, rotation 90 with width 1920 and height 1080
            // gives LANDSCAPE.
            switch(rotation) {
            case Surface.ROTATION_0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;              
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;              
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;              
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;              
                break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Natural landscape or square case: rotation 0 is landscape, and rotations 90 and 270
            // map to the two portrait variants.
            switch(rotation) {
            case Surface.ROTATION_0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;              
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;              
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;              
                break;
            }
        }

        return orientation;
    }

    /**
     * Broadcasts only on change, using the ad's getOrientation rather than the activity's
     * configuration. For example, with savedOrientation at -1 and the ad reporting 0, the script
     * "EventHandler.broadcastEvent('orientationchange', 0);" runs and 0 is stored; a second call
     * that still sees 0 does nothing.
     */
    private void detectOrientationChange() {
        if (this.fullscreenAdToDisplay != null) {
            int currentOrientation = this.fullscreenAdToDisplay.getOrientation();

            if (currentOrientation != this.savedOrientation) {
                this.fullscreenAdToDisplay
                        .getWebView()
                        .execJavascript(
                                "EventHandler.broadcastEvent('orientationchange', "
                                        + this.fullscreenAdToDisplay
                                                .getOrientation() + ");");
                this.savedOrientation = currentOrientation;
            }
        }
    }

    /**
     * The requested orientation is applied first, but whether an event fires depends only on what
     * the ad then reports.
     */
    public void setOrientation(int orientation) {
        this.setRequestedOrientation(orientation);
        this.detectOrientationChange();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Without prior interaction the ad is closed through closeThroughRAC first. closeActivity
        // below runs in every case, so leaving the activity always ends the ad.
        if (!this.fullscreenAdToDisplay.hadInteraction()) {
            this.fullscreenAdToDisplay.closeThroughRAC();
        }

        this.closeActivity();
    }

    /**
     * Does not call super, so the activity is not finished here. It stops autofocus, tells the
     * video it is closing and leaves closing to the ad through closeThroughRAC.
     */
    @Override
    public void onBackPressed() {
        if (this.autoFocusTimer != null) {
            this.autoFocusTimer.cancel();
            this.autoFocusTimer.purge();
        }
        
        // Make sure that the video knows its being closed
        this.videoController.closeVideo();
        this.fullscreenAdToDisplay.closeThroughRAC();
    }

    /**
     * Stops autofocus, unlinks and hides the ad view, and releases the video and controller state.
     * Clearing the static slot makes any later onCreate finish at once until a new ad is placed
     * there. The web view is hidden and cleared both through the slot and through the instance
     * field that onCreate filled from it.
     */
    private void closeActivity() {
        if (this.autoFocusTimer != null) {
            this.autoFocusTimer.cancel();
            this.autoFocusTimer.purge();
        }
        
        this.mainView.unlinkAd();
        this.mainView.setVisibility(View.GONE);
        this.videoController.clearReferences();
        this.fullscreenAdToDisplay.clearControllerState();
        this.fullscreenAdToDisplay.stopAccelerometer();
        GSFullscreenAd.adToDisplay.getWebView().setVisibility(View.GONE);
        GSFullscreenAd.adToDisplay.getWebView().clearView();
        GSFullscreenAd.adToDisplay = null;

        this.fullscreenAdToDisplay.getWebView().setVisibility(View.GONE);
        this.fullscreenAdToDisplay.getWebView().clearView();
        this.fullscreenAdToDisplay = null;

        this.finish();
    }

    public void onPictureTaken(byte[] picture, Camera camera) {
        try {
            // Android stops the preview after a picture is taken, so it is restarted to keep the
            // live view running behind the ad.
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            this.onBackPressed();
        }
        
        // Image properly reoriented ignoring screen orientation
        Bitmap cameraImage = BitmapFactory.decodeByteArray(picture, 0, picture.length);

        // The configuration orientation and the facing flag together tell the strategy how to turn
        // the raw camera image.
        int currentOrientation = this.getResources().getConfiguration().orientation;
        cameraImage = this.orientationStrategy.reorient(cameraImage, this.frontFacing, currentOrientation);
        
        // Setup a bitmap to hold the screenshot
        View rootView = this.mainView.getRootView();
        Bitmap returnedBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);

        // Draw frame on canvas
        Canvas canvas = new Canvas(returnedBitmap);
        rootView.draw(canvas);

        // Capture screenshot for reuse
        rootView.setDrawingCacheEnabled(true);
        Bitmap overlay = rootView.getDrawingCache();
        Bitmap bmOverlay = Bitmap.createBitmap(overlay);
        rootView.setDrawingCacheEnabled(false);        

        // Force the cameraImage to be the same size as the screenshot
        cameraImage = Bitmap.createScaledBitmap(cameraImage, bmOverlay.getWidth(), bmOverlay.getHeight(), true);
        
        // Setup a bitmap to perform final compositing
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap composite = Bitmap.createBitmap(bmOverlay.getWidth(), bmOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas compositeCanvas = new Canvas(composite);

        // Composite the layers
        Matrix matrix = new Matrix();
        // The camera image is drawn first and the overlay second, both with an identity matrix, so
        // transparent parts of the overlay show the photo beneath.
        compositeCanvas.drawBitmap(cameraImage, matrix, null);
        compositeCanvas.drawBitmap(bmOverlay, matrix, null);

        // Save the composite to the gallery
        this.saveImageWithExifInterfaceFix(composite);
    }

    /**
     * Inserts the bitmap into the media store, then broadcasts a media-scan intent for the
     * external storage directory. A null insert result skips the broadcast.
     */
    private void saveImage(Bitmap bitmap) {
        String savedFilename = MediaStore.Images.Media.insertImage(this
                .getContentResolver(), bitmap, "conversant-sdk",
                "hello");
        if (savedFilename != null) {
            Intent updateMediaIntent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri
                            .parse("file://"
                                    + Environment.getExternalStorageDirectory()));
            this.sendBroadcast(updateMediaIntent);
        }
    }

    /**
     * Saves the composite, broadcasts a media scan and reads the EXIF orientation using the string
     * the insert returned. For 90, 180 or 270 it saves an extra rotated copy through saveImage.
     * The ad's fireImageSaved runs whenever the insert returned non-null, even after a logged
     * IOException.
     */
    private void saveImageWithExifInterfaceFix(Bitmap bitmap) {
        String savedFilename = MediaStore.Images.Media.insertImage(this
                .getContentResolver(), bitmap, "conversant-sdk",
                "hello");
        
        if (savedFilename != null) {
            Intent updateMediaIntent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri
                            .parse("file://"
                                    + Environment.getExternalStorageDirectory()));
            this.sendBroadcast(updateMediaIntent);

            // If the saved image carries an EXIF rotation tag, save a copy
            // rotated by that angle as well.
            try {
                ExifInterface exif = new ExifInterface(savedFilename);
                // Fetch the EXIF-specified orientation
                int exifOrientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);

                // Turn the exifOrientation into an angle we can use
                int angle = 0;
                switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    angle = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    angle = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    angle = 270;
                    break;
                }
                }

                // Any other EXIF value, including NORMAL (the default when the tag is absent),
                // leaves angle at 0 and saves no copy.
                if (angle != 0) {
                    // if we found a rotation arg, apply it
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    // Setting pre rotate
                    Matrix mtx = new Matrix();
                    mtx.preRotate(angle);

                    // Rotating Bitmap
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false)
                            .copy(Bitmap.Config.ARGB_8888, true);

                    // Save the rotated image
                    this.saveImage(bitmap);
                }
            } catch (IOException e) {
                Log.e(e.getMessage());
            }

            this.fullscreenAdToDisplay.fireImageSaved();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
}
