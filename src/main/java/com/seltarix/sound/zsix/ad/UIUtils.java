/*
 * Reads the screen size from the context's display metrics, either as raw pixels or as dp. The dp
 * values divide pixels by the density, and a density of zero or less is treated as 1, so the
 * division always has a positive divisor.
 */
package com.seltarix.sound.zsix.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for the ad slots: pixels from the display metrics, dp through the density.
 */
public class UIUtils {

    public static int getScreenWidthInPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Returns the height in pixels, the same unit as getScreenWidthInPx.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a widthPixels of 1080 at density 3 gives 360 dp.
        float density = dm.density <= 0 ? 1f : dm.density;
        return dm.widthPixels / density;
    }

    public static float px2dip(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0) {
            density = 1f;
        }
        return pxValue / density;
    }
}
