/*
 * Drives SumActivity's GameView under Robolectric and checks its scores, its deals, its back-key
 * dialog and its frame loop. setUp builds the activity, takes the GameView out of the fragment
 * container and starts its surface by hand. tearDown destroys that surface after each test. Tests
 * plant numbers on the private board, which they read by reflection. They then send touch events
 * at tile centres through pick and touch, and read the result from the shared preferences held in
 * AppResources' static fields. Those fields are assigned before the activity is built, so the
 * activity starts with them in place.
 */
package com.bradezo.gamespack.sum_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import p3.SumTile;

import r3.AppResources;
import r3.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SumActivityTest {

    private SumActivity activity;
    private GameView view;

    @Before
    public void setUp() {
        AppResources.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChristmasPackPrefs", 0);
        AppResources.prefsEditor = AppResources.prefs.edit();
        activity = Robolectric.buildActivity(SumActivity.class).setup().get();
        // The GameView is the first child of the fragment container. Its surfaceCreated is called
        // directly so the view's surface-driven start runs in the test.
        view = (GameView) ((ViewGroup) activity.findViewById(ViewIds.fragmentContainer)).getChildAt(0);
        view.surfaceCreated(view.getHolder());
    }

    @After
    public void tearDown() {
        // Destroying the surface after each test keeps the frame loop started in setUp from
        // running on into later tests.
        view.surfaceDestroyed(view.getHolder());
    }

    @Test
    public void aRightSumScoresAndGivesTheNextLevelAWrongOneScoresNothing() throws Exception {
        // 5 + 5 = 10 is not the level-1 target of 1, so the stored best score stays 0.
        pick(5, 5);
        assertEquals(0, AppResources.prefs.getInt("SumGameBestScore", 0));
        // 4 + (-3) = 1 matches the level-1 target, so the two tiles score 1 each for a best score
        // of 2, and the level moves to 2.
        pick(4, -3);
        // two tiles at level 1
        assertEquals(2, AppResources.prefs.getInt("SumGameBestScore", 0));
        // 1 + 1 = 2 matches the level-2 target, so the two tiles score 2 each and the best score
        // becomes 2 + 4 = 6.
        pick(1, 1);
        // and two at level 2
        assertEquals(6, AppResources.prefs.getInt("SumGameBestScore", 0));
    }

    @Test
    public void everyDealHoldsAPathToItsTarget() throws Exception {
        // Each pass picks level + 0, which is the current target, so the game deals level + 1.
        // That new deal must hold a tile equal to the new target or two neighbours summing to it,
        // checked for targets 2 through 300.
        for (int level = 1; level < 300; level++) {
            pick(level, 0);
            assertTrue("level " + (level + 1), solvable(level + 1));
        }
        // the surface comes back: a new game from level 1
        view.onSurfaceReady();
        assertTrue(solvable(1));
    }

    @Test
    public void backOnTheFirstPageAsksBeforeLeaving() {
        // A back key-down on the first page opens a confirmation dialog instead of finishing at
        // once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets whatever the positive button's click handler queued run
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A surface destroyed and at once created again leaves one frame loop running. */
    @Test
    public void aSurfaceMadeAgainAtOnceRunsOneFrameLoop() throws Exception {
        view.surfaceDestroyed(view.getHolder());
        view.surfaceCreated(view.getHolder());
        // The pause gives the new loop thread time to start and an old one time to exit before
        // every thread's stack is scanned.
        Thread.sleep(100);
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts as a frame loop when its stack holds a run frame of a class
                // whose name ends in BaseSurfaceViewFPS.
                if (frame.getMethodName().equals("run") && frame.getClassName().endsWith("BaseSurfaceViewFPS")) loops++;
            }
        }
        assertEquals(1, loops);
    }

    /** Gives the top-left tile and its right neighbour these numbers and drags across them. */
    private void pick(long first, long second) throws Exception {
        // The two numbers are written straight over the dealt values. A down on [0][0], a move
        // onto [0][1] and an up there select the pair.
        SumTile[][] board = board();
        board[0][0].setNumber(first);
        board[0][1].setNumber(second);
        touch(MotionEvent.ACTION_DOWN, board[0][0]);
        touch(MotionEvent.ACTION_MOVE, board[0][1]);
        touch(MotionEvent.ACTION_UP, board[0][1]);
    }

    private void touch(int action, SumTile tile) {
        long now = SystemClock.uptimeMillis();
        // Each event lands on the tile's centre, with down time and event time both now and meta
        // state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, tile.getCenterX(), tile.getCenterY(), 0));
    }

    /** A tile of the target (the deal's three-tile case) or two neighbours adding up to it. */
    private boolean solvable(long target) throws Exception {
        // Each tile is tried against the target alone, then against every other tile at most one
        // row and one column away, diagonals included.
        for (SumTile[] row : board()) for (SumTile tile : row) {
            if (tile.getNumber() == target) return true;
            for (SumTile[] row2 : board()) for (SumTile other : row2) {
                if (other != tile && Math.abs(other.getRow() - tile.getRow()) <= 1
                        && Math.abs(other.getColumn() - tile.getColumn()) <= 1
                        && tile.getNumber() + other.getNumber() == target) return true;
            }
        }
        return false;
    }

    private SumTile[][] board() throws Exception {
        // board is a private field of GameView, so renaming it breaks every helper that goes
        // through this method.
        Field board = GameView.class.getDeclaredField("board");
        board.setAccessible(true);
        return (SumTile[][]) board.get(view);
    }
}
