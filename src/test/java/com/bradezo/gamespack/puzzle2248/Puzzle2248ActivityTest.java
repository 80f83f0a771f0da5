/*
 * Tests the 2248 board by writing values straight into game.board, calling touch with flat cell
 * indices to build a chain and release to end it. Board, score, the best score saved in
 * AppResources.prefs and gameOver are then checked. Each test starts from a board filled with 64,
 * so only the cells a test sets can join a chain.
 */
package com.bradezo.gamespack.puzzle2248;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bradezo.christmas.pack.Open;
import r3.AppResources;

@RunWith(RobolectricTestRunner.class)
public class Puzzle2248ActivityTest {

    private Puzzle2248Activity game;

    @Before
    public void start() {
        Robolectric.buildActivity(Open.class).setup();
        game = Robolectric.buildActivity(Puzzle2248Activity.class).setup().get();
        // With every cell at 64, no untouched cell matches the small tiles a test sets.
        for (int[] row : game.board) Arrays.fill(row, 64);
    }

    /**
     * Row-major index: with 5 columns, cell(6, 3) is 6 × 5 + 3 = 33.
     */
    private static int cell(int row, int column) {
        return row * Puzzle2248Activity.COLUMNS + column;
    }

    @Test
    public void aChainMergesIntoItsLastTileAndAnIllegalOneDoesNot() {
        // The chain runs (6,0), (6,1), up diagonally to (5,2) and down diagonally to (6,3), so
        // diagonal cells count as neighbours; the 8 sits above the chain's first cell.
        game.board[6][0] = game.board[6][1] = 2;
        game.board[5][2] = game.board[6][3] = 4;
        game.board[5][0] = 8;
        for (int cell : new int[]{cell(6, 0), cell(6, 1), cell(5, 2), cell(6, 3)}) game.touch(cell);
        game.release();
        // 2 + 2 + 4 + 4 = 12, rounded up to 16; the tiles above the chain fall into its cells
        assertEquals(16, game.board[6][3]);
        // The 8 above has fallen into the emptied bottom cell.
        assertEquals(8, game.board[6][0]);
        assertEquals(16, game.score);
        // The new best score is written to preferences at once.
        assertEquals(16, AppResources.prefs.getInt("Puzzle2248BestScore", 0));
        // The top row is refilled with a tile after the fall.
        assertTrue(game.board[0][0] > 0);

        // a 4 may not follow a single 2, and a tile two cells away is no neighbour
        game.board[6][0] = game.board[6][2] = 2;
        game.board[6][1] = 4;
        for (int cell : new int[]{cell(6, 0), cell(6, 1), cell(6, 2)}) game.touch(cell);
        game.release();
        assertEquals(2, game.board[6][0]);
        assertEquals(16, game.score);
    }

    @Test
    public void theGameIsOverWhenNoTwoNeighboursAreEqual() {
        for (int row = 0; row < Puzzle2248Activity.ROWS; row++) {
            for (int column = 0; column < Puzzle2248Activity.COLUMNS; column++) {
                // 2 << (row % 2 × 2 + column % 2) gives 2 and 4 on even rows and 8 and 16 on odd
                // rows, e.g. (0,0)=2, (0,1)=4, (1,0)=8, (1,1)=16, so no cell equals any of its
                // eight neighbours.
                game.board[row][column] = 2 << (row % 2 * 2 + column % 2);
            }
        }
        // A one-tile chain still ends a move, which runs the check for moves left.
        game.touch(cell(0, 0));
        game.release();
        assertTrue(game.gameOver);
        assertEquals(View.VISIBLE, game.againButton.getVisibility());

        // Again starts a new game and clears gameOver.
        game.againButton.performClick();
        assertFalse(game.gameOver);
    }
}
