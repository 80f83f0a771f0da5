/*
 * Tests MahjongMain's board rules. setUp builds the activity without running its lifecycle. It
 * then uses reflection to put a level-0 BoardLayout, a MatchController and a MahjongView into
 * private fields, and replaces the board with an array of the layout's size filled with -4 for
 * empty cells. noMoves runs updateState and reports whether a dialog came up. The first two tests
 * use these hand-placed boards. The last two set up the real activity after Open and send touch
 * events to the board view.
 */
package com.bradezo.gamespack.mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import bradezo.christmas.pack.Open;
import com.bradezo.gamespack.levels;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import r3.AppResources;
import r3.ViewIds;
import z3.BoardLayout;
import z3.GameUtils;

/** The board rules of MahjongMain, on hand-made boards of level 0's size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MahjongRulesTest {
    /**
     * The activity under test; its lifecycle is never run in setUp.
     */
    private MahjongMain game;
    /**
     * The same controller is placed in the activity, so the tests can call it directly.
     */
    private MatchController controller;

    @Before
    public void setUp() throws Exception {
        // get() without setup() skips onCreate. That is why the fields the rules need are set by
        // reflection below.
        game = Robolectric.buildActivity(MahjongMain.class).get();
        BoardLayout layout = new BoardLayout(game, 0);
        controller = new MatchController(game);
        set("layout", layout);
        set("controller", controller);
        set("view", new MahjongView(game, null));
        // The board is indexed as layer, row, column, matching the layout's counts.
        game.board = new int[layout.getLayerCount()][layout.getRowCount()][layout.getColumnCount()];
        for (int[][] layer : game.board) {
            for (int[] row : layer) {
                Arrays.fill(row, -4);
            }
        }
    }

    /**
     * Writes a private MahjongMain field by name. A renamed field makes this throw
     * NoSuchFieldException.
     */
    private void set(String name, Object value) throws Exception {
        Field f = MahjongMain.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(game, value);
    }

    /** Runs the move check; true when it asked "no moves left". */
    private boolean noMoves() {
        // The latest dialog is dismissed after it is read, so a dialog left open by an earlier
        // call cannot make the next call report true.
        game.updateState();
        Dialog d = ShadowDialog.getLatestDialog();
        boolean shown = d != null && d.isShowing();
        if (d != null) {
            d.dismiss();
        }
        return shown;
    }

    @Test
    public void aTileIsFreeOnlyUncoveredWithOneSideOpen() {
        // Two tiles of type 0, both uncovered and open on a side, so a matching move exists.
        game.board[0][0][2] = 0;
        game.board[0][4][0] = 0;
        assertFalse(noMoves());
        // A tile on layer 1 over the same row and column covers the first tile.
        game.board[1][0][2] = 1;                  // lies on it
        assertTrue(noMoves());
        game.board[1][0][2] = -4;
        // Columns step by half a tile, so tiles at columns 0 and 4 close both sides of the tile at
        // column 2.
        game.board[0][0][0] = 2;                  // both sides closed
        game.board[0][0][4] = 3;
        assertTrue(noMoves());
        game.board[0][0][4] = -4;                 // right side open
        assertFalse(noMoves());
    }

    @Test
    public void undoAndRedoRestoreTheBoard() {
        game.board[0][0][0] = 0;
        game.board[0][0][4] = 0;
        game.board[0][4][0] = 1;
        game.board[0][4][4] = 1;
        int[] before = game.board[0][0].clone();
        // The pair is cleared by hand before recordMatch logs it, so after holds the row as it
        // stands after the match.
        game.board[0][0][0] = -4;
        game.board[0][0][4] = -4;
        controller.recordMatch(0, 0, 0, 0, 0, 0, 4, 0);
        int[] after = game.board[0][0].clone();

        // Undo must bring back the two tiles and the removed count of 0. Redo must clear them
        // again and count 1.
        controller.undo();
        assertArrayEquals(before, game.board[0][0]);
        assertEquals(0, controller.getRemovedCount());
        controller.redo();
        assertArrayEquals(after, game.board[0][0]);
        assertEquals(1, controller.getRemovedCount());
    }

    /**
     * A dealt layout down to its last pair, taken with two taps: the level done dialog's OK deals
     * the next level, and level 2 is open; the last level wraps to the first.
     */
    @Test
    public void aClearedLayoutOpensTheNextLevel() throws Exception {
        Robolectric.buildActivity(Open.class).setup();
        Field field = MahjongMain.class.getDeclaredField("controller");
        field.setAccessible(true);
        // Runs once for level 0 and once for the last level, to cover both the advance and the
        // wrap.
        for (int level : new int[]{0, BoardLayout.layouts.length - 1}) {
            MahjongMain.currentLevel = level;
            MahjongMain.maxOpenLevel = level;
            levels.isLevelChanged = false;
            MahjongMain main = Robolectric.buildActivity(MahjongMain.class).setup().get();
            // Draining the main looper lets anything setup posted run before the board is read.
            shadowOf(getMainLooper()).idle();
            MatchController moves = (MatchController) field.get(main);
            List<int[]> tiles = new ArrayList<int[]>();
            int[][][] b = main.board;
            // Every tile position is recorded. The first two found become type 0 and every later
            // one is emptied: the first gets 0 at size 1, the second 0 at size 2, and the third
            // -4.
            for (int l = 0; l < b.length; l++) {
                for (int i = 0; i < b[0].length; i++) {
                    for (int j = 0; j < b[0][0].length; j++) {
                        if (b[l][i][j] >= 0) {
                            tiles.add(new int[]{l, i, j});
                            b[l][i][j] = tiles.size() > 2 ? -4 : 0;
                        }
                    }
                }
            }
            // A deal holds tileTypeCount * 4 tiles, or tileTypeCount * 2 pairs. Logging one pair
            // fewer leaves the last pair for the two taps.
            for (int k = 1; k < GameUtils.tileTypeCount * 2; k++) {
                moves.recordMatch(0, 0, 0, 0, 0, 0, 0, 0);
            }
            main.updateState();
            for (int[] t : tiles.subList(0, 2)) {
                // x moves one tileStep right per layer, and half a tile per column plus one half,
                // to reach the tile's middle. y moves up one tileStep per layer, and half a tile
                // per row plus one half.
                int x = main.boardOffsetX + main.tileStep * t[0] + main.tileWidth / 2 * (t[2] + 1);
                int y = main.boardOffsetY - main.tileStep * t[0] + main.tileHeight / 2 * (t[1] + 1);
                main.findViewById(ViewIds.boardView).dispatchTouchEvent(
                        MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            }
            // Presses OK on the level-done dialog.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();

            // Level 0 advances to 1, and the last level wraps to 0.
            assertEquals(level == 0 ? 1 : 0, MahjongMain.currentLevel);
            // Only the pass from level 0 must set isLevelChanged.
            assertEquals(level == 0, levels.isLevelChanged);
            // Both passes expect 1. The first pass raised it to 1, and the wrap in the second pass
            // must leave it there.
            assertEquals(1, AppResources.prefs.getInt("MahjongLastOpenLevel", 0));
            int dealt = 0;
            for (int[][] layer : main.board) {
                for (int[] row : layer) {
                    for (int id : row) {
                        dealt += id >= 0 ? 1 : 0;
                    }
                }
            }
            // The next level's deal must be full, tileTypeCount * 4 tiles.
            assertEquals(GameUtils.tileTypeCount * 4, dealt);
        }
    }

    /** A tap on the middle of a free upper tile's face selects it, not the lower tile to its right. */
    @Test
    public void aTapOnAnUpperTileSelectsIt() {
        Robolectric.buildActivity(Open.class).setup();
        MahjongMain.currentLevel = 0;
        MahjongMain main = Robolectric.buildActivity(MahjongMain.class).setup().get();
        shadowOf(getMainLooper()).idle();
        for (int[][] layer : main.board) {
            for (int[] row : layer) {
                Arrays.fill(row, -4);
            }
        }
        // The upper tile sits on layer 1 at row 2, column 2. The lower tile sits at column 4 on
        // layer 0, the next tile position to its right.
        main.board[1][2][2] = 0;                  // upper tile
        main.board[0][2][4] = 1;                  // lower tile just right of it
        main.board[0][10][0] = 0;                 // their partners
        main.board[0][10][8] = 1;
        main.updateState();
        // Compared with the tile-middle formula in aClearedLayoutOpensTheNextLevel, x carries one
        // extra tileStep, which moves the tap right toward the lower tile. y uses the upper
        // layer's shift and row 2's middle, half a tile times 3.
        int x = main.boardOffsetX + main.tileStep * 2 + main.tileWidth / 2 * 2 + main.tileWidth / 2;
        int y = main.boardOffsetY - main.tileStep + main.tileHeight / 2 * 3;
        main.findViewById(ViewIds.boardView).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(main.isSelected(1, 2, 2));
    }
}
