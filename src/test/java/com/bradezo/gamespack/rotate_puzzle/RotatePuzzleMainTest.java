/*
 * Tests the rotate-puzzle game, where pieces are swapped by dragging one onto another until each
 * sits at its aim position. Pieces are read by reflection from the view's private pieces array.
 * Completion is shown by the static levelComplete, and 500 ms of looper time then moves
 * currentLevel on and deals a new pieces array. Rebuilding Start after clearing highestLevel
 * checks the opened level was stored, and the second test checks wrapping from the last level to
 * the first.
 */
package com.bradezo.gamespack.rotate_puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class RotatePuzzleMainTest {

    /**
     * DOWN at the centre of from, then MOVE and UP at onto's top left plus half of from's size.
     * That lands on onto's centre when both pieces are the same size.
     */
    private static void drag(RotatePuzzleView view, Tile from, Tile onto) {
        int[][] points = {{from.getX(), from.getY()}, {onto.getX(), onto.getY()}, {onto.getX(), onto.getY()}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i],
                    points[i][0] + from.getWidth() / 2f, points[i][1] + from.getHeight() / 2f, 0));
        }
    }

    @Test
    public void solvingLevelOneOpensLevelTwoAndKeepsItForTheNextStart() {
        Robolectric.buildActivity(Open.class).setup();
        AppResources.effectOn = true;
        RotatePuzzleMain.currentLevel = 0;
        RotatePuzzleMain.highestLevel = 0;
        ActivityController<RotatePuzzleMain> game = Robolectric.buildActivity(RotatePuzzleMain.class).setup();
        RotatePuzzleView view = game.get().findViewById(ViewIds.puzzleView);
        // Held for placing pieces now and for the check, after the level changes, that a new array
        // replaced it.
        Tile[] pieces = ReflectionHelpers.getField(view, "pieces");

        // level 1 turns no piece; swap two pieces so the board is surely mixed, then drag each piece onto its place
        drag(view, pieces[0], pieces[1]);
        // Drags each piece onto whatever piece sits at its aim. With distinct aims, a placed piece
        // sits at its own aim, which no later piece targets, so it is never moved again.
        for (Tile piece : pieces) {
            for (Tile other : pieces) {
                // A piece already at its aim finds no other piece there and is skipped.
                if (other.getX() == piece.getAimX() && other.getY() == piece.getAimY() && other != piece) {
                    drag(view, piece, other);
                    break;
                }
            }
        }
        assertTrue(RotatePuzzleMain.levelComplete);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, RotatePuzzleMain.currentLevel);
        assertTrue(levels.isLevelChanged);
        // The next level deals a new pieces array.
        assertNotSame(pieces, ReflectionHelpers.getField(view, "pieces"));
        game.pause().stop().destroy();
        // the menu made again, as at the next start, reads level 2 as open
        RotatePuzzleMain.highestLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, RotatePuzzleMain.highestLevel);
    }

    @Test
    public void solvingTheLastLevelStartsAgainAtTheFirstAndTheGameStillOpens() {
        Robolectric.buildActivity(Open.class).setup();
        // Index of the last level, set as both the current and the highest.
        int last = RotatePuzzleMain.levelTable.length - 1;
        RotatePuzzleMain.currentLevel = last;
        RotatePuzzleMain.highestLevel = last;
        ActivityController<RotatePuzzleMain> game = Robolectric.buildActivity(RotatePuzzleMain.class).setup();
        // what RotatePuzzleView sets once every piece is in place
        RotatePuzzleMain.levelComplete = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Finishing the last level wraps to the first.
        assertEquals(0, RotatePuzzleMain.currentLevel);
        game.pause().stop().destroy();

        // the next start, from the menu, at the highest level saved
        Robolectric.buildActivity(Start.class).setup();
        // Starts at the highest level the menu read back; the game must open without finishing at
        // once.
        RotatePuzzleMain.currentLevel = RotatePuzzleMain.highestLevel;
        assertFalse(Robolectric.buildActivity(RotatePuzzleMain.class).setup().get().isFinishing());
    }
}
