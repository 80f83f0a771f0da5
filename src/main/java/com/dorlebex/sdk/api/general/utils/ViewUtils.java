package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for views built in code.
 */
public final class ViewUtils {

    /**
     * Ids handed out below API 17, where View.generateViewId is missing.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private ViewUtils() {
    }

    /**
     * @return dp converted to pixels, rounded (3 dp is 6 px at density 2).
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * ScreenUtils.density(context));
    }

    /**
     * @return A view id not used by the resources.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= 17) {
            return View.generateViewId();
        }
        return nextId.getAndIncrement();
    }
}
