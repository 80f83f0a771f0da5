/*
 * Checks every BoardLayout level for two things. Dealt as the first test deals, each level has
 * exactly tileTypeCount × 4 tile positions holding four of each type. And on any layer, no tile's
 * anchor lies in the cells another tile covers.
 */
package z3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BoardLayoutTest {
    /** Dealt as MahjongMain.newGame deals: every level gets four of each tile, so all pair off. */
    @Test
    public void everyDealHoldsFourOfEachTile() {
        // After shuffleOrder, order holds a tile type per position, and n walks it in layer, row,
        // column order.
        int[] order = new int[200];
        for (int level = 0; level < BoardLayout.layouts.length; level++) {
            GameUtils.shuffleOrder(order);
            BoardLayout layout = new BoardLayout(null, level);
            int[] counts = new int[GameUtils.tileTypeCount];
            int n = 0;
            for (int k = 0; k < layout.getLayerCount(); k++) {
                for (int i = 0; i < layout.getRowCount(); i++) {
                    for (int j = 0; j < layout.getColumnCount(); j++) {
                        if (layout.hasTile(k, i, j)) {
                            // Each occupied cell takes the next type from order.
                            counts[order[n++]]++;
                        }
                    }
                }
            }
            // The count of positions must be four times the number of types.
            assertEquals("level " + level, GameUtils.tileTypeCount * 4, n);
            for (int c : counts) {
                assertEquals("level " + level, 4, c);
            }
        }
    }

    /** A tile covers its anchor cell and the next row and column, so no other anchor may lie there. */
    @Test
    public void tilesOnOneLayerDoNotOverlap() {
        for (int level = 0; level < BoardLayout.layouts.length; level++) {
            BoardLayout layout = new BoardLayout(null, level);
            for (int k = 0; k < layout.getLayerCount(); k++) {
                for (int i = 0; i < layout.getRowCount(); i++) {
                    for (int j = 0; j < layout.getColumnCount(); j++) {
                        if (layout.hasTile(k, i, j)) {
                            // An anchor just to the right in the same row would overlap this
                            // tile's next column.
                            assertFalse(j + 1 < layout.getColumnCount() && layout.hasTile(k, i, j + 1));
                            // In the row below, anchors at j − 1, j and j + 1 all overlap: one at
                            // j − 1 also covers column j. Anchors to the left or above are caught
                            // when their own tile is checked.
                            assertFalse(i + 1 < layout.getRowCount() && (layout.hasTile(k, i + 1, j)
                                    || j > 0 && layout.hasTile(k, i + 1, j - 1)
                                    || j + 1 < layout.getColumnCount() && layout.hasTile(k, i + 1, j + 1)));
                        }
                    }
                }
            }
        }
    }
}
