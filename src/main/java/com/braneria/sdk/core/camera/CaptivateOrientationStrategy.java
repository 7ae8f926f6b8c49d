/*
 * Builds a matrix that mirrors front-camera pictures horizontally and, unless the orientation is
 * landscape, rotates 270° for front or 90° for back. It returns a new Bitmap drawn through that
 * matrix without filtering.
 */
package com.braneria.sdk.core.camera;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class CaptivateOrientationStrategy implements CameraOrientationStrategy{

	@Override
	public Bitmap reorient(Bitmap picture, boolean frontCamera, int orientation) {

		Matrix m = new Matrix();
		if(frontCamera){
			m.preScale(-1, 1);
		
		
			// Landscape is left unrotated; any other value is turned a quarter turn.
			if (orientation != Configuration.ORIENTATION_LANDSCAPE){
				m.preRotate(270);
			}
		}else{
			if (orientation != Configuration.ORIENTATION_LANDSCAPE){
				m.preRotate(90);
			}
		}
		
		picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), m, false);
		
		return picture;
	}

}
