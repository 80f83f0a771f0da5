/*
 * Checks two helpers. ActivityHelper.showInterstitial calls back only the listener registered for
 * the activity passed, and does so on the main thread. ScreenWidthCheck tests the screen width
 * against a minimum.
 */
package n3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    @Test
    public void interstitialCallsBackTheRegisteredScreenOnTheUiThread() {
        Activity game = Robolectric.buildActivity(Activity.class).create().get();
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        List<Boolean> onMainThread = new ArrayList<>();
        // Each callback records whether it ran on the main looper.
        ActivityHelper.register(game, message -> onMainThread.add(Looper.myLooper() == Looper.getMainLooper()));

        // other has no listener registered, so nothing is recorded.
        ActivityHelper.showInterstitial(other);
        assertTrue(onMainThread.isEmpty());
        ActivityHelper.showInterstitial(game);
        // Exactly one call, and it ran on the main thread.
        assertEquals(List.of(true), onMainThread);
    }

    @Test
    @Config(qualifiers = "w500dp-h800dp")
    public void bannerWidthCheck() {
        // The qualifier gives a 500 dp width, so 480 fits and 728 does not.
        assertTrue(ScreenWidthCheck.isAtLeast(480, RuntimeEnvironment.getApplication().getResources()));
        assertFalse(ScreenWidthCheck.isAtLeast(728, RuntimeEnvironment.getApplication().getResources()));
    }
}
