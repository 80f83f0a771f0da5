package bradezo.christmas.pack.library;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size: GetDispMetrics(WindowManager) measures it, GetDispMetrics() gives the last
 * measure, or the system's before any.
 */
public class GetScreenResolution {
	private static DisplayMetrics dm;

	public static DisplayMetrics GetDispMetrics(WindowManager wm) {
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static DisplayMetrics GetDispMetrics() {
		return dm != null ? dm : Resources.getSystem().getDisplayMetrics();
	}
}
