/*
 * Runs one level of a mahjong solitaire game: it deals tile IDs into a three-dimensional board,
 * finds the tiles a touch hits, removes matching pairs, draws the board into an off-screen bitmap
 * and detects the end of the level or a dead end. initBoard builds the layout for currentLevel,
 * scales the tile pictures, sizes the bitmap through computeLayout, wires the buttons and calls
 * newGame, which deals from tileOrder and then shuffles. A tap goes through onBoardTap,
 * handleSelection, findTilesNear and collectNearbyTiles; a completed pair is cleared to -4,
 * reported to the controller, and updateState then redraws, rebuilds the free-tile list and counts
 * pairs. The board, the free and selected tile lists and the pixel geometry from computeLayout are
 * shared by drawing, hit testing and the rules checks, so layout and tileImages must exist before
 * computeLayout, and controller and view before newGame.
 */
package com.bradezo.gamespack.mahjong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import n3.ActivityHelper;
import n3.DisplayUtil;

import r3.AppResources;
import r3.LayoutIds;
import r3.ViewIds;

import z3.BoardLayout;
import z3.GameUtils;

public class MahjongMain extends Activity implements ActivityHelper.ActivityListener {
    /**
     * Shared by every instance; updateState raises it when the level just reached is beyond it,
     * then also stores that level in preferences under "MahjongLastOpenLevel" and sets
     * levels.isLevelChanged.
     */
    public static int maxOpenLevel;

    /**
     * Static, so it survives across instances; initBoard builds the layout from it and updateState
     * increments it, wrapping to 0 once it reaches BoardLayout.layouts.length.
     */
    public static int currentLevel = 0;
    // adMob
    private AdView adView;
    /**
     * Height returned by Start.setupBannerAd; initBoard subtracts it from the screen height when
     * sizing the board, so setupAds must run before initBoard.
     */
    private static int adHeight = 0;

    private BoardLayout layout;
    /**
     * Indexed [layer][row][column]; a value of zero or more is a tile ID that also indexes
     * tileImages, and any negative value means an empty position (this class writes -4). Grid
     * steps are half a tile, since drawing advances tileWidth / 2 per column and tileHeight / 2
     * per row while each tile is a full tileWidth by tileHeight.
     */
    int[][][] board;
    private MahjongView view;
    private MatchController controller;
    /**
     * Assigned in onCreate; shuffle uses its own local Random instead.
     */
    static Random random;
    /**
     * Number of matching pairs among freeTiles as counted by countPairs; updateState only tests it
     * against zero.
     */
    private int pairCount;
    /**
     * Pixel shift between layers, and the unit the layout margins are multiplied by; computeLayout
     * sets it to 12 or 9.
     */
    protected int tileStep;
    /**
     * Full tile size in pixels; board cells are half of it in each direction.
     */
    protected int tileWidth;
    protected int tileHeight;
    /**
     * Pixel origin of layer 0's grid inside boardBitmap, computed by computeLayout and used by
     * both drawBoard and collectNearbyTiles, so drawing and hit testing stay aligned.
     */
    protected int boardOffsetX;
    protected int boardOffsetY;
    /**
     * Off-screen image that drawBoard paints into; resizeBoard hands it to the view through
     * setZBuffer.
     */
    protected Bitmap boardBitmap;
    /**
     * Built by GameUtils.createTileFrame in computeLayout; drawBoard draws it whole for every
     * occupied position and again through a source rectangle for each exposed tile.
     */
    protected Bitmap tileFrameBitmap;
    Bitmap[] tileImages;
    /**
     * Tiles shown with a red outline; after handleSelection finishes it holds no more than one
     * tile.
     */
    private final Vector selectedTiles = new Vector();
    /**
     * Free tiles on the board, rebuilt by updateFreeTiles and shuffle and left sorted by tileId by
     * countPairs; handleSelection uses it to prefer a touched tile that has a free partner.
     */
    private final Vector freeTiles = new Vector();
    /**
     * Lets newGame post updateState to run later on the main thread instead of inside the current
     * call.
     */
    protected Handler handler = new Handler();

    /**
     * Width of the selection outline; computeLayout raises it to 9 when the smaller screen side is
     * at least 480 pixels and otherwise leaves it unchanged.
     */
    protected int strokeWidth = 2;
    /**
     * GameUtils.shuffleOrder reorders it, and newGame and dealTiles copy consecutive entries into
     * layout positions; a layout with more than 200 positions gets -4 in the positions after the
     * 200th.
     */
    protected int[] tileOrder = new int[200];

    /**
     * A tile on the game board. The <code>tileId</code> field identifies
     * the type of tile. The same tile can appear multiple times on the board.
     */
    public final class Tile implements Comparable {
        /**
         * Ordering uses only this ID, while equals also needs the same layer, row and column, so
         * two tiles of one type at different places compare as 0 but are not equal.
         */
        final int tileId;
        final int layer;
        final int row;
        final int column;

        /**
         * Set by collectNearbyTiles to the larger of the horizontal and vertical pixel gaps
         * between the touch and the tile rectangle, 0 when the touch is inside; findTilesNear
         * sorts on it.
         */
        int distance;

