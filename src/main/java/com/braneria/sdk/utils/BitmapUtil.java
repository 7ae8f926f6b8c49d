/*
 * Returns a bitmap's pixel memory as bytes per row times rows.
 */
package com.braneria.sdk.utils;

import android.graphics.Bitmap;

public class BitmapUtil {
    public static int getSizeInBytes(Bitmap bitmap){
        return bitmap.getRowBytes()*bitmap.getHeight();
    }

}
