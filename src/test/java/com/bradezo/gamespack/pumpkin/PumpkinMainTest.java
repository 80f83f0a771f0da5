/*
 * Robolectric tests for the pumpkin dress-up screen. A figure is added by clicking a book button,
 * building the choose_book activity from the intent PumpkinMain starts and clicking its first grid
 * item; the view then holds the chosen sprites in items. Removal is driven by a touch pair on the
 * icon row just above the view's bottomY. Sharing is judged only by whether any activity gets
 * started.
 */
package com.bradezo.gamespack.pumpkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import com.bradezo.gamespack.choose_book;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bradezo.christmas.pack.Open;
import r3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PumpkinMainTest {

    @Test
    public void figuresChosenFromTheirBooksAreAddedAndTheDeleteIconRemovesTheSelectedOne() {
        Robolectric.buildActivity(Open.class).setup();
        PumpkinMain activity = Robolectric.buildActivity(PumpkinMain.class).setup().get();
        // Runs anything posted during setup before the view is used.
        shadowOf(Looper.getMainLooper()).idle();
        PumpkinView view = activity.pumpkinView;

        choose(activity, ViewIds.pumpkinButton);
        // a nose is shorter than a button: it must not be taken for a figure dropped on the buttons
        choose(activity, ViewIds.nosButton);
        // One draw pass into a bitmap of the view's own size is made before items are counted, and
        // the assertions rely on it.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(2, view.items.size());
        // The last figure chosen is second in items and is the selected one.
        PumpkinSprite nose = (PumpkinSprite) view.items.get(1);
        assertTrue(nose.isSelected());

        // the delete icon is the fourth of the row just above bottomY
        int x = PumpkinMain.buttonSize * 3 + 1;
        int y = view.bottomY - PumpkinMain.buttonSize / 2;
        // DOWN then UP at one point, 10 ms apart, makes a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Only the pumpkin is left, and the removed nose no longer reports itself selected.
        assertEquals(1, view.items.size());
        assertEquals(PumpkinMain.BookType.pumpkin, ((PumpkinSprite) view.items.get(0)).getBook());
        assertFalse(nose.isSelected());
    }

    @Test
    public void shareSendsNothingWhenThePictureCannotBeSaved() throws Exception {
        Robolectric.buildActivity(Open.class).setup();
        PumpkinMain activity = Robolectric.buildActivity(PumpkinMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops any activity started during setup, so the null check below sees only what sharing
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        // a file stands where the pictures' folder would be made
        assertTrue(new File(activity.getExternalFilesDir(null), "HalloweenDress").createNewFile());

        activity.findViewById(ViewIds.shareButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Clicks a book button, builds choose_book from the intent that click started and picks item
     * 0.
     */
    private static void choose(PumpkinMain activity, int bookButton) {
        activity.findViewById(bookButton).performClick();
        choose_book book = Robolectric.buildActivity(choose_book.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView grid = book.findViewById(ViewIds.gridView);
        grid.performItemClick(null, 0, 0);
        // The book must close itself once a figure is picked.
        assertTrue(book.isFinishing());
    }
}
