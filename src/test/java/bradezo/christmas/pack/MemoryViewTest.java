package bradezo.christmas.pack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoryViewTest {

    private static void tap(MemoryView view, int row, int col) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, col * 100 + 50, row * 100 + 50, 0));
    }

    @Test
    public void aPairPickedAfterAnEarlyResolveStaysOpenForItsOwnSecond() throws Exception {
        // a 2 x 2 board of 100 px cards, no pair in a row
        MemoryMain.cards = new int[][]{{0, 1}, {0, 1}};
        MemoryMain.cardsState = new MemoryMain.CARD_STATE[2][2];
        for (MemoryMain.CARD_STATE[] row : MemoryMain.cardsState) Arrays.fill(row, MemoryMain.CARD_STATE.SHIRT);
        MemoryMain.CellWidth = MemoryMain.CellHeight = 100;
        MemoryMain.Y_Start = 0;
        MemoryMain.RemainOpen = 4;
        MemoryView view = new MemoryView(RuntimeEnvironment.getApplication(), null);
        MemoryMain.puzzleView = view;

        tap(view, 0, 0);
        tap(view, 0, 1);
        Thread.sleep(500);
        // the third tap turns the first pair back at once and opens a card of the next pair
        tap(view, 1, 0);
        tap(view, 1, 1);
        // past the first pair's second, well before the second pair's
        Thread.sleep(650);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[0][0]);
        assertEquals(MemoryMain.CARD_STATE.FACE, MemoryMain.cardsState[1][0]);
        assertEquals(MemoryMain.CARD_STATE.FACE, MemoryMain.cardsState[1][1]);

        // well past the second pair's second
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[1][0]);
        assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[1][1]);
    }
}
