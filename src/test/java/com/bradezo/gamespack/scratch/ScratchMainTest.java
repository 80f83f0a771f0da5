/*
 * Tests the scratch screen with native graphics, so pixels of the view's bitmaps can be read back.
 * The first test scratches the cover with a stroke, then switches between grey and colour filters
 * and checks the filtered picture's channels. It then shares and inspects the send intent and the
 * saved file. The other tests check that sharing starts nothing when the picture folder cannot be
 * made, and that closing the screen hides the banner in the ad container.
 */
package com.bradezo.gamespack.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import bradezo.christmas.pack.Open;
import r3.ViewIds;

@RunWith(RobolectricTestRunner.class)
// pixels are read back
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchMainTest {

    @Test
    public void aStrokeClearsTheCoverGreyModeIsGreyColourModeIsNotAndShareSendsTheSavedPicture() {
        Robolectric.buildActivity(Open.class).setup();
        ScratchMain activity = Robolectric.buildActivity(ScratchMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ScratchView view = activity.findViewById(ViewIds.scratchView);

        // The stroke runs along the middle row of the view.
        int y = ScratchView.viewHeight / 2;
        // A stroke from x 10 to x 100 along row y, in three events 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
        // A point under the stroke is cleared to alpha 0, while one two pixels from the top stays
        // fully opaque, so the stroke does not reach the top edge.
        assertEquals(0, Color.alpha(view.coverBitmap.getPixel(50, y)));
        assertEquals(255, Color.alpha(view.coverBitmap.getPixel(50, 2)));

        activity.findViewById(ViewIds.grayButton).performClick();
        assertEquals(ScratchMain.PictureMode.PICTURE_GRAY, ScratchMain.pictureMode);
        // Every seventh pixel of the row has equal red, green and blue.
        for (int x = 0; x < ScratchView.viewWidth; x += 7) {
            int pixel = view.filteredBitmap.getPixel(x, y);
            assertEquals(Color.red(pixel), Color.green(pixel));
            assertEquals(Color.red(pixel), Color.blue(pixel));
        }
        // colour mode gives each channel its own weights, so the picture is not grey
        activity.lastClickTime = 0; // past the one-second click window
        activity.findViewById(ViewIds.colorButton).performClick();
        // At least one sampled pixel must have channels that differ.
        boolean coloured = false;
        for (int x = 0; x < ScratchView.viewWidth; x += 7) {
            int pixel = view.filteredBitmap.getPixel(x, y);
            coloured |= Color.red(pixel) != Color.green(pixel) || Color.green(pixel) != Color.blue(pixel);
        }
        assertTrue(coloured);

        activity.findViewById(ViewIds.saveButton).performClick();
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared through a content URI of this app's provider authority.
        assertEquals("content://bradezo.christmas.pack.provider", picture.getScheme() + "://" + picture.getAuthority());
        // The URI's path, taken as a file path, names a non-empty file.
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    @Test
    public void shareSendsNothingWhenThePictureCannotBeSaved() throws Exception {
        Robolectric.buildActivity(Open.class).setup();
        ScratchMain activity = Robolectric.buildActivity(ScratchMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops any activity started during setup, so the null check sees only what sharing
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        // a file stands where the pictures' folder would be made
        assertTrue(new File(activity.getExternalFilesDir(null), "ScrapePrincess").createNewFile());

        activity.findViewById(ViewIds.saveButton).performClick();
        // Saving fails, so no share is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closingTheScreenDestroysItsBanner() {
        Robolectric.buildActivity(Open.class).setup();
        ActivityController<ScratchMain> screen = Robolectric.buildActivity(ScratchMain.class).setup();
        // The banner is the container's first child and shows after setup.
        View banner = ((ViewGroup) screen.get().findViewById(ViewIds.adContainer)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Runs the screen through pause, stop and destroy.
        screen.pause().stop().destroy();
        // the stand-in banner hides itself when destroyed
        assertEquals(View.GONE, banner.getVisibility());
    }
}
