package com.obvefen.core;

import android.content.Context;
import android.util.TypedValue;

/**
 * View helpers for the SDK's code-built layouts.
 */
public class ViewUtils {
    /**
     * Converts density-independent pixels to pixels for the context's screen, rounded to the nearest pixel.
     */
    public static int dpToPixels(float dp, Context context) {
        // Rounds rather than truncates, so 1.5 dp at density 1.0 gives 2 px, not 1.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
