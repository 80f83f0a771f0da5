package bradezo.christmas.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.Start;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(4, view.AreaGroup.size());

        ShapeView.GroupAreas first = view.AreaGroup.get(0);
        drag(view, first, first.getTargetX() + 20, first.getTargetY() + 20);
        assertEquals(first.getTargetX() + 20, first.getMinX());
        assertFalse(first.isFinished() || ShapeMain.PlayWin);
        for (ShapeView.GroupAreas group : view.AreaGroup) {
            drag(view, group, group.getTargetX() + 2, group.getTargetY() + 2);
        }
        assertTrue(ShapeMain.PlayWin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, ShapeMain.CurLevel);
        assertEquals(1, ShapeMain.LastOpenLevel);
        assertFalse(view.AreaGroup.get(0).isFinished());
    }

    // grabs the piece at its middle and drops it with its corner at (x, y)
    private static void drag(View view, ShapeView.GroupAreas group, int x, int y) {
        int dx = group.getWidth() / 2, dy = group.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, group.getMinX() + dx, group.getMinY() + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
