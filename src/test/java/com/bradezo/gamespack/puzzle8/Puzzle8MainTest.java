/*
 * Tests for the 8-puzzle screen run at 320 by 470 dp mdpi, so the tile sizes are fixed. start()
 * turns effects on and resets the static level fields before building Puzzle8Main. Taps go through
 * dispatchTouchEvent as a DOWN/UP pair at a cell's centre. The board's order is read by reflection
 * from the view's private tiles array through each Tile's getIndex. The solving test records the
 * numbers the shuffle draws so its moves can be replayed backwards.
 */
package com.bradezo.gamespack.puzzle8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import bradezo.christmas.pack.Open;
import n3.Tile;
import r3.AppResources;
import r3.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi") // 320 px wide: three columns leave a 2 px strip at the right
public class Puzzle8MainTest {

    /**
     * Resetting both level fields deals level 1 with only level 1 open.
     */
    private ActivityController<Puzzle8Main> start() {
        Robolectric.buildActivity(Open.class).setup();
        AppResources.effectOn = true;
        Puzzle8Main.currentLevel = 0;
        Puzzle8Main.maxLevel = 0;
        return Robolectric.buildActivity(Puzzle8Main.class).setup();
    }

    /**
     * Both events share one timestamp, so the pair reads as a tap.
     */
    private static void tap(Puzzle8View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Centre of cell (col, row); with tileWidth 106, column 1's centre is x 159.
     */
    private static void tapCell(Puzzle8View view, int col, int row) {
        tap(view, col * view.tileWidth + view.tileWidth / 2f, row * view.tileHeight + view.tileHeight / 2f);
    }

    /**
     * order[i] is the index of the tile at position i, so a solved board reads 0 to 8 in turn.
     */
    private static int[] order(Puzzle8View view) {
        Tile[] tiles = ReflectionHelpers.getField(view, "tiles");
        int[] order = new int[tiles.length];
        for (int i = 0; i < tiles.length; i++) order[i] = tiles[i].getIndex();
        return order;
    }

    @Test
    public void undoingTheShuffleSolvesLevelOneAndOpensLevelTwo() {
        ActivityController<Puzzle8Main> game = start();
        Puzzle8View view = game.get().findViewById(ViewIds.puzzle8View);
        // deal the level again, noting the random points the shuffle taps
        List<Integer> picks = new ArrayList<>();
        // Logs each number the shuffle draws, then hands it on unchanged; setup() deals again
        // using this generator.
        view.random = new Random() {
            @Override
            public int nextInt(int bound) {
                int pick = super.nextInt(bound);
                picks.add(pick);
                return pick;
            }
        };
        view.setup();

        // replay the shuffle: every point next to the blank moved the blank there
        Deque<int[]> blankCells = new ArrayDeque<>();
        // The blank starts at the bottom right of the solved board. Draws come in pairs, an x then
        // a y pixel; a pair that lands outside the 3 × 3 grid or not next to the blank moved
        // nothing, and each other pair moved the blank there.
        int blankCol = 2, blankRow = 2;
        for (int i = 0; i < picks.size(); i += 2) {
            int col = picks.get(i) / view.tileWidth, row = picks.get(i + 1) / view.tileHeight;
            if (col < 3 && row < 3 && Math.abs(col - blankCol) + Math.abs(row - blankRow) == 1) {
                // The blank's cell before each move is pushed, so tapping it later moves the blank
                // back.
                blankCells.push(new int[]{blankCol, blankRow});
                blankCol = col;
                blankRow = row;
            }
        }
        // The shuffle made exactly 100 real moves.
        assertEquals(100, blankCells.size());
        // Popping undoes the last move first, walking the board back to solved.
        while (!blankCells.isEmpty()) {
            int[] cell = blankCells.pop();
            tapCell(view, cell[0], cell[1]);
        }
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}, order(view));
        // Solving only flags the advance; the level changes once 500 ms of looper time has run.
        assertTrue(Puzzle8Main.pendingAdvance);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, Puzzle8Main.currentLevel);
        assertTrue(levels.isLevelChanged);
        game.pause().stop().destroy();
        // the menu made again, as at the next start, reads level 2 as open
        Puzzle8Main.maxLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, Puzzle8Main.maxLevel);
    }

    @Test
    public void onlyATileNextToTheBlankMoves() {
        Puzzle8View view = start().get().findViewById(ViewIds.puzzle8View);
        // walk the blank to the top right corner, one neighbour at a time
        int blank = view.blankIndex;
        while (blank % 3 < 2) {
            tapCell(view, blank % 3 + 1, blank / 3);
            assertEquals(blank + 1, view.blankIndex);
            blank = view.blankIndex;
        }
        while (blank > 2) {
            tapCell(view, 2, blank / 3 - 1);
            blank = view.blankIndex;
        }
        int[] before = order(view);

        tapCell(view, 0, 1);                          // the next cell in the array, but on the next row
        tapCell(view, 0, 0);                          // same row, two cells away
        // With 106 px tiles, x 319 falls in the 318 to 319 px strip past the third column.
        tap(view, 319, view.tileHeight / 2f);         // the strip right of the grid
        assertArrayEquals(before, order(view));
    }

    @Test
    public void aBoardSetUpAgainAfterReleaseIsShuffled() {
        Puzzle8View view = start().get().findViewById(ViewIds.puzzle8View);
        // Setting up again after release must shuffle once more, not leave the solved order.
        view.release();
        view.setup();
        assertFalse(Arrays.equals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}, order(view)));
    }
}
