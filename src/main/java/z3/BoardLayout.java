package z3;

import android.content.Context;

/**
 * The tile positions of one Mahjong level. Positions are counted in half-tile cells: a tile
 * covers its anchor cell and the cells one row and one column further, so anchors on one layer
 * lie at least two cells apart.
 */
public class BoardLayout {
    /**
     * One entry per level. Each level is a list of blocks {layer, row, column, tileRows,
     * tileColumns}: a block puts tileRows x tileColumns tiles side by side, the first one anchored
     * at row, column. Every level holds exactly GameUtils.tileTypeCount * 4 tiles.
     */
    public static final int[][][] layouts = {
        // Pyramid
        { {0, 0, 0, 10, 8}, {1, 2, 2, 8, 6}, {2, 6, 4, 4, 4} },
        // Tower
        { {0, 0, 0, 12, 6}, {1, 2, 2, 10, 4}, {2, 4, 4, 8, 2}, {3, 4, 4, 8, 2} },
        // Steps, each layer half a tile in from the one below
        { {0, 0, 0, 8, 8}, {1, 1, 1, 7, 7}, {2, 3, 3, 5, 5}, {3, 7, 6, 2, 3} },
        // Twin towers
        { {0, 0, 0, 10, 8}, {1, 2, 0, 8, 2}, {1, 2, 12, 8, 2}, {2, 4, 0, 6, 2}, {2, 4, 12, 6, 2},
          {3, 6, 0, 2, 2}, {3, 6, 12, 2, 2} }
    };

    private final boolean[][][] places;

    public BoardLayout(Context context, int level) {
        int[][] blocks = layouts[level];
        int layers = 0, rows = 0, columns = 0;
        for (int[] block : blocks) {
            layers = Math.max(layers, block[0] + 1);
            rows = Math.max(rows, block[1] + 2 * block[3]);
            columns = Math.max(columns, block[2] + 2 * block[4]);
        }
        places = new boolean[layers][rows][columns];
        for (int[] block : blocks) {
            for (int i = 0; i < block[3]; i++) {
                for (int j = 0; j < block[4]; j++) {
                    places[block[0]][block[1] + 2 * i][block[2] + 2 * j] = true;
                }
            }
        }
    }

    public int getLayerCount() {
        return places.length;
    }

    /** Rows of half-tile cells. */
    public int getRowCount() {
        return places[0].length;
    }

    /** Columns of half-tile cells. */
    public int getColumnCount() {
        return places[0][0].length;
    }

    /** True where a tile is anchored. */
    public boolean hasTile(int layer, int row, int column) {
        return places[layer][row][column];
    }

    /**
     * Each layer is drawn one tile step right of and above the one below, so one step per layer
     * is kept free on each axis.
     */
    public int getMarginX() {
        return places.length;
    }

    public int getMarginY() {
        return places.length;
    }
}
