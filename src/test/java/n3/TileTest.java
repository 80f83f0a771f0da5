/*
 * Checks that Tile's rotation wraps back to 0 after four 90-degree turns and that setBitmap
 * recycles the bitmap it replaces.
 */
package n3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the helpers need no app of their own
public class TileTest {
    @Test
    public void fourQuarterTurnsBringThePieceBackUprightAndEachTurnFreesTheOldBitmap() {
        Bitmap first = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        Tile tile = new Tile(first, new Point(0, 0), new Point(0, 0));
        for (int i = 0; i < 4; i++) {
            // The rotation steps through 90, 180 and 270, and the fourth turn ends at 0.
            tile.setRotation(tile.getRotation() + 90);
            // Each turn sets a fresh 2 x 4 bitmap, so the 4 x 2 one passed to the constructor is
            // replaced on the first pass.
            tile.setBitmap(Bitmap.createBitmap(2, 4, Bitmap.Config.ARGB_8888));
        }
        assertEquals(0f, tile.getRotation(), 0f);
        assertTrue(first.isRecycled());
    }
}
