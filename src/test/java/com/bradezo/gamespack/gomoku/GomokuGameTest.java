package com.bradezo.gamespack.gomoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class GomokuGameTest {

    @Before
    public void setUp() {
        GomokuView.columns = 10;
        GomokuView.rows = 13;
        GomokuMain.cellWidth = GomokuMain.cellHeight = 10;
        GomokuMain.random = new Random(1);
        GomokuGame.newGame();
    }

    private static void tap(int col, int row) {
        GomokuGame.onTouch((col - 1) * 10 + 5, (row - 1) * 10 + 5);
    }

    private static char at(int col, int row) {
        return GomokuGame.board[col][row][0];
    }

    @Test
    public void fiveInARowWinsInAllFourDirectionsButNotAcrossTheEdge() {
        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] d : directions) {
            setUp();
            int col = 2, row = 6;
            // Four stones with a gap in the middle; the tap fills the gap.
            for (int i : new int[]{0, 1, 3, 4}) {
                GomokuGame.setCell(col + i * d[0], row + i * d[1], '\u0001');
            }
            tap(col + 2 * d[0], row + 2 * d[1]);
            assertEquals(1, GomokuGame.state);
            assertEquals(1, GomokuMain.soundToPlay);
            for (int i = 0; i < 5; i++) {
                assertArrayEquals(new int[]{col + i * d[0], row + i * d[1]}, GomokuGame.winLine[i]);
            }
        }

        setUp();
        for (int col = 7; col <= 10; col++) {
            GomokuGame.setCell(col, 2, '\u0001');
        }
        tap(1, 3);
        assertEquals(0, GomokuGame.state);
    }

    @Test
    public void thePhoneCompletesItsFiveElseBlocksAnOpenFour() {
        for (int col = 3; col <= 5; col++) {
            GomokuGame.setCell(col, 5, '\u0001');
        }
        tap(6, 5);
        assertEquals(0, GomokuGame.state);
        assertEquals('\u0002', at(GomokuGame.lastCol, GomokuGame.lastRow));
        assertEquals(5, GomokuGame.lastRow);
        assertTrue(GomokuGame.lastCol == 2 || GomokuGame.lastCol == 7);

        setUp();
        for (int col = 3; col <= 5; col++) {
            GomokuGame.setCell(col, 5, '\u0001');
            GomokuGame.setCell(col, 9, '\u0002');
        }
        GomokuGame.setCell(6, 9, '\u0002');
        tap(6, 5);
        assertEquals(1, GomokuGame.state);
        assertEquals(2, GomokuMain.soundToPlay);
        assertEquals(9, GomokuGame.lastRow);
        assertTrue(GomokuGame.lastCol == 2 || GomokuGame.lastCol == 7);
    }

    @Test
    public void undoTakesBackThePlayersAndThePhonesLastStones() {
        tap(4, 4);
        assertEquals('\u0001', at(GomokuGame.prevCol, GomokuGame.prevRow));
        assertEquals('\u0002', at(GomokuGame.lastCol, GomokuGame.lastRow));
        // GomokuMain's undo button
        GomokuGame.setCell(GomokuGame.lastCol, GomokuGame.lastRow, '\0');
        GomokuGame.setCell(GomokuGame.prevCol, GomokuGame.prevRow, '\0');
        assertArrayEquals(new char[12][15][1], GomokuGame.board);
    }
}
