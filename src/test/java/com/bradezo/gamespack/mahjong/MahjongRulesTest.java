package com.bradezo.gamespack.mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import z3.BoardLayout;

/** The board rules of MahjongMain, on hand-made boards of level 0's size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MahjongRulesTest {
    private MahjongMain game;
    private MatchController controller;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(MahjongMain.class).get();
        BoardLayout layout = new BoardLayout(game, 0);
        controller = new MatchController(game);
        set("layout", layout);
        set("controller", controller);
        set("view", new MahjongView(game, null));
        game.board = new int[layout.getLayerCount()][layout.getRowCount()][layout.getColumnCount()];
        for (int[][] layer : game.board) {
            for (int[] row : layer) {
                Arrays.fill(row, -4);
            }
        }
    }

    private void set(String name, Object value) throws Exception {
        Field f = MahjongMain.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(game, value);
    }

    /** Runs the move check; true when it asked "no moves left". */
    private boolean noMoves() {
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
        game.board[0][0][2] = 0;
        game.board[0][4][0] = 0;
        assertFalse(noMoves());
        game.board[1][0][2] = 1;                  // lies on it
        assertTrue(noMoves());
        game.board[1][0][2] = -4;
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
        game.board[0][0][0] = -4;
        game.board[0][0][4] = -4;
        controller.recordMatch(0, 0, 0, 0, 0, 0, 4, 0);
        int[] after = game.board[0][0].clone();

        controller.undo();
        assertArrayEquals(before, game.board[0][0]);
        assertEquals(0, controller.getRemovedCount());
        controller.hint();
        assertArrayEquals(after, game.board[0][0]);
        assertEquals(1, controller.getRemovedCount());
    }
}
