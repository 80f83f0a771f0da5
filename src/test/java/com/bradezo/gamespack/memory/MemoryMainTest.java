/*
 * Robolectric tests play the memory game through MemoryMain's static fields, which every activity
 * built here shares: the first test opens level 1 from the levels chooser and taps the cards, the
 * second forces the last level to end by zeroing tilesLeft. Taps are single ACTION_UP events
 * placed at cell centres from MemoryMain's static tile geometry. Results are read back from static
 * fields such as moves, bestScore, currentLevel and lastOpenLevel. Rebuilding Start after clearing
 * lastOpenLevel checks that the opened level was stored rather than only held in memory.
 */
package com.bradezo.gamespack.memory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bradezo.christmas.pack.Open;
import bradezo.christmas.pack.R;

@RunWith(RobolectricTestRunner.class)
public class MemoryMainTest {

    /**
     * Centre of cell (row, col): with tileWidth 100, tileHeight 100 and topPad 50, row 1, col 0
     * gives (50, 200). The test relies on the view acting on ACTION_UP with no ACTION_DOWN before
     * it.
     */
    private static void tap(MemoryView view, int row, int col) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                col * MemoryMain.tileWidth + MemoryMain.tileWidth / 2,
                MemoryMain.topPad + row * MemoryMain.tileHeight + MemoryMain.tileHeight / 2, 0));
    }

    @Test
    public void clearingLevelOneFromTheChooserOpensLevelTwoForGood() throws Exception {
        // The first screen and the menu are set up before the chooser, as at a real launch.
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        // The chooser gets the MEMORY ordinal under "Game"; clicking item 0 starts the intent that
        // MemoryMain is then built from, so level 1 opens the way the menu opens it.
        levels chooser = Robolectric.buildActivity(levels.class,
                new Intent().putExtra("Game", Start.GameType.MEMORY.ordinal())).setup().get();
        ((GridView) chooser.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ActivityController<MemoryMain> game =
                Robolectric.buildActivity(MemoryMain.class, shadowOf(chooser).getNextStartedActivity()).setup();
        MemoryView view = game.get().findViewById(R.id.puzzle);

        // level 1 is 2 x 2: faces 0 and 1 on two cells each; a second tap on an open card is ignored
        int[][] cells = new int[4][];
        // Sorts the four cells by face so cells[2f] and cells[2f+1] hold the two cells showing
        // face f; e.g. cardIndex {{1,0},{0,1}} puts (0,1),(1,0) in slots 0,1 and (0,0),(1,1) in
        // slots 2,3. This needs each of faces 0 and 1 on exactly two cells.
        for (int cell = 0; cell < 4; cell++) {
            int face = MemoryMain.cardIndex[cell / 2][cell % 2];
            cells[cells[2 * face] == null ? 2 * face : 2 * face + 1] = new int[]{cell / 2, cell % 2};
        }
        tap(view, cells[0][0], cells[0][1]);
        tap(view, cells[0][0], cells[0][1]);
        // Tapping the same open card twice counts no move.
        assertEquals(0, MemoryMain.moves);
        // In slot order the taps turn up pair 0, then pair 1.
        for (int[] cell : cells) tap(view, cell[0], cell[1]);
        // Both wall-clock time and looper time are advanced, so a delay measured either way has
        // passed before the checks.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(2, MemoryMain.bestScore[0]);
        assertEquals(1, MemoryMain.currentLevel);
        assertEquals(1, MemoryMain.lastOpenLevel);
        game.pause().stop().destroy();

        // With the static value cleared, only the menu's rebuild can set it back to 1.
        MemoryMain.lastOpenLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, MemoryMain.lastOpenLevel);
    }

    @Test
    public void clearingTheLastLevelDealsTheFirstAgain() {
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        // Starts at the last level with every level open.
        MemoryMain.currentLevel = MemoryMain.lastOpenLevel = MemoryMain.level.length - 1;
        ActivityController<MemoryMain> game = Robolectric.buildActivity(MemoryMain.class).setup();
        // Zero tiles left lets the game treat the board as cleared without any taps; the idle runs
        // what it schedules next.
        MemoryMain.tilesLeft = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // The level wraps to the first, lastOpenLevel stays at the last index, and the new board
        // takes its column count from level[0][0].
        assertEquals(0, MemoryMain.currentLevel);
        assertEquals(MemoryMain.level.length - 1, MemoryMain.lastOpenLevel);
        assertEquals(MemoryMain.GamePhase.PLAY, MemoryMain.phase);
        assertEquals(MemoryMain.level[0][0], MemoryMain.nCol);
        game.pause().stop().destroy();
    }
}
