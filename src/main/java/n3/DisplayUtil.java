package n3;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size of the display. getMetrics(WindowManager) measures it; getMetrics() gives the last measurement,
 * or the system's before any.
 */
public class DisplayUtil {
    private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static DisplayMetrics getMetrics(WindowManager windowManager) {
        DisplayMetrics measured = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(measured);
        metrics = measured;
        return measured;
    }

    public static DisplayMetrics getMetrics() {
        return metrics;
    }
}
