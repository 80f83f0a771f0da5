/*
 * Tests the repeat-the-sequence game. Before each test the first screen and menu are set up, level
 * is reset to 0 and RepeatMain is built. Looper time is then run until the shown sequence ends and
 * gameState is START. Taps are ACTION_UP events at cell centres from RepeatMain's static cell
 * geometry. The checks read the static gameState, level, lastOpenLevel and RepeatView.play.
 */
package com.bradezo.gamespack.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;

import com.bradezo.gamespack.Start;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bradezo.christmas.pack.Open;
import bradezo.christmas.pack.R;

@RunWith(RobolectricTestRunner.class)
public class RepeatMainTest {
    private RepeatView view;

    /**
     * Centre of cell (row, col); RepeatMain's sequence points are passed with x as the row and y
     * as the column.
     */
    private void tap(int row, int col) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                col * RepeatMain.cellWidth + RepeatMain.cellWidth / 2,
                RepeatMain.topOffset + row * RepeatMain.cellHeight + RepeatMain.cellHeight / 2, 0));
    }

    /** Level 1 from the menu, played up to the player's turn. */
    @Before
    public void playerTurnOnLevelOne() {
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        RepeatMain.level = 0;
        view = Robolectric.buildActivity(RepeatMain.class).setup().get().findViewById(R.id.puzzle);
        // Waits 500 ms × (2 × the first level's length + 1); a length of 3 gives 500 × 7 = 3500
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500 * (2 * RepeatMain.levelLengths[0] + 1)));
        assertEquals(RepeatMain.GameState.START, RepeatMain.gameState);
    }

    @Test
    public void theWholeSequenceWinsAndOpensTheNextLevel() throws Exception {
        // Replays the whole sequence in order.
        for (Point step : RepeatMain.sequence) tap(step.x, step.y);
        // Wall-clock time passes before the looper is idled, so a delay measured either way is
        // over.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RepeatMain.GameState.WIN, RepeatMain.gameState);

        // After the win, 1500 ms moves to level 2, opens it and starts showing its sequence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, RepeatMain.level);
        assertEquals(1, RepeatMain.lastOpenLevel);
        assertEquals(RepeatMain.GameState.SHOW, RepeatMain.gameState);
    }

    @Test
    public void aWrongTapShowsGameOverAndTheRoundStartsAgain() {
        Point first = RepeatMain.sequence[0];
        // For a y of 0 or 1, 1 − y taps the other column of the first step's row, a wrong cell.
        tap(first.x, 1 - first.y);
        assertEquals(RepeatMain.GameState.GAME_OVER, RepeatMain.gameState);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A loss keeps the level and shows the sequence again.
        assertEquals(0, RepeatMain.level);
        assertEquals(RepeatMain.GameState.SHOW, RepeatMain.gameState);
        assertTrue(RepeatView.play);
    }
}
