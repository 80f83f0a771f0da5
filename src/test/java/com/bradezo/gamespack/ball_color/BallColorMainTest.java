/*
 * Plays BallColorMain through its answer method, starting from level 0. The static level fields
 * and levels.isLevelChanged are reset first because static values stay set between tests in the
 * same JVM. A wrong answer must keep the same balls array. ROUNDS_TO_CLEAR right answers must then
 * do four things: move currentLevel and lastOpenLevel to 1, set isLevelChanged, store 1 under
 * "CountLastOpenLevel", and deal level[1] balls.
 */
package com.bradezo.gamespack.ball_color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradezo.gamespack.levels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bradezo.christmas.pack.Open;
import r3.AppResources;

@RunWith(RobolectricTestRunner.class)
public class BallColorMainTest {

    @Test
    public void aWrongNumberKeepsTheRoundAndRightRoundsOpenTheNextLevel() {
        Robolectric.buildActivity(Open.class).setup();
        BallColorMain.currentLevel = BallColorMain.lastOpenLevel = 0;
        levels.isLevelChanged = false;
        BallColorMain game = Robolectric.buildActivity(BallColorMain.class).setup().get();
        // The right count must be among the offered choices.
        assertTrue(game.choices.contains(game.count()));

        int[] balls = game.balls;
        // Picks a number that cannot equal the count: a count of 1 gets 2, and any other count
        // gets 1.
        game.answer(game.count() == 1 ? 2 : 1);
        // assertSame checks identity: a wrong answer must not deal a new array.
        assertSame(balls, game.balls);

        for (int round = 0; round < BallColorMain.ROUNDS_TO_CLEAR; round++) {
            game.answer(game.count());
        }
        assertEquals(1, BallColorMain.currentLevel);
        assertEquals(1, BallColorMain.lastOpenLevel);
        assertTrue(levels.isLevelChanged);
        assertEquals(1, AppResources.prefs.getInt("CountLastOpenLevel", 0));
        // level[1] is compared with the number of balls dealt for level index 1.
        assertEquals(BallColorMain.level[1], game.balls.length);
    }
}
