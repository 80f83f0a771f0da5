/*
 * Tests Hexagon's flood-fill game. Before each test the board is filled with colour 2 except the
 * starting cell (0, 0), which is set to 0. paint recolours the region grown from that cell and
 * takes in neighbouring cells of the chosen colour. The tests check which cells count as
 * neighbours, how moves are counted, the win and its saved best, and the loss at the move limit.
 */
package com.bradezo.gamespack.hexagon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bradezo.christmas.pack.Open;
import r3.AppResources;

@RunWith(RobolectricTestRunner.class)
public class HexagonTest {

    private Hexagon game;

    @Before
    public void start() {
        Robolectric.buildActivity(Open.class).setup();
        game = Robolectric.buildActivity(Hexagon.class).setup().get();
        // Using colour 2 everywhere except the start lets one paint(2) cover the whole board.
        for (int[] row : game.board) Arrays.fill(row, 2);
        game.board[0][0] = 0;
    }

    @Test
    public void theRegionGrowsOverHexagonNeighboursOnly() {
        // (2, 1) touches odd row 1's (1, 0); (3, 2) is only a square's diagonal of (2, 1)
        game.board[1][0] = game.board[2][1] = game.board[3][2] = 1;
        // paint(1) takes in board[1][0] and board[2][1]. paint(3) then turns them to 3, while
        // board[3][2] keeps colour 1 because it is not a hexagon neighbour of the region.
        game.paint(1);
        game.paint(3);
        assertEquals(3, game.board[2][1]);
        assertEquals(1, game.board[3][2]);

        // Painting the colour the region already has leaves moves at 2.
        game.paint(3);
        assertEquals(2, game.moves);
    }

    @Test
    public void oneColourWinsAndSavesTheMovesAndThePastLimitLoses() {
        // One move makes the board a single colour, so 1 is stored as the best move count.
        game.paint(2);
        assertTrue(game.won && game.over);
        assertEquals(1, AppResources.prefs.getInt("HexagonBestMoves", 0));

        game.againButton.performClick();
        for (int[] row : game.board) Arrays.fill(row, 2);
        game.board[0][0] = 0;
        // A single colour-3 cell keeps paint(2) from finishing. Moves start at MOVE_LIMIT - 1, so
        // this move reaches the limit without a win.
        game.board[9][7] = 3;
        game.moves = Hexagon.MOVE_LIMIT - 1;
        game.paint(2);
        assertTrue(game.over);
        assertFalse(game.won);
    }
}
