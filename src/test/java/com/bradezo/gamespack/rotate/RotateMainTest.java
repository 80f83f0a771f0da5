/*
 * Tests the rotate game through RotateMain's static fields. The first test taps each tile, read by
 * reflection from the view's private tiles array, until every rotation is 0. The second sets
 * levelComplete directly at the last level. Once a level is complete, 500 ms of looper time moves
 * to the next one. Rebuilding Start after clearing maxLevel checks that the opened level was
 * stored.
 */
package com.bradezo.gamespack.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import bradezo.christmas.pack.Open;
import n3.Tile;
import r3.AppResources;
import r3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RotateMainTest {

    @Test
    public void turningEveryTileUprightOpensLevelTwoAndKeepsItForTheNextStart() {
        Robolectric.buildActivity(Open.class).setup();
        AppResources.effectOn = true;
        RotateMain.currentLevel = 0;
        RotateMain.maxLevel = 0;
        ActivityController<RotateMain> game = Robolectric.buildActivity(RotateMain.class).setup();
        RotateView view = game.get().findViewById(ViewIds.rotateView);
        // Draw target used to let each tap take effect.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

        // a tap turns the tile at the next draw
        for (Tile tile : (Tile[]) ReflectionHelpers.getField(view, "tiles")) {
            while (tile.getRotation() != 0) {
                float x = tile.getX() + tile.getWidth() / 2f, y = tile.getY() + tile.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                view.draw(canvas);
            }
        }
        // Set once the draw finds every tile upright.
        assertTrue(RotateMain.levelComplete);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, RotateMain.currentLevel);
        assertTrue(levels.isLevelChanged);
        game.pause().stop().destroy();
        // the menu made again, as at the next start, reads level 2 as open
        RotateMain.maxLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, RotateMain.maxLevel);
    }

    @Test
    public void solvingTheLastLevelStartsAgainAtTheFirstAndTheGameStillOpens() {
        Robolectric.buildActivity(Open.class).setup();
        // Index of the last level, set as both the current and the highest.
        int last = RotateMain.levelTable.length - 1;
        RotateMain.currentLevel = last;
        RotateMain.maxLevel = last;
        ActivityController<RotateMain> game = Robolectric.buildActivity(RotateMain.class).setup();
        // what RotateView.onDraw sets once every tile is upright
        RotateMain.levelComplete = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Finishing the last level wraps to the first.
        assertEquals(0, RotateMain.currentLevel);
        game.pause().stop().destroy();

        // the next start, from the menu, at the highest level saved
        Robolectric.buildActivity(Start.class).setup();
        // Starts at the highest level the menu read back; the game must open without finishing at
        // once.
        RotateMain.currentLevel = RotateMain.maxLevel;
        assertFalse(Robolectric.buildActivity(RotateMain.class).setup().get().isFinishing());
    }
}
