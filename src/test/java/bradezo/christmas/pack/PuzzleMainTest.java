/*
 * Plays the colour puzzle game through Robolectric by dragging its parts with raw touch events. It
 * checks three things: a part dropped on the wrong aim stays unplaced, placing every part sets the
 * win flag, and the level then moves on, wrapping from the last level back to the first. The
 * view's private part array is read by reflection before and after the win, so a new level shows
 * up as a different number of parts.
 */
package bradezo.christmas.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.Start;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bradezo.christmas.pack.library.ColorParts;

@RunWith(RobolectricTestRunner.class)
public class PuzzleMainTest {

    @Test
    public void solvingTheFirstLevelOpensTheSecond() throws Exception {
        // Open and Start go through their full setup before the game activity is built, the same
        // order each game test here repeats.
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        PuzzleMain.CurLevel = 0; // as levels does for the first cell
        PuzzleMain game = Robolectric.buildActivity(PuzzleMain.class).setup().get();
        PuzzleView view = game.findViewById(R.id.puzzle);
        // colorparts is private, so it is read by reflection; reading it again after the win
        // returns whatever array the view holds then.
        Field field = PuzzleView.class.getDeclaredField("colorparts");
        field.setAccessible(true);
        ColorParts[] parts = (ColorParts[]) field.get(view);
        assertEquals(4, parts.length);

        // Part 0 is dropped on part 1's aim, so it must stay off its own aim and no win may be
        // flagged yet.
        drag(view, parts[0].getX() + 1, parts[0].getY() + 1, parts[1].getAimX() + 1, parts[1].getAimY() + 1);
        assertFalse(parts[0].getX() == parts[0].getAimX() && parts[0].getY() == parts[0].getAimY());
        assertFalse(PuzzleMain.PlayWin);
        for (ColorParts part : parts) {
            // Grabbing one pixel inside a part's corner and releasing one pixel past its aim moves
            // the finger by exactly the corner-to-aim distance, so a part that follows the finger
            // lands on its aim.
            drag(view, part.getX() + 1, part.getY() + 1, part.getAimX() + 1, part.getAimY() + 1);
        }
        assertTrue(PuzzleMain.PlayWin);
        // The level change is only checked after the main looper has run half a second of queued
        // work following the win.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, PuzzleMain.CurLevel);
        assertEquals(1, PuzzleMain.LastOpenLevel);
        assertEquals(6, ((ColorParts[]) field.get(view)).length);
    }

    @Test
    public void solvingTheLastLevelOpensTheFirst() throws Exception {
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        // Both the current level and the highest open level sit at the last index, so this win has
        // no further level to open.
        PuzzleMain.CurLevel = PuzzleMain.LastOpenLevel = PuzzleMain.level.length - 1;
        PuzzleMain game = Robolectric.buildActivity(PuzzleMain.class).setup().get();
        PuzzleView view = game.findViewById(R.id.puzzle);
        Field field = PuzzleView.class.getDeclaredField("colorparts");
        field.setAccessible(true);
        for (ColorParts part : (ColorParts[]) field.get(view)) {
            drag(view, part.getX() + 1, part.getY() + 1, part.getAimX() + 1, part.getAimY() + 1);
        }
        assertTrue(PuzzleMain.PlayWin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(0, PuzzleMain.CurLevel);
        assertEquals(PuzzleMain.level.length - 1, PuzzleMain.LastOpenLevel);
        assertEquals(4, ((ColorParts[]) field.get(view)).length);
    }

    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
