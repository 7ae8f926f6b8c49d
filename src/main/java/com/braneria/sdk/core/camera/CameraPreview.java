/*
 * Shows a live camera preview on a SurfaceView and sizes it to match the camera's output. The
 * constructor reads the supported preview and picture sizes. surfaceCreated attaches the camera
 * and picks auto focus. surfaceChanged picks the preview size closest in aspect ratio to the
 * surface and a matching picture size, resizes the view to fit, sets the display rotation and
 * starts the preview. surfaceDestroyed releases the camera, and surfaceChanged, autoFocus and
 * surfaceDestroyed do nothing once camera is null.
 */
package com.braneria.sdk.core.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.braneria.sdk.core.Log;
import com.braneria.sdk.utils.FastIntMap;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {   
	public static final FastIntMap DEVICE_ORIENTATION_ANGLE = new FastIntMap();
	
	static { // maps display rotation to its angle in degrees
		DEVICE_ORIENTATION_ANGLE.put(Surface.ROTATION_0, 0);
		DEVICE_ORIENTATION_ANGLE.put(Surface.ROTATION_90, 90);
		DEVICE_ORIENTATION_ANGLE.put(Surface.ROTATION_180, 180);
		DEVICE_ORIENTATION_ANGLE.put(Surface.ROTATION_270, 270);
	}
	
	private Activity activity;
	private Camera camera;
	private SurfaceHolder holder;
	private int cameraId;

	/**
	 * These lists are filled once from the camera parameters. changeSurface removes preview sizes
	 * that fail to start, so later choices skip them.
	 */
	private List<Camera.Size> previewSizes, pictureSizes;
	private Camera.Size currentPreviewSize, currentPictureSize;
	/**
	 * Set when changeSurface has just resized the view and is waiting for the next surfaceChanged.
	 * That next call skips size selection and only starts the preview.
	 */
	private boolean onConfiguringSurface = false;
	/**
	 * Nesting level of surfaceChanged: 1 for a call from the surface, 2 or more when changeSurface
	 * retries after a failed startPreview.
	 */
	private int callDepth = 0;

	public CameraPreview(Activity activity, Camera camera, int cameraId) {
		super(activity);
		this.activity = activity;
		this.camera = camera;
		this.cameraId = cameraId;

		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		final Parameters parameters = camera.getParameters();
		previewSizes = parameters.getSupportedPreviewSizes();
		pictureSizes = parameters.getSupportedPictureSizes();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);

			Camera.Parameters params = camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(params);
			}
		} catch (IOException e) {
			// Releasing and nulling the camera here turns the later null-checked callbacks into
			// no-ops.
			camera.release();
			camera = null;
			Log.e("Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(camera != null){
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		callDepth++;		
		changeSurface(width, height);
		callDepth--;
	}

	private void changeSurface(int width, int height) {
		if(camera != null){
			camera.stopPreview();
			boolean isPortraitMode = isPortraitMode();

			//Update camera and layout sizes
			if(!onConfiguringSurface){
				currentPreviewSize = computeBestPreviewSize(isPortraitMode, width, height);
				currentPictureSize = computeBestPictureSize(currentPreviewSize);

				onConfiguringSurface = updateCameraLayoutSize(isPortraitMode, width, height, currentPreviewSize);

				// A retry (callDepth 2 or more) goes on to start the preview even if the layout
				// changed, rather than waiting for another callback.
				if(onConfiguringSurface && callDepth <= 1){
					//if the layout was changed, return, as this will be called again
					return;
				}         
			}

			Parameters parameters = camera.getParameters();
			setCameraDisplayOrientation(parameters);

			//Surface configuration is done
			onConfiguringSurface = false;

			try{
				camera.startPreview();
			}catch(Exception e){
				// Drops the failing size and retries through surfaceChanged, which raises
				// callDepth and recomputes sizes. For example, with 1280x720 and 640x480, a
				// failure on the first retries with the second. An empty list ends the retries.
				previewSizes.remove(currentPreviewSize);
				if(previewSizes.size() > 0){
					surfaceChanged(null, 0, width, height);
				}else{
					Log.e("Preview gave up...!");
				}
			}
		}
	}

	public void autoFocus() {
		if(camera != null) {
			try {
				camera.autoFocus(new AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						Log.d("autofocus: " + success);
					}
				});
			} catch (RuntimeException e) {
				Log.d("Camera released already");
			}
		}
	}

	/**
	 * In portrait the surface's width and height are swapped before taking the ratio. For example,
	 * a 1080x1920 portrait surface wants 1920/1080 ≈ 1.78, so 1280x720 (1.78) beats 640x480
	 * (1.33). Because the test is strict, ties keep the earlier size.
	 */
	private Size computeBestPreviewSize(boolean isPortraitMode, int width, int height) {
		int prevTargetWidth = (isPortraitMode)? height : width;
		int prevTargetHeight = (isPortraitMode)? width : height;
		float wantedRatio = (float) prevTargetWidth / prevTargetHeight;

		Size bestSize = null;
		// We calculate the diff between expected ratio & candidate ratio. 
		//Then choose the minimum
		float minDiff = Float.MAX_VALUE;

		for (Camera.Size size : previewSizes) {
			float currRatio = (float)size.width / size.height;
			float diff = Math.abs(wantedRatio - currRatio);
			if(diff < minDiff) {
				bestSize = size;
				minDiff = diff;
			}
		}

		return bestSize;
	}

	/**
	 * Prefers a picture size equal to the preview size. Otherwise it falls back to the one whose
	 * aspect ratio is closest to the preview's.
	 */
	private Size computeBestPictureSize(Size previewSize){
		Camera.Size bestSize = null;

		//First search preview size
		for(Size size: pictureSizes){ 
			if(size.equals(previewSize)){
				bestSize = size;
				break;
			}
		}

		//if not found, choose min diff
		if(bestSize == null){
			float prevWantedRatio = (float) previewSize.width / previewSize.height;
			float minDiff = Float.MAX_VALUE;

			Iterator<Size> it = pictureSizes.iterator();
			
			while(it.hasNext()){
				Camera.Size size = it.next();
				float currPrevRatio = (float)size.width / size.height;

				float diff = Math.abs(prevWantedRatio - currPrevRatio);
				if(diff < minDiff){
					bestSize = size;
					minDiff = diff;
				}
			}         
		}

		return bestSize;
	}

	private boolean isPortraitMode() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	private boolean isLandscapeMode(){
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void setCameraDisplayOrientation(Parameters parameters) {
	    android.view.Display display = activity.getWindowManager().getDefaultDisplay();
	    int rotation = display.getRotation();  
	    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
	    android.hardware.Camera.getCameraInfo(cameraId, info);

	    int angle = DEVICE_ORIENTATION_ANGLE.get(rotation);
	    
	    // For example, a back camera at 90° with ROTATION_90 (angle 90) gives (90-90+360)%360 = 0.
	    // A front camera at 270° with ROTATION_0 gives (270+0)%360 = 270, then (360-270)%360 = 90.
	    int result;
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        result = (info.orientation + angle) % 360;
	        result = (360 - result) % 360;  // compensate the mirror
	    } else {  // back-facing
	        result = (info.orientation - angle + 360) % 360;
	    }
	    camera.setDisplayOrientation(result);
	    
	    // Applies the sizes chosen in changeSurface, so both must already be set when this runs.
	    parameters.setPreviewSize(currentPreviewSize.width, currentPreviewSize.height);
	    parameters.setPictureSize(currentPictureSize.width, currentPictureSize.height);
	    camera.setParameters(parameters);
	}
	
	/**
	 * Scales the preview's shape, oriented to the screen, by the smaller of the two fit ratios. It
	 * changes the layout only when the result differs from the current view size. For example, in
	 * portrait with preview 1280x720 and surface 1080x1920, the ratios are 1920/1280 = 1.5 and
	 * 1080/720 = 1.5, giving 1080x1920.
	 */
	private boolean updateCameraLayoutSize(boolean isPortraitMode, int width, int height, Camera.Size previewSize){

		float prevTargetWidth = isPortraitMode? previewSize.width : previewSize.height;
		float prevTargetHeight = isPortraitMode? previewSize.height : previewSize.width;		

		float ratioPortraitHeight = height/prevTargetWidth;
		float ratioPortraitWidth = width/prevTargetHeight;
		float minValue = Math.min(ratioPortraitWidth, ratioPortraitHeight);
		//We choose the minimum value to not scale any side greater than the screen

		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		int layoutWidth = (int) (prevTargetHeight * minValue);
		int layoutHeight = (int) (prevTargetWidth * minValue);

		boolean wasChanged = false;

		if(layoutWidth != getWidth() || layoutHeight != getHeight()){
			layoutParams.height = layoutHeight;
			layoutParams.width = layoutWidth;
			setLayoutParams(layoutParams);
			wasChanged = true;
		}

		return wasChanged;
	}

}
