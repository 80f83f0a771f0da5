/*
 * Plays the first Sokoban map through the activity, moving by taps to the right of the player and
 * using the back and restart buttons, then checks that a tap after solving opens the second map
 * and flags the level change.
 */
package bradezo.christmas.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SokobanMainTest {

    /**
     * Taps the view's right edge at half its height, the side of the player that the test expects
     * a rightward move to come from.
     */
    private static void tapRightOfPlayer(SokobanView view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() - 1, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() - 1, view.getHeight() / 2f, 0));
    }

    @Test
    public void solvingMapOneOpensMapTwo() {
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        // Both static levels are set here so the test does not depend on values left over in the
        // class.
        SokobanMain.CurLevel = 0;
        SokobanMain.LastOpenLevel = 0;
        SokobanMain game = Robolectric.buildActivity(SokobanMain.class).setup().get();
        SokobanView view = game.findViewById(R.id.puzzle);

        tapRightOfPlayer(view);
        // Back undoes the first move, which the next line checks against the starting rows joined
        // by "|".
        game.findViewById(R.id.back).performClick();
        assertEquals("######|#@$ .#|######", String.join("|", rows()));
        tapRightOfPlayer(view);
        // Two pushes put the box on the goal.
        tapRightOfPlayer(view);
        assertTrue(SokobanMain.gameState.isSolved());
        // Restart returns to an unsolved board.
        game.findViewById(R.id.restart).performClick();
        assertFalse(SokobanMain.gameState.isSolved());
        tapRightOfPlayer(view);
        tapRightOfPlayer(view);

        // A tap once the map is solved moves on to the second map.
        tapRightOfPlayer(view);
        assertEquals(1, SokobanMain.CurLevel);
        assertEquals(1, SokobanMain.LastOpenLevel);
        assertTrue(levels.isLevelChanged);
    }

    private static String[] rows() {
        char[][] map = SokobanMain.gameState.getMap();
        String[] rows = new String[map.length];
        for (int r = 0; r < map.length; r++) rows[r] = new String(map[r]);
        return rows;
    }
}
