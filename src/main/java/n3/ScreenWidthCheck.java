package n3;

import android.content.res.Resources;

/**
 * Screen width test used to pick banner sizes.
 */
public class ScreenWidthCheck {

    /** True when the screen is at least dp density-independent pixels wide. */
    public static boolean isAtLeast(int dp, Resources res) {
        return res.getConfiguration().screenWidthDp >= dp;
    }
}
