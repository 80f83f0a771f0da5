package n3;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size of the display. getMetrics(WindowManager) measures it; getMetrics() gives the last measurement.
 */
public class DisplayUtil {
    private static DisplayMetrics metrics = new DisplayMetrics();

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