        public Tile(int tileId, int layer, int row, int column) {
            this.tileId = tileId;
            this.layer = layer;
            this.row = row;
            this.column = column;
        }

        public int compareById(Tile other) {
            // Subtraction cannot overflow here because IDs index tileImages and so lie between 0
            // and tileTypeCount - 1.
            return tileId - other.tileId;
        }

        @Override
        public int compareTo(Object rhs) {
            // Throws ClassCastException if rhs is not a Tile.
            return compareById((Tile)rhs);
        }

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;
            if (obj instanceof Tile) {
                Tile other = (Tile)obj;
                if (other.tileId == this.tileId &&
                        other.layer == this.layer &&
                        other.row == this.row &&
                        other.column == this.column) {
                    isEqual = true;
                }
            }
            return isEqual;
        }
    }

    /**
     * Determines if a tile is "free", which means that it can be
     * removed from the board. A tile is free if there are no tiles on
     * top of it and it is not blocked on both sides.
     * @param layer layer to test
     * @param row row of the tile to test
     * @param column column of the tile to test
     * @return <code>true</code> if the tile is free; <code>false</code>
     * otherwise
     */
    private boolean isFree(int layer, int row, int column) {
        // Check the tiles on top of this one, including the ones that
        // lie diagonally above it.
        int layerCount = layout.getLayerCount();
        int columnCount = layout.getColumnCount();
        int rowCount = layout.getRowCount();
        // Clamp a window of one cell on each side at the grid edges, so on the layers above every
        // position whose two-by-two tile could overlap this one is examined; for example column 0
        // gives c1 = 0 and c2 = 1.
        int c1 = (column > 0) ? column - 1 : column;
        int r1 = (row > 0) ? row - 1 : row;
        int c2 = (column < columnCount - 1) ? (column + 1) : column;
        int r2 = (row < rowCount - 1) ? (row + 1) : row;
        // Any occupied cell in that window on any higher layer makes the tile not free; the scan
        // stops at the first one.
        for (int z = layer + 1; z < layerCount; z++) {
            for (int i = r1; i <= r2; i++) {
                for (int j = c1; j <= c2; j++) {
                    if (board[z][i][j] >= 0) {
                        return false;
                    }
                }
            }
        }

        // Check the tiles adjacent on either side. The tile is only
        // blocked when both sides hold a tile.
        if (column >= 2) {
            // A side neighbour sits two columns away, one full tile width, and the rows above and
            // below are checked too because a tile offset by half a tile still touches the side.
            // For a tile at row 2, column 4 the left side is blocked by any tile at column 2 in
            // rows 1 to 3, and the right side is then tested at column 6.
            int[] columns = board[layer][row];
            if ((columns[column - 2] >= 0) ||
                    ((row > 0) && (board[layer][row - 1][column - 2] >= 0)) ||
                    ((row < rowCount - 2) && (board[layer][row + 1][column - 2] >= 0))) {
                // The right side is tested only while column + 2 stays inside the grid; a tile in
                // columns 0 and 1, or in the last three columns, is free as long as nothing lies
                // on top of it.
                if (column <= columnCount - 4) {
                    if ((columns[column + 2] >= 0) ||
                            ((row > 0) && (board[layer][row - 1][column + 2] >= 0)) ||
                            ((row < rowCount - 2) && (board[layer][row + 1][column + 2] >= 0))) {
                        // Not free only when both the left and the right side are blocked.
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Determines whether a tile is "exposed", which means that no tile
     * lies on top of it and it is not enclosed by neighbouring tiles on
     * the same layer.
     * @param layer layer to check
     * @param row row of the tile to check
     * @param column column of the tile to check
     * @return <code>true</code> if the tile is exposed; <code>false</code>
     * otherwise
     */
    private boolean isExposed(int layer, int row, int column) {
        // Used by drawBoard to decide whether to paint a tile's face; a tile that is not exposed
        // gets only its frame from the first drawing pass.
        boolean isExposed = true;

        // If the tile is on the top layer, then it is visible; otherwise,
        // check whether it is occluded by another tile.
        if (layer < getLayerCount() - 1) {
            // Only the cell straight above is checked, unlike the wider window in isFree, so a
            // tile covered by half a tile on the next layer still counts as exposed here.
            isExposed = (board[layer + 1][row][column] < 0);
            if (isExposed) {
                // Clear, check the sides. Is there another tile immediately
                // in one direction?
                boolean hasVerticalTile = ((row > 0) && (row < getRowCount() - 2));
                // Enclosed vertically when the cells half a tile above and half a tile below are
                // both occupied, since those tiles overlap this one.
                if (hasVerticalTile &&
                        (board[layer][row - 1][column] >= 0) &&
                        (board[layer][row + 1][column] >= 0)){
                    isExposed =  false;
                }
                else {
                    // The same test across the cells half a tile to the left and right.
                    boolean hasHorizontalTile = ((column > 0) && (column < getColumnCount() - 2));
                    if (hasHorizontalTile &&
                            (board[layer][row][column - 1] >= 0) &&
                            (board[layer][row][column + 1] >= 0)){
                        isExposed =  false;
                    }
                    else if (hasVerticalTile && hasHorizontalTile &&
                            (board[layer][row - 1][column - 1] >= 0) &&
                            (board[layer][row - 1][column + 1] >= 0) &&
                            (board[layer][row + 1][column - 1] >= 0) &&
                            (board[layer][row + 1][column + 1] >= 0)) {
                        // Enclosed when all four diagonal half-tile neighbours are occupied.
                        isExposed = false;
                    }
                }
            }
        }
        return isExposed;
    }

    /**
     * Show the "no more moves" dialog.
     */
    private void showNoMovesDialog() {
        // Pressing the dialog button calls newGame(true), which re-deals the same level and
        // redraws at once.
        GameUtils.showConfirmDialog(this, false, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                newGame(true);
            }
        });
    }

    /**
     * Shuffle the game board tile layout.
     */
    private void shuffle(boolean notify) {
        Random random = new Random();
        int layerCount = layout.getLayerCount();
        int columnCount = layout.getColumnCount();
        int rowCount = layout.getRowCount();
        // Holds every occupied position's ID, so the board must hold no more than tileTypeCount *
        // 4 tiles.
        int[] temp = new int[GameUtils.tileTypeCount * 4];
        Vector exposed = new Vector();

        // Collect the non-empty tiles.
        int tileCount = 0;
        // Values are gathered in layer, row, column order; the write-back below uses the same
        // order, so the layout shape is kept and only the IDs move.
        for (int k = 0; k < layerCount; k++) {
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    if (board[k][i][j] >= 0) {
                        temp[tileCount++] = board[k][i][j];
                    }
                }
            }
        }

        /** Shuffle the tiles. */
        int remaining = tileCount;
        int pos = 0;
        int[] tiles = new int[tileCount];
        // Picks a random remaining value, appends it to tiles and closes the gap by shifting the
        // rest left. For temp [5, 7, 9] with index 1, tiles[0] becomes 7, temp starts [5, 9] and
        // remaining drops to 2.
        while (remaining > 1) {
            int index = random.nextInt(remaining);
            if (index >= remaining) {
                index = remaining - 1;
            }
            tiles[pos] = temp[index];
            for (int i = index + 1; i < remaining; i++) {
                temp[i - 1] = temp[i];
            }
            remaining--;
            pos++;
        }
        // The last remaining value lands in temp[0]; with no tiles on the board, tiles has length
        // 0 and this assignment throws ArrayIndexOutOfBoundsException.
        tiles[pos] = temp[0];

        // The free list is rebuilt here because every ID has just changed.
        freeTiles.clear();
        for (int k = 0, j = 0; k < layerCount; k++) {
            for (int i = 0; i < rowCount; i++) {
                for (int l = 0; l < columnCount; l++) {
                    if (board[k][i][l] >= 0) {
                        board[k][i][l] = tiles[j++];
                        if (isFree(k, i, l)) {
                            freeTiles.add(new Tile(board[k][i][l], k, i, l));
                        }
                        else {
                            exposed.add(new Tile(board[k][i][l], k, i, l));
                        }
                    }
                }
            }
        }
        // Sorts freeTiles and recomputes pairCount for the new arrangement.
        countPairs();
        // newGame passes false and runs updateState itself; the shuffle button passes true so the
        // controller is told, the selection is dropped and the board is redrawn and rechecked.
        if (notify) {
            controller.onShuffled();
            clearSelection();
            updateState();
        }
    }

    /**
     * Rebuild the list of free tiles and recount the matching pairs.
     */
    private void updateFreeTiles() {
        // Called by updateState after each change while the controller is unlocked, so freeTiles
        // and pairCount always reflect the board at that point.
        freeTiles.clear();
        int layerCount = layout.getLayerCount();
        int columnCount = layout.getColumnCount();
        int rowCount = layout.getRowCount();
        int k, i, j;
        for (k = 0; k < layerCount; k++) {
            for (i = 0; i < rowCount; i++) {
                for (j = 0; j < columnCount; j++) {
                    if ((board[k][i][j] >= 0) && isFree(k, i, j)) {
                        freeTiles.add(new Tile(board[k][i][j], k, i, j));
                    }
                }
            }
        }
        countPairs();
    }

    /**
     * Count the matching pairs of free tiles.
     */
    private void countPairs() {
        // Sort the free tiles by ID.
        Collections.sort(freeTiles);
        // After sorting, tiles of one type are adjacent, so equal neighbours are counted. IDs [3,
        // 3, 3] give 2 at i = 0 (pair plus triplet) and 1 at i = 1, total 3; four equal IDs give
        // 5. Only zero versus non-zero is used by the shown code.
        pairCount = 0;
        for (int i = 0; i < freeTiles.size() - 1; i++) {
            if (((Tile)freeTiles.elementAt(i)).tileId ==
                    ((Tile)freeTiles.elementAt(i + 1)).tileId) {
                pairCount++;
                if (i < freeTiles.size() - 2) {
                    if (((Tile)freeTiles.elementAt(i)).tileId ==
                            ((Tile)freeTiles.elementAt(i + 2)).tileId) {
                        // There is a triplet. Count this as an extra pair.
                        pairCount++;
                    }
                }
            }
        }
    }

    public boolean isLayerVisible(int layer) {
        // Always true, so drawBoard paints every layer.
        return true;
    }

    public boolean isSelected(int layer, int row, int column) {
        // Matches on position only; the tile ID is not compared.
        boolean isSelected = false;
        for (Enumeration e = selectedTiles.elements(); e.hasMoreElements();) {
            Tile tile = (Tile)e.nextElement();
            if (tile.layer == layer && tile.row == row && tile.column == column) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    public boolean resizeBoard(int w, int h) {
        // The same width and height are passed as the minimums, so the proportion adjustment in
        // computeLayout does not run; the view gets the bitmap only when a new one was created.
        if (computeLayout(w, h, w, h)) {
            view.setZBuffer(boardBitmap);
            return true;
        }
        return false;
    }

    public boolean computeLayout(int w, int h, int minW, int minH) {
        // A non-positive size changes nothing and reports no new bitmap.
        if (w <= 0 || h <= 0) {
            return false;
        }
        else {
            DisplayMetrics metrics = GameUtils.getDisplayMetrics(this);
            // The smaller screen side picks the layer step: 480 pixels or more uses 12 and a
            // thicker outline, anything smaller uses 9.
            int minDim = Math.min(metrics.heightPixels, metrics.widthPixels);
            if (minDim >= 480) {
                tileStep = 12;
                strokeWidth = 9;
            } else {
                tileStep = 9;
            }
            int cols = getColumnCount();
            int rows = getRowCount();
            // Space left after the margins, divided by the column count, is one half-tile cell,
            // doubled below to the full width. With w 480, margin 2, tileStep 12 and 30 columns:
            // (480 - 24) / 30 = 15, so tileWidth is 30.
            tileWidth = w - getMarginX() * tileStep;
            tileWidth /= cols;
            tileHeight = h - getMarginY() * tileStep;
            tileHeight /= rows;
            tileWidth *= 2;
            // In portrait the height follows the picture's aspect ratio. A 60 by 80 picture at
            // tileWidth 30 gives 80 * 30 / 60 = 40, plus 2 is 42, and clearing the lowest bit
            // keeps it even; if the rows only allow 20 pixels per cell, the height becomes 40
            // instead.
            if (metrics.heightPixels > metrics.widthPixels) {
                int halfHeight = tileHeight;
                // Keep the proportions of the tile image, rounded up to
                // an even height.
                tileHeight = (tileImages[0].getHeight() * tileWidth /
                        tileImages[0].getWidth()) + 2;
                tileHeight &= 0xfffe;    // Round up to even
                if (halfHeight < tileHeight / 2) {
                    // Not enough room, use the available height
                    tileHeight = halfHeight * 2;
                }
            }
            else {
                // In landscape the cell height is doubled and the width is limited to it.
                tileHeight *= 2;
                // Tiles are never wider than they are high.
                if (tileWidth > tileHeight) {
                    tileWidth = tileHeight;
                }
            }
            tileFrameBitmap = GameUtils.createTileFrame(tileWidth, tileHeight, tileStep);
            // Half of the space left beside the grid, which is tileWidth / 2 * cols wide, centres
            // the board horizontally; the next lines do the same vertically.
            boardOffsetX = w - getMarginX() * tileStep - tileWidth / 2 * cols;
            boardOffsetX /= 2;
            boardOffsetY = h - getMarginY() * tileStep - tileHeight / 2 * rows;
            boardOffsetY /= 2;
            // Adjust the proportions
            if (minW < w) {
                if (boardOffsetX > boardOffsetY) {
                    w -= (boardOffsetX - boardOffsetY) * 2;
                    if (w < minW) {
                        w = minW;
                        boardOffsetX = w - getMarginX() * tileStep - tileWidth / 2 * cols;
                        boardOffsetX /= 2;
                    } else {
                        boardOffsetX = boardOffsetY;
                    }
                } else if (boardOffsetX < boardOffsetY) {
                    h -= (boardOffsetY - boardOffsetX) * 2;
                    if (h < minH) {
                        h = minH;
                        boardOffsetY = h - getMarginY() * tileStep - tileHeight / 2 * rows;
                        boardOffsetY /= 2;
                    } else {
                        boardOffsetY = boardOffsetX;
                    }
                }
            }
            // Moves the board down to leave room for upper layers, each drawn tileStep higher than
            // the one below.
            boardOffsetY += tileStep * (getMarginY() - 1);
            // Create a new board bitmap if it is different
            if (boardBitmap == null || boardBitmap.getWidth() != w ||
                    boardBitmap.getHeight() != h) {
                boardBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                drawBoard();
                return true;
            }
            return false;
        }
    }

    private Configuration lastConfig;

    private void setupAds() {
        adView = new AdView(this);
        adHeight = Start.setupBannerAd( LayoutIds.mahjongAdLayout, LayoutIds.mahjongLayout, adView, this);
    }

    /**
     * Show the "finished level" dialog.
     */
    private void finishLevel() {
        // After the button is pressed the tile pictures are recycled and the board, controller and
        // view are dropped, so initBoard must run again before this activity can draw or take
        // taps; onMessage calls it.
        GameUtils.showConfirmDialog(this, true, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                try {
                    for (int i = 0; i < GameUtils.tileTypeCount; i++) {
                        tileImages[i].recycle();
                        tileImages[i] = null;
                    }
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                board = null;
                controller = null;
                view = null;
                ActivityHelper.showInterstitial(MahjongMain.this);
            }
        });
    }

    /**
     * Process a selection, adding the selected tile to the vector
     * of currently-selected tiles.
     * @param x X coordinate of the point being selected
     * @param y Y coordinate of the selected point
     */
    private void handleSelection(int x, int y) {
        // The list comes back nearest first and holds only free tiles; an empty list clears the
        // selection.
        Vector tiles = findTilesNear(x, y);
        if (tiles.size() > 0) {
            Tile selTile = null;
            // If tiles are already selected, try to match one of them
            // with a touched tile.
            if (selectedTiles.size() > 0) {
                // A touched tile with the same ID as a selected tile
                // completes a pair, so both are removed
                boolean found = false;
                // Looks for a touched tile of the selected tile's type at another position;
                // because equals also compares position, touching the selected tile alone never
                // matches it.
                for (Enumeration e1 = selectedTiles.elements(); e1.hasMoreElements();) {
                    selTile = (Tile)e1.nextElement();
                    for (Enumeration e2 = tiles.elements(); e2.hasMoreElements();) {
                        Tile tile = (Tile)e2.nextElement();
                        if (!tile.equals(selTile) &&
                                (tile.tileId == selTile.tileId)) {
                            // Both tiles leave the board at once; recordMatch receives each tile's
                            // column before its row.
                            board[selTile.layer][selTile.row][selTile.column] = -4;
                            board[tile.layer][tile.row][tile.column] = -4;
                            controller.recordMatch(tile.tileId, tile.layer,
                                    tile.column, tile.row, selTile.tileId,
                                    selTile.layer, selTile.column, selTile.row);
                            selectedTiles.clear();
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }

                if (found) {
                    // updateState redraws and may end the level or report no moves, so no
                    // selection is drawn after a match.
                    updateState();
                    return;
                }

                if (selectedTiles.size() > 0) {
                    // The previous selection is remembered so the search below can skip that
                    // position when picking the new selection.
                    selTile = (Tile)selectedTiles.get(0);
                } else {
                    selTile = null;
                }
                // Clear all the selected tiles
                clearSelection();
            }
            // Prefer a touched tile, other than the previous selection,
            // that has a matching free tile.
            boolean tileFound = false;
            // Because tiles is sorted by distance, the nearest touched tile with another free tile
            // of its type wins; the equals test stops a tile from pairing with its own entry in
            // freeTiles.
            for (Enumeration e1 = tiles.elements(); e1.hasMoreElements();) {
                Tile tile1 = (Tile)e1.nextElement();
                for (Enumeration e2 = freeTiles.elements(); e2.hasMoreElements();) {
                    Tile tile2 = (Tile)e2.nextElement();
                    if (selTile == null || !(selTile.column == tile1.column &&
                            selTile.row == tile1.row &&
                            selTile.layer == tile1.layer)) {
                        if (!tile1.equals(tile2) && (tile1.tileId == tile2.tileId)) {
                            selectedTiles.add(tile1);
                            tileFound = true;
                            break;
                        }
                    }
                }
                if (tileFound) {
                    break;
                }
            }
            if (selectedTiles.size() == 0) {
                // If no touched tile has a free partner, the nearest one is selected anyway.
                selectedTiles.add(tiles.firstElement());
            }
            drawBoard();
            view.invalidate();
        }
        else {
            clearSelection();
        }
    }

    /**
     * Pixels of slack around a tile for a touch; initBoard sets it from the smaller screen side.
     */
    private int touchRadius = 20;

    private void collectNearbyTiles(int x, int y, Vector tiles, int layer, int radius) {
        int columns = layout.getColumnCount();
        int rows = layout.getRowCount();
        int colWidth = tileWidth / 2;
        int rowHeight = tileHeight / 2;
        int[][] grid = board[layer];
        // Each layer is drawn shifted right and up by tileStep, and a tile's face tileStep right of
        // its anchor, so the touch is mapped into that layer's face coordinates.
        int xOffset = boardOffsetX + tileStep * (layer + 1);
        int yOffset = boardOffsetY - tileStep * layer;
        int rx = x - xOffset;
        int ry = y - yOffset;
        // Only the cells that a tile within radius could start in are scanned, clamped to the
        // grid. With colWidth 15, rx 100 and radius 20, columns (100 - 20 - 15) / 15 = 4 through
        // (100 + 20 + 15 - 1) / 15 = 8 are scanned.
        int startColumn = Math.max(0, (rx - radius - colWidth) / colWidth);
        int endColumn = Math.min(columns - 1, (rx + radius + colWidth - 1) / colWidth);
        int startRow = Math.max(0, (ry - radius - rowHeight) / rowHeight);
        int endRow = Math.min(rows - 1, (ry + radius + rowHeight - 1) / rowHeight);
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startColumn; col <= endColumn; col++) {
                // Empty and blocked positions are never offered, so only removable tiles can be
                // selected.
                if (grid[row][col] >= 0) {
                    if (isFree(layer, row, col)) {
                        Tile tile = new Tile(board[layer][row][col], layer, row, col);
                        tiles.add(tile);
                        // Calculate the distance from the closest side/corner
                        int x1 = col * colWidth;
                        // A tile covers two cells from its anchor, so its right edge is x1 +
                        // tileWidth - 1; with x1 60 and tileWidth 30 that is 89, and a touch at rx
                        // 95 gives dx 6.
                        int x2 = x1 + tileWidth - 1;
                        int dx = 0;
                        if (rx < x1) {
                            dx = x1 - rx;
                        } else if (rx > x2) {
                            dx = rx - x2;
                        }
                        int y1 = row * rowHeight;
                        int y2 = y1 + tileHeight - 1;
                        int dy = 0;
                        if (ry < y1) {
                            dy = y1 - ry;
                        } else if (ry > y2) {
                            dy = ry - y2;
                        }
                        // The larger gap is used, so a touch inside the tile scores 0.
                        tile.distance = Math.max(dx, dy);
                    }
                }
            }
        }
    }

    /**
     * Get the tiles near an X,Y location on the board, sorted so that
     * the closest tile comes first.
     *
     * @param x X coordinate
     * @param y Y coordinate
     * @return the free tiles near the X-Y coordinate
     */
    private Vector findTilesNear(int x, int y) {
        // A second pass with twice the radius runs only when the first finds nothing.
        Vector tiles = new Vector();
        int layerCount = layout.getLayerCount();
        for (int i = 0; i < layerCount; i++) {
            collectNearbyTiles(x, y, tiles, i, touchRadius);
        }
        if (tiles.size() == 0) {
            for (int i = 0; i < layerCount; i++) {
                collectNearbyTiles(x, y, tiles, i, touchRadius * 2);
            }
        }
        if (tiles.size() > 0) {
            // Collections.sort is stable, so tiles at equal distance keep their collection order,
            // lower layers first.
            Collections.sort(tiles, new Comparator() {
                public int compare(Object t1, Object t2) {
                    return ((Tile)t1).distance - ((Tile)t2).distance;
                }
            });
        }
        return tiles;
    }

    @Override
    public void onMessage(String message) {
        // The message text is ignored; any message rebuilds the board for currentLevel.
        initBoard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before initBoard reads the display metrics, and setupAds runs
        // first so adHeight is known when the board is sized.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        random = new Random();
        ActivityHelper.register(this, this);
        setupAds();
        lastConfig = getResources().getConfiguration();
        initBoard();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Only pictures still present are recycled, since finishLevel may already have recycled
        // and cleared them.
        try {
            for (int i = 0; i < GameUtils.tileTypeCount; i++) {
                if (tileImages[i] != null) {
                    tileImages[i].recycle();
                    tileImages[i] = null;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        Start.destroyAd( adView);
        shuffleButton = null;
        undoButton = null;
        hintButton = null;
        if (view != null) {
            // The view is null after finishLevel, hence the check.
            view.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Start.pauseAd( adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd( adView);
    }

    public boolean handleKeyPress(int keyCode, KeyEvent event)
    {
        // Always reports the key as not handled; handleKeyRelease does the same.
        return false;
    }

    public boolean handleKeyRelease(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Initialize the game board.
     */
    public void initBoard() {
        Resources res = getResources();
        // The layout decides which positions hold tiles and the grid's layer, row and column
        // counts for this level.
        layout = new BoardLayout(this, currentLevel);
        int k, i, j;
        int layerCount = layout.getLayerCount();
        int columnCount = layout.getColumnCount();
        int rowCount = layout.getRowCount();
        tileImages = new Bitmap[GameUtils.tileTypeCount];
        for (i = 0; i < GameUtils.tileTypeCount; i++) {
            // Both sizes come from the screen width, so every picture is scaled square: with a
            // 1080 pixel width and 30 columns, 1080 / 16 = 67 pixels.
            int dimW = DisplayUtil.getMetrics(getWindowManager()).widthPixels / (columnCount / 2 + 1);
            int dimH = DisplayUtil.getMetrics(getWindowManager()).widthPixels / (columnCount / 2 + 1);

            try {
                // On an Exception the garbage collector is asked to run and the load is tried once
                // more; a second failure finishes the activity and returns before the board
                // exists.
                tileImages[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res,
                                AppResources.pictureImages.get(i)),
                        dimW, dimH, true);
            }
            catch (Exception e) {
                System.gc();
                try {
                    tileImages[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res,
                                    AppResources.pictureImages.get(i)),
                            dimW, dimH, true);
                }
                catch (Exception ex) {
                    this.finish();
                    return;
                }
            }
        }
        DisplayMetrics metrics = GameUtils.getDisplayMetrics(this);
        int minDim = Math.min(metrics.heightPixels, metrics.widthPixels);
        // Smaller screens get a tighter touch radius: 15 below 320 pixels, 30 above, 20 at exactly
        // 320.
        if (minDim < 320) {
            touchRadius = 15;
        }
        else if (minDim > 320) {
            touchRadius = 30;
        }
        else {
            touchRadius = 20;
        }
        board = new int[layout.getLayerCount()][layout.getRowCount()]
                [layout.getColumnCount()];
        // A fresh controller is made on every initBoard, discarding any match history.
        controller = new MatchController(this);
        view = (MahjongView)findViewById(ViewIds.boardView);
        shuffleButton = (Button)findViewById(ViewIds.shuffleButton);
        undoButton = (Button)findViewById(ViewIds.undoButton);
        hintButton = (Button)findViewById(ViewIds.hintButton);
        ViewGroup.LayoutParams params = shuffleButton.getLayoutParams();
        // The ad height and the shuffle button's layout height are taken from the screen height so
        // the board fits beside them.
        resizeBoard(metrics.widthPixels, metrics.heightPixels - adHeight -
                params.height);

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                // dealTiles refills every layout position from tileOrder with the controller
                // locked, then shuffle(true) randomises the IDs and calls controller.onShuffled.
                dealTiles();
                shuffle(true);
                MahjongMain.this.view.invalidate();
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                controller.undo();
                MahjongMain.this.view.invalidate();
            }
        });
        hintButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                // This button calls controller.redo.
                controller.redo();
                MahjongMain.this.view.invalidate();
            }
        });

        for (k = 0; k < layerCount; k++) {
            for (i = 0; i < rowCount; i++) {
                for (j = 0; j < columnCount; j++) {
                    // Every cell starts empty; newGame then writes each cell again.
                    board[k][i][j] = -4;
                }
            }
        }
        // Passing false posts the first updateState instead of running it inside onCreate.
        newGame(false);
    }

    public void onBoardTap(int x, int y) {
        // Coordinates are compared with the same offsets drawBoard uses, so they must be in
        // boardBitmap pixels.
        handleSelection(x, y);
    }
    private Button shuffleButton;
    private Button undoButton;
    private Button hintButton;

    public void drawBoard() {
        if (boardBitmap == null) {
            // Nothing is drawn until computeLayout has created the bitmap.
            return;
        }
        try {
            Canvas c = new Canvas(boardBitmap);
            c.drawColor(Color.BLACK);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            int layerCount = getLayerCount();
            int rowCount = getRowCount();
            int columnCount = getColumnCount();
            int colWidth = tileWidth / 2;
            int rowHeight = tileHeight / 2;
            // Source rectangle that skips the first tileStep pixels of the frame bitmap, used when
            // drawing the face of an exposed tile.
            Rect src = new Rect(tileStep, 0, tileStep + tileWidth, tileHeight);
            Rect images = new Rect(0, 0, tileImages[0].getWidth(), tileImages[0].getHeight());
            Rect dest = new Rect();

// Determine the correct outer size
            int w = tileImages[0].getWidth() * (tileHeight - 1) / tileImages[0].getHeight();
            int innerOffset = tileStep + (tileWidth - w) / 2;

            Paint selectPaint = new Paint();
            selectPaint.setStyle(Paint.Style.STROKE);
            selectPaint.setColor(Color.RED);
            selectPaint.setStrokeWidth(strokeWidth);
            // Layers go bottom to top so upper layers paint over lower ones.
            for (int l = 0; l < layerCount; l++) {
                if (isLayerVisible(l)) {
                    int[][] grid = board[l];
                    int y = boardOffsetY - tileStep * l;
                    for (int i = 0; i < rowCount; i++) {
                        // First pass draws the whole frame for every occupied position, columns
                        // right to left and rows top to bottom, so tiles further left and lower
                        // are painted over their neighbours.
                        int x = boardOffsetX + tileStep * l + colWidth * (columnCount - 1);
                        for (int j = columnCount - 1; j >= 0; j--) {
                            if (grid[i][j] >= 0) {
                                c.drawBitmap(tileFrameBitmap, x, y, paint);
                            }
                            x -= colWidth;
                        }
                        y += rowHeight;
                    }
                    y = boardOffsetY - tileStep * l;
                    int selectedX = -1, selectedY = -1;
                    // Second pass draws the face and picture only for exposed tiles, leaving
                    // covered ones as bare frames.
                    for (int i = 0; i < rowCount; i++) {
                        int x = boardOffsetX + tileStep * l;
                        for (int j = 0; j < columnCount; j++) {
                            if ((grid[i][j] >= 0) && isExposed(l, i, j)) {
                                int x1 = x + tileStep;
                                dest.set(x1, y, x1 + tileWidth, y + tileHeight);
                                c.drawBitmap(tileFrameBitmap, src, dest, paint);
                                // The picture is inset to 5 to 90 percent of w and tileHeight;
                                // with w 30, innerOffset 12 and tileHeight 42 it spans x + 13 to x
                                // + 39 and y + 3 to y + 37.
                                dest.set(x + innerOffset + (int)(w * 0.05),
                                        y + 1 + (int)(tileHeight * 0.05),
                                        x + innerOffset + (int)(w * 0.90),
                                        y + (int)(tileHeight * 0.90));
                                c.drawBitmap(tileImages[grid[i][j]],
                                        images, dest, paint);
                                if (isSelected(l, i, j)) {
                                    // Only the last selected position found in a layer is kept, so
                                    // each layer gets one outline at most.
                                    selectedX = x;
                                    selectedY = y;
                                }
                            }
                            x += colWidth;
                        }
                        y += rowHeight;
                    }

                    if (selectedX != -1) {
                        selectedX += tileStep;
                        // The outline is drawn one pixel inside the face, which starts tileStep to
                        // the right of the anchor.
                        dest.set(selectedX + 1, selectedY + 1, selectedX + tileWidth - 1, selectedY +
                                tileHeight - 1);
                        c.drawRect(dest, selectPaint);
                    }
                }
            }
        } catch (RuntimeException re) {
            // System is in a really bad state, so just quit
            finish();
        }
    }

    /**
     * Deal the tiles. This method places the tiles in their current order
     * on every position of the layout, while the controller is locked.
     */
    public void dealTiles() {
        // Locking makes updateState skip the free-tile rebuild and the end-of-level checks until
        // the controller is unlocked.
        controller.setLocked(true);
        int layerCount = layout.getLayerCount();
        int rowCount = layout.getRowCount();
        int columnCount = layout.getColumnCount();
        int pos = 0;

        for (int k = 0; k < layerCount; k++) {
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    // The layout's shape decides which cells get tiles, in the same layer, row,
                    // column order newGame uses.
                    if (layout.hasTile(k, i, j) && pos < tileOrder.length) {
                        board[k][i][j] = tileOrder[pos++];
                    }
                    else
                    {
                        board[k][i][j] = -4;
                    }
                }
            }
        }
        updateState();
    }

    /**
     * Called after the game state has changed. This handler checks
     * current conditions of the game (such as "game won" and "no more
     * moves") as well as updates things such as the tile board and count
     * of free tiles.
     */
    public void updateState() {
        // The board is always redrawn, even while locked.
        drawBoard();
        view.invalidate();
        if (!controller.isLocked()) {
            updateFreeTiles();

            // With no free pairs, the level is won when controller.getRemovedCount() equals
            // tileTypeCount * 2; otherwise the player is stuck.
            if (pairCount == 0) {
               if (controller.getRemovedCount() == GameUtils.tileTypeCount * 2) {
                   currentLevel++;
                   // The last level wraps back to level 0.
                   if (currentLevel >= BoardLayout.layouts.length) {
                       currentLevel = 0;
                   }
                   // Reaching a level beyond the highest opened one records it and marks the level
                   // list as changed.
                   if( currentLevel > maxOpenLevel)
                   {
                       maxOpenLevel = currentLevel;
                       levels.isLevelChanged = true;
                       AppResources.prefsEditor.putInt( "MahjongLastOpenLevel", currentLevel);
                       AppResources.prefsEditor.commit();
                   }
                   finishLevel();
               }
               else {
                   showNoMovesDialog();
               }
            }
        }
    }

    /**
     * Start the game. Shuffle the board and clear any selected tiles.
     */
    public void newGame(boolean animated) {
        // Unlocking first lets the updateState below run the free-tile and end-of-level checks.
        controller.setLocked(false);
        GameUtils.shuffleOrder(tileOrder);
        int k, i, j;
        int layerCount = layout.getLayerCount();
        int columnCount = layout.getColumnCount();
        int rowCount = layout.getRowCount();
        for (k = 0, j = 0; k < layerCount; k++) {
            for (i = 0; i < rowCount; i++) {
                for (int l = 0; l < columnCount; l++) {
                    // Fills the layout positions in scan order from the freshly shuffled
                    // tileOrder; shuffle(false) then mixes the IDs again and rebuilds freeTiles
                    // and pairCount.
                    if (layout.hasTile(k, i, l) && j < tileOrder.length) {
                        board[k][i][l] = tileOrder[j++];
                    }
                    else {
                        board[k][i][l] = -4;
                    }
                }
            }
        }
        shuffle(false);
        // From a dialog the board is checked at once; from initBoard the check is posted to run
        // after the current main-thread work returns.
        if (animated) {
            updateState();
        } else {
            handler.post(new Runnable() {
                public void run() {
                    updateState();
                }
            });
        }
    }

    public void clearSelection() {
        // Redraws only when something was selected, so an empty selection costs nothing.
        if (selectedTiles.size() > 0) {
            selectedTiles.clear();
            drawBoard();
            view.invalidate();
        }
    }

    public int getLayerCount() {
        return layout.getLayerCount();
    }

    public int getRowCount() {
        return layout.getRowCount();
    }

    public int getColumnCount() {
        return layout.getColumnCount();
    }

    /**
     * Margins are counted in units of tileStep, as computeLayout multiplies them by it.
     */
    public int getMarginX() {
        return layout.getMarginX();
    }

    public int getMarginY() {
        return layout.getMarginY();
    }

}
