/*
 * Plays the shape game by dragging pieces with touch events, checking that a far-off drop is not
 * placed, that placing all pieces sets the win flag, and that the level then advances, wrapping
 * from the last level to the first. A third test gives every sound a fixed length and checks that
 * one piece's pop player has reached its END state once the next piece's pop has played through.
 */
package bradezo.christmas.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.Start;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ShapeMainTest {

    @Test
    public void placingEveryPieceOpensTheNextLevel() {
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        ShapeMain.CurLevel = 0; // as levels does for the first cell
        ShapeMain.PlayWin = true; // a win left before the timer saw it must not move the new game on
        ShapeMain game = Robolectric.buildActivity(ShapeMain.class).setup().get();
        ShapeView view = game.findViewById(R.id.puzzle);
        // Level 0 has four pieces.
        assertEquals(4, view.AreaGroup.size());

        ShapeView.GroupAreas first = view.AreaGroup.get(0);
        // Dropped 20 px right and below its target; the next line checks that it stays exactly
        // where it was dropped, unplaced.
        drag(view, first, first.getTargetX() + 20, first.getTargetY() + 20);
        assertEquals(first.getTargetX() + 20, first.getMinX());
        assertFalse(first.isFinished() || ShapeMain.PlayWin);
        for (ShapeView.GroupAreas group : view.AreaGroup) {
            // A drop 2 px off counts as placed, so after this loop every piece is finished.
            drag(view, group, group.getTargetX() + 2, group.getTargetY() + 2);
        }
        assertTrue(ShapeMain.PlayWin);
        // The move to the next level happens on the main looper within this half second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, ShapeMain.CurLevel);
        assertEquals(1, ShapeMain.LastOpenLevel);
        // The pieces are reset for the new level.
        assertFalse(view.AreaGroup.get(0).isFinished());
    }

    @Test
    public void winningTheLastLevelOpensTheFirst() {
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        // Both the current level and the highest open level are set to the last index.
        ShapeMain.CurLevel = ShapeMain.LastOpenLevel = ShapeMain.level.length - 1;
        ShapeMain game = Robolectric.buildActivity(ShapeMain.class).setup().get();
        ShapeView view = game.findViewById(R.id.puzzle);
        ShapeMain.PlayWin = true; // as the view does when the last piece is placed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The level wraps to 0, while the highest open level keeps the last index.
        assertEquals(0, ShapeMain.CurLevel);
        assertEquals(ShapeMain.level.length - 1, ShapeMain.LastOpenLevel);
        assertEquals(4, view.AreaGroup.size());
    }

    @Test
    public void aPiecePlayerIsReleasedWhenTheNextPieceHasPlayedToo() {
        // Every sound reports a length of 2000 ms, so a pop is still playing after 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Robolectric.buildActivity(Open.class).setup();
        Robolectric.buildActivity(Start.class).setup();
        ShapeMain.CurLevel = 0;
        // Sound must be on for placing a piece to play anything.
        ShapeMain.SoundIsOn = true;
        ShapeMain game = Robolectric.buildActivity(ShapeMain.class).setup().get();
        ShapeView view = game.findViewById(R.id.puzzle);

        ShapeView.GroupAreas first = view.AreaGroup.get(0), second = view.AreaGroup.get(1);
        drag(view, first, first.getTargetX() + 2, first.getTargetY() + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // game.sound is the player of the most recent pop, kept here before the second pop
        // replaces it.
        MediaPlayer firstPop = game.sound;
        assertTrue(firstPop.isPlaying());
        drag(view, second, second.getTargetX() + 2, second.getTargetY() + 2);
        // 2.5 s covers the second pop's full 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        // END is the shadow player's state after it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPop).getState());
    }

    // grabs the piece at its middle and drops it with its corner at (x, y)
    private static void drag(View view, ShapeView.GroupAreas group, int x, int y) {
        // Half the piece's size: grabbing at the middle and dropping the middle at x + dx puts the
        // corner at x, so for an 80 px wide piece dx is 40.
        int dx = group.getWidth() / 2, dy = group.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, group.getMinX() + dx, group.getMinY() + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
