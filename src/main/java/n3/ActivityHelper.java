package n3;

import android.app.Activity;

/**
 * Ad settings and the level-done call the games share. No interstitial SDK is linked, so
 * showInterstitial hands the screen its callback at once, on the UI thread.
 */
public class ActivityHelper {
    public static boolean adsEnabled;
    public static boolean bannerEnabled;
    public static boolean interstitialEnabled;
    public static boolean rewardedEnabled;
    public static String bannerUnitId;
    public static String interstitialUnitId;
    public static String rewardedUnitId;
    public static String appId;
    public static long lastRewardedTime;
    public static long rewardDuration;
    public static long lastClickTime;
    public static long interval;
    public static long lastTime;
    public static boolean intervalPassed;

    private static Activity registeredActivity;
    private static ActivityListener listener;

    /** A game screen told when an interstitial break is over. */
    public interface ActivityListener {
        void onMessage(String message);
    }

    public static void init(Activity activity) {
    }

    public static void register(Activity activity, ActivityListener activityListener) {
        registeredActivity = activity;
        listener = activityListener;
    }

    public static void showInterstitial(final Activity activity) {
        final ActivityListener target = listener;
        if (target != null && activity == registeredActivity) {
            activity.runOnUiThread(() -> target.onMessage(interstitialUnitId));
        }
    }
}
