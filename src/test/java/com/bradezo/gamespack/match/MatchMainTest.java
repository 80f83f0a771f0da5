/*
 * Plays MatchMain through taps on its MatchView. Open and Start are set up first, then the game is
 * built at a chosen static levelIndex. Tile removal and level completion are delayed, so the tests
 * let real time pass, or advance looper time, before reading the static state. The first test
 * clears level 1 and checks the try count, the best score, the next level, and that a new Start
 * reads back the opened level. The second test clears the last level and checks that the first is
 * dealt again.
 */
package com.bradezo.gamespack.match;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.bradezo.gamespack.Start;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bradezo.christmas.pack.Open;
import bradezo.christmas.pack.R;

@RunWith(RobolectricTestRunner.class)
public class MatchMainTest {

    /**
     * Aims at the middle of a cell: column times tile width plus half a tile, below the HUD band.
     * Only ACTION_UP is sent.
     */
    private static void tap(MatchView view, int row, int col) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                col * MatchMain.tileWidth + MatchMain.tileWidth / 2,
                MatchMain.hudHeight + row * MatchMain.tileHeight + MatchMain.tileHeight / 2, 0));
    }

    @Test
    public void clearingLevelOneOpensLevelTwoAfterARestart() throws Exception {
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        MatchMain.levelIndex = 0;
        ActivityController<MatchMain> game = Robolectric.buildActivity(MatchMain.class).setup();
        MatchView view = game.get().findViewById(R.id.puzzle);

        // level 1 is 3 x 2: faces 0 and 1 on three cells each
        for (int face = 0; face < 2; face++) {
            for (int cell = 0; cell < 6; cell++)
                if (MatchMain.faces[cell / 3][cell % 3] == face) tap(view, cell / 3, cell % 3);
            // Waits 1200 ms of real time and then drains the looper, so a delayed removal has run
            // before the next group is tapped.
            Thread.sleep(1200);
            shadowOf(Looper.getMainLooper()).idle();
            // a tap on the emptied place changes nothing
            for (int cell = 0; cell < 6; cell++)
                if (MatchMain.faces[cell / 3][cell % 3] == 0) tap(view, cell / 3, cell % 3);
        }
        // Each group of three equal faces counts as one try.
        assertEquals(2, MatchMain.tries);
        // Advances the looper clock by a second so level completion runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // The best score for level index 0 is the 2 tries just made.
        assertEquals(2, MatchMain.bestScores[0]);
        assertEquals(1, MatchMain.levelIndex);
        game.pause().stop().destroy();

        // The static is reset to 0, so only a value stored by the game can bring it back to 1 when
        // Start is built.
        MatchMain.lastOpenLevel = 0;
        Robolectric.buildActivity(Start.class).setup();
        assertEquals(1, MatchMain.lastOpenLevel);
    }

    @Test
    public void clearingTheLastLevelDealsTheFirstAgain() {
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        MatchMain.levelIndex = MatchMain.lastOpenLevel = MatchMain.layout.length - 1;
        ActivityController<MatchMain> game = Robolectric.buildActivity(MatchMain.class).setup();
        // Setting tilesLeft to 0 stands for a cleared board; the looper time then lets completion
        // run.
        MatchMain.tilesLeft = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(0, MatchMain.levelIndex);
        assertEquals(MatchMain.layout.length - 1, MatchMain.lastOpenLevel);
        assertEquals(MatchMain.GameState.PLAY, MatchMain.state);
        // The first level is 3 by 2, so 6 tiles are dealt again.
        assertEquals(6, MatchMain.tilesLeft);
        game.pause().stop().destroy();
    }
}
