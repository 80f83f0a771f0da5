/*
 * Robolectric test of the dot game. It runs Open and Start, saves level 0 and opens DotMain, then
 * reads DotView's private fields by reflection. A tap on the wrong dot must leave CurPoint at -1,
 * and tapping each placed dot in turn must move CurPoint to that dot's index. After the activity
 * is destroyed and rebuilt, NUMBER_OF_DOTS must still be 10.
 */
package bradezo.christmas.pack;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bradezo.gamespack.Start;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotMainTest {

    private static Object field(DotView view, String name) throws Exception {
        Field field = DotView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    @Test
    public void dotsTappedInOrderShowThePictureAndTheDifficultyIsKept() throws Exception {
        Robolectric.buildActivity(Open.class).setup();
        // Start must be set up before Start.editor is used on the next line.
        Robolectric.buildActivity(Start.class).setup();
        Start.editor.putInt("Level", 0).commit();
        ActivityController<DotMain> controller = Robolectric.buildActivity(DotMain.class).setup();
        assertEquals("the saved difficulty, 10 dots", 10, DotView.NUMBER_OF_DOTS);
        DotView view = controller.get().findViewById(R.id.puzzle);

        Point[] points = (Point[]) field(view, "points");
        int placed = (Integer) field(view, "CurPointInd");
        int size = DotView.num_blue[0].getWidth();
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, points[2].x + 1, points[2].y + 1, 0));
        assertEquals("a tap out of order does nothing", -1, field(view, "CurPoint"));
        for (int i = 0; i < placed; i++) {
            // Each tap lands at a dot's centre, taking the blue dot bitmap's width as the dot
            // size; for example, a 40-pixel dot at (100, 200) is tapped at (120, 220).
            view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, points[i].x + size / 2, points[i].y + size / 2, 0));
            assertEquals(i, field(view, "CurPoint"));
        }
        assertEquals("the last dot shows the picture", placed, (Integer) field(view, "CurPoint") + 1);
        controller.pause().stop().destroy();
        Robolectric.buildActivity(DotMain.class).setup();
        assertEquals(10, DotView.NUMBER_OF_DOTS);
    }
}
