/*
 * Contract for turning a captured Bitmap upright from the camera facing and orientation.
 */
package com.braneria.sdk.core.camera;

import android.graphics.Bitmap;

public interface CameraOrientationStrategy {

	Bitmap reorient(Bitmap picture, boolean frontCamera, int orientation);
	
}
