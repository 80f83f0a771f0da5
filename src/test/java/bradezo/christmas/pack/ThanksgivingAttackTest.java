/*
 * Drives ThanksgivingAttackThread by hand, calling updatePhysics and updateScreen on an offscreen
 * canvas, with all level-1 balls pinned to one spot. It checks that a tap away from them bursts
 * nothing and that a tap on them clears the level and loads the next one's enemy count. It also
 * checks the speed change on the step from row 20 to row 21, and that the Heyzap banner is placed
 * in the ad container.
 */
package bradezo.christmas.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.bradezo.gamespack.Start;
import com.heyzap.sdk.ads.BannerAdView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThanksgivingAttackTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aTapOnTheBallsClearsTheLevelAndOpensTheNext() throws Exception {
        ThanksgivingAttackMain.CurLevel = 0;
        ThanksgivingAttackMain.LastOpenLevel = 0;
        ThanksgivingAttackMain game = Robolectric.buildActivity(ThanksgivingAttackMain.class).setup().get();
        // The thread is never started; the test calls its frame methods itself, so the frames run
        // in a known order.
        ThanksgivingAttackThread thread = new ThanksgivingAttackThread(new SurfaceView(game).getHolder());
        // The surface size is set before doStart.
        thread.setSurfaceSize(1000, 1500);
        thread.doStart();
        // mPumpkins is private and read by reflection so the balls can be pinned in place.
        Field field = ThanksgivingAttackThread.class.getDeclaredField("mPumpkins");
        field.setAccessible(true);
        // every ball of level 1 stands still in one spot
        for (ThanksgivingAttackObj ball : (List<ThanksgivingAttackObj>) field.get(thread)) {
            ball.x = 500;
            ball.y = 700;
            ball.velocity_x = ball.velocity_y = 0;
        }
        // An offscreen canvas the same size as the surface.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 1500, Bitmap.Config.ARGB_8888));

        // Far from the balls at 500,700.
        thread.onTouch(MotionEvent.ACTION_UP, 100, 100);
        for (int frame = 0; frame < 120; frame++) {
            thread.updatePhysics();
            thread.updateScreen(canvas);
        }
        assertEquals("a tap on empty sky bursts nothing", 20, ThanksgivingAttackMain.NumberEnemies);

        thread.onTouch(MotionEvent.ACTION_UP, 500, 700);
        // The loop stops as soon as the level changes, so no frames of level 2 run.
        for (int frame = 0; frame < 120 && ThanksgivingAttackMain.CurLevel == 0; frame++) {
            thread.updatePhysics();
            thread.updateScreen(canvas);
        }
        assertEquals(1, ThanksgivingAttackMain.CurLevel);
        assertEquals(1, ThanksgivingAttackMain.LastOpenLevel);
        // The enemy count is reset to the next level's figure.
        assertEquals(ThanksgivingAttackMain.level[1][ThanksgivingAttackMain.NUMBER_OF_ENEMY], ThanksgivingAttackMain.NumberEnemies);
    }

    @Test
    public void level21TakesTheSlowerSpeedOfItsRow() {
        // Row 20 of level, the 21st level.
        ThanksgivingAttackMain.CurLevel = 20;
        Robolectric.buildActivity(ThanksgivingAttackMain.class).setup();
        // VelocityCoef per unit of row 20's speed, in integer division: 60 over a speed of 3 gives
        // 20.
        int perSpeed = ThanksgivingAttackMain.VelocityCoef / ThanksgivingAttackMain.level[20][ThanksgivingAttackMain.SPEED_OF_ENEMY];

        ThanksgivingAttackMain.Move2NextLevel();
        assertEquals(21, ThanksgivingAttackMain.CurLevel);
        // Moving on rescales VelocityCoef to row 21's speed at the same per-unit value.
        assertEquals(ThanksgivingAttackMain.level[21][ThanksgivingAttackMain.SPEED_OF_ENEMY] * perSpeed, ThanksgivingAttackMain.VelocityCoef);
    }

    @Test
    public void theHeyzapBannerShows() {
        Start.ActiveBannerProvider = Start.AD_BANNER_PROVIDER.HEYZAP;
        try {
            ThanksgivingAttackMain game = Robolectric.buildActivity(ThanksgivingAttackMain.class).setup().get();
            // The first child of the ad container must be Heyzap's banner.
            assertTrue(((ViewGroup) game.findViewById(R.id.ad)).getChildAt(0) instanceof BannerAdView);
        } finally {
            // Restores ADMOB so later tests see that provider again.
            Start.ActiveBannerProvider = Start.AD_BANNER_PROVIDER.ADMOB;
        }
    }
}
