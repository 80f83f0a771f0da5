package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the given context.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * @return The display density (1.0 at mdpi, 2.0 at xhdpi).
     */
    public static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return The screen width in pixels when width is true, else its height.
     */
    public static int screenSize(Context context, boolean width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width ? metrics.widthPixels : metrics.heightPixels;
    }
}
