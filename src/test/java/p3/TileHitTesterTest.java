/*
 * Tests TileHitTester.contains on two 60 px tiles whose centres are 100 px apart. Each spans 30 px
 * either side of its centre: the left tile covers x 20–80 and the right x 120–180, both over y
 * 20–80.
 */
package p3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileHitTesterTest {

    @Test
    public void aTouchOnATileEdgeHitsThatTileAndNotItsNeighbour() {
        // Cells 100 px wide, tiles 60 % of a cell, as sum_game.GameView builds them.
        SumTile left = new SumTile.SumTileBuilder().column(0).row(0).width(60).height(60)
                .center(50, 50).build();
        SumTile right = new SumTile.SumTileBuilder().column(1).row(0).width(60).height(60)
                .center(150, 50).build();

        // (80, 80) is the left tile's bottom-right corner, and an edge counts as inside.
        assertTrue(TileHitTester.contains(left, 80, 80));
        assertFalse(TileHitTester.contains(right, 80, 80));
        // (120, 20) is the right tile's top-left corner.
        assertTrue(TileHitTester.contains(right, 120, 20));
        assertFalse(TileHitTester.contains(left, 120, 20));
        // (100, 50) lies in the 40 px gap between the tiles.
        assertFalse(TileHitTester.contains(left, 100, 50));
        assertFalse(TileHitTester.contains(right, 100, 50));
        // y 81 is one pixel past the left tile's bottom edge at 80.
        assertFalse(TileHitTester.contains(left, 50, 81));
    }
}
