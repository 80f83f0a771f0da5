package bradezo.christmas.pack.library;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import n3.DisplayUtil;

/**
 * gen-1 name of n3.DisplayUtil: GetDispMetrics(WindowManager) measures the screen, GetDispMetrics()
 * gives the last measure, or the system's before any.
 */
public class GetScreenResolution {
	public static DisplayMetrics GetDispMetrics(WindowManager wm) {
		return DisplayUtil.getMetrics(wm);
	}

	public static DisplayMetrics GetDispMetrics() {
		return DisplayUtil.getMetrics();
	}
}
