/*
 * Checks the main menu as it is reached from Open. menu() sets up Open, takes the Intent it
 * started, asserts that it targets Start, and builds Start from that same intent. The tests cover
 * several things: every tile in TILES is visible, sized and clickable; background music starts;
 * the back key asks before leaving; the effect switch is still off after a rebuild; every tile
 * opens a screen that stays open; and the levels chooser behaves as expected. clickLater moves
 * n3.ActivityHelper.lastClickTime two seconds into the past before each tile click in the loop.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import bradezo.christmas.pack.Open;
import bradezo.christmas.pack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import r3.AppResources;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Both menu tests iterate this list, so a tile is only covered if its id is here.
     */
    private static final int[] TILES = {R.id.memory_button, R.id.match_button, R.id.repeat_button, R.id.mahjong_button,
            R.id.puzzle_button, R.id.rotate_puzzle_button, R.id.puzzle_n_button, R.id.shape_button, R.id.rotate_only_button,
            R.id.dot_button, R.id.scratch_button, R.id.socoban_button, R.id.pumpkin_button, R.id.attack_button,
            R.id.gomoku_button, R.id.word_yes_no_button, R.id.word_button, R.id.count_button, R.id.specific_thing_button,
            R.id.sum_button, R.id.math_expression_button, R.id.puzzle2248_button, R.id.hexagon_button};

    private static ActivityController<Start> menu() {
        Open open = Robolectric.buildActivity(Open.class).setup().get();
        Intent toMenu = shadowOf(open).getNextStartedActivity();
        assertEquals(Start.class.getName(), toMenu.getComponent().getClassName());
        return Robolectric.buildActivity(Start.class, toMenu).setup();
    }

    @Test
    public void openShowsTheMenuWithEveryTileAndItsMusic() {
        ActivityController<Start> controller = menu();
        Start start = controller.get();
        for (int tile : TILES) {
            View view = start.findViewById(tile);
            assertEquals(View.VISIBLE, view.getVisibility());
            // Each tile must have a positive layout width and a click listener.
            assertTrue(view.getLayoutParams().width > 0 && view.hasOnClickListeners());
        }
        Intent service;
        String music = null;
        // Drains every service Start asked to start and records whether any of them is
        // BackgroundSoundService.
        while ((service = shadowOf(start).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(BackgroundSoundService.class.getName())) music = "started";
        }
        assertEquals("started", music);

        // A full back press, key down then key up, must show a dialog and leave the menu running.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(start.isFinishing());

        // the effect switch survives a restart of the app
        start.findViewById(R.id.effect_button).performClick();
        assertFalse(AppResources.effectOn);
        // The menu is destroyed and a fresh Open and Start are built. They must not turn the
        // effect switch back on.
        controller.pause().stop().destroy();
        menu();
        assertFalse(AppResources.effectOn);
    }

    @Test
    public void everyTileOpensItsScreen() throws Exception {
        Start start = menu().get();
        for (int tile : TILES) {
            clickLater();
            start.findViewById(tile).performClick();
            Intent intent = shadowOf(start).getNextStartedActivity();
            // The failure message is the tile's resource entry name, so a missing intent names the
            // tile.
            assertNotNull(start.getResources().getResourceEntryName(tile), intent);
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // When a tile opens the level chooser, the test clicks its first grid cell and builds
            // the game that click started. The final check is then made on the game itself.
            if (screen instanceof levels) {
                GridView grid = screen.findViewById(R.id.gridview);
                // The chooser must offer more than one level.
                assertTrue(grid.getAdapter().getCount() > 1);
                grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
                Intent game = shadowOf(screen).getNextStartedActivity();
                screen = Robolectric.buildActivity(Class.forName(game.getComponent().getClassName())
                        .asSubclass(Activity.class), game).setup().get();
            }
            // isFinishing right after setup catches a screen that finishes itself while it is
            // being created.
            assertFalse(screen.getClass().getSimpleName() + " closed at once", screen.isFinishing());
        }
    }

    /** A chosen level starts in the chooser's task so its result comes back; a redrawn cell keeps one picture. */
    @Test
    public void theChooserAwaitsTheLevelsResultAndKeepsOnePicturePerCell() {
        // menu() is called only so that Open and Start have been set up before the chooser is
        // built.
        menu();
        levels chooser = Robolectric.buildActivity(levels.class,
                new Intent().putExtra("Game", Start.GameType.MEMORY.ordinal())).setup().get();
        GridView grid = chooser.findViewById(R.id.gridview);
        View cell = grid.getAdapter().getView(0, null, grid);
        // The cell is redrawn five times with its own view passed back in. The bitmaps list must
        // keep its size through these redraws.
        int kept = chooser.bitmaps.size();
        for (int i = 0; i < 5; i++) grid.getAdapter().getView(0, cell, grid);
        assertEquals(kept, chooser.bitmaps.size());

        grid.performItemClick(cell, 0, 0);
        // The click must start the level for a result, without FLAG_ACTIVITY_NEW_TASK.
        assertEquals(0, shadowOf(chooser).getNextStartedActivityForResult().intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void clickLater() {
        // Sets the last click time to two seconds before now on the elapsed-realtime clock.
        n3.ActivityHelper.lastClickTime = SystemClock.elapsedRealtime() - 2000;
    }
}
