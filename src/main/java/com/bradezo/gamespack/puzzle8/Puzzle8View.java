package com.bradezo.gamespack.puzzle8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;
import java.util.Random;

import n3.Tile;

import r3.AppResources;

/**
 * Sliding-tile puzzle view. The image is cut into rows x columns tiles, one tile is left undrawn
 * as the blank, and a move swaps a tile next to the blank with the blank. Array slot i always
 * holds the tile shown at grid cell i.
 */
public class Puzzle8View extends View {

    /**
     * A value set by setContext is seen only by code running on the same thread.
     */
    public static final ThreadLocal<Object> contextHolder =
            new ThreadLocal<>();

    /**
     * Static, so the play-area height is shared by every instance.
     */
    static int areaHeight;

    int viewWidth;
    int[] pixels;
    int[] tilePixels;
    int rows;
    int columns;
    int tileCount;
    int tileWidth;
    int tileHeight;
    private Tile[] tiles;
    Bitmap[] tileBitmaps;
    int blankIndex;
    int blankValue;
    Random random;
    private Point[] targetPoints;
    private Point[] startPoints;

    public Puzzle8View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
    }

    /**
     * Solved when every tile sits at its target position. Returns false while tiles are not yet
     * built, since a null entry throws.
     */
    private boolean isSolved() {
        try {
            for (int i = 0; i < tileCount; i++) {
                Tile tile = tiles[i];
                if (tile.getX() != tile.getAimX() || tile.getY() != tile.getAimY())
                    return false;
            }
            return true;
        } catch (NullPointerException ex) {
            return false;
        }
    }

    private void splitImage() {

        Tile.Reset();
        try {

            // Load the image
            Bitmap image = BitmapFactory.decodeResource(getResources(),
                    Puzzle8Main.imageResId);

            if (image != null) {
                // Scaled to exactly viewWidth by areaHeight so the pixel buffer allocated in setup
                // holds the whole image.
                Bitmap scaled = Bitmap.createScaledBitmap(image, viewWidth, areaHeight, true);
                image.recycle();
                scaled.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth,
                        areaHeight);

                // Free bitmap resources, save image data.
                scaled.recycle();


                int index, row, column, startIndex, imageIndex;

                // Cut the full image into tile images. The tiles are
                // sections of the image.
                for (row = 0; row < rows; row++) {
                    // Offset of the first pixel of this tile row in the row-major image buffer.
                    // With viewWidth 480, tileHeight 200 and row 1 this is 96000; column 2 with
                    // tileWidth 160 adds 320.
                    startIndex = row * tileHeight * viewWidth;

                    for (column = 0; column < columns; column++) {
                        index = row * columns + column;
                        imageIndex = startIndex;

                        int tileOffset = 0;
                        imageIndex += column * tileWidth;

                        // Copies one tile line per step, then jumps a full image line (viewWidth)
                        // down. Pixels right of columns*tileWidth or below rows*tileHeight are
                        // left out of every tile.
                        for (int y = 0; y < tileHeight; y++) {
                            System.arraycopy(pixels, imageIndex, tilePixels, tileOffset, tileWidth);
                            tileOffset += tileWidth;
                            imageIndex += viewWidth;
                        }

                        tileBitmaps[index] = Bitmap.createBitmap(tilePixels, tileWidth, tileHeight,
                                Bitmap.Config.RGB_565);

                        // Save start and target points for this tile.
                        Point p = new Point();
                        p.x = column * tileWidth;
                        p.y = row * tileHeight;

                        // Start and target are the same point, so the board begins solved and only
                        // shuffle() scrambles it.
                        startPoints[index] = p;

                        // Determine the tile's target, or solved, screen
                        // coordinates.
                        targetPoints[index] = p;
                    }
                }
                // Create each of the specific, individual tiles.
                for (int q = 0; q < tileCount; q++) {
                    tiles[q] = new Tile(tileBitmaps[q], startPoints[q],
                            targetPoints[q]);
                }
                shuffle();

            }
        } catch (Exception ignored) {

        }

    }

    // Swap two tiles in the array and exchange their screen positions.
    private void swapTiles(int index1, int index2) {

        Point tempPoint = new Point();
        Tile tempTile = tiles[index1];
        tiles[index1] = tiles[index2];
        tiles[index2] = tempTile;

        // Swapping positions as well as array entries keeps slot i at grid cell i's screen
        // coordinates while the tile objects trade places.
        tempPoint.x = tiles[index1].getX();
        tempPoint.y = tiles[index1].getY();

        tiles[index1].setX(tiles[index2].getX());
        tiles[index1].setY(tiles[index2].getY());

        tiles[index2].setX(tempPoint.x);
        tiles[index2].setY(tempPoint.y);
    }


    /**
     * Frees the bitmaps and drops all buffers; setup() must run again before the view can draw or
     * shuffle.
     */
    public void release() {
        pixels = null;
        tilePixels = null;
        startPoints = null;
        targetPoints = null;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                int index = i * columns + j;
                if (tileBitmaps[index] != null) {
                    tileBitmaps[index].recycle();
                    tileBitmaps[index] = null;
                }

                if (tiles[index] != null) {
                    tiles[index].release();
                    tiles[index] = null;
                }

            }
        }

        tileBitmaps = null;
        tiles = null;
        random = null;

    }

    // Shuffle the tiles. A fixed number of random tile moves
    // are done to give variety to the starting board configuration.
    public void shuffle() {

        int NUM_SHUFFLE_MOVES = 100;
        int randomIndex, count = 0;
        int col, row;
        int x, y;


        // Only successful moves are counted, so the loop runs until 100 legal slides are made.
        // Because every step is a legal move, the scrambled board can always be solved.
        while (count < NUM_SHUFFLE_MOVES) {

            x = random.nextInt(viewWidth);
            y = random.nextInt(areaHeight);

            col = x / tileWidth;
            row = y / tileHeight;

            // tryMove has already set blankIndex to the blank neighbour of the chosen cell, so the
            // swap moves the blank onto that cell.
            if (tryMove(col, row)) {
                // Swap the blank tile and the random adjacent tile.
                randomIndex = (row * columns + col);
                swapTiles(blankIndex, randomIndex);
                // Set as the new blank tile index.
                blankIndex = row * columns + col;

                count++;
            }

        }

    }

    public void setup() {
        try {
            // Nothing is built until the hint button is held.
            if (null == Puzzle8Main.hintButtonHolder.get())
                return;

            rows = Puzzle8Main.boardRows;
            columns = Puzzle8Main.boardColumns;
            tileCount = rows * columns;
            // The blank is the tile whose value equals tileCount - 1, for example 8 on a 3 x 3
            // board.
            blankValue = tileCount - 1;
            tiles = new Tile[tileCount];
            startPoints = new Point[tileCount];
            targetPoints = new Point[tileCount];
            tileBitmaps = new Bitmap[tileCount];
            // release() drops the generator; a board set up again needs one to shuffle.
            if (random == null)
                random = new Random();

            // Images cycle with pictureCounter; pictureCounter 7 with 3 images picks image 1.
            int pictureIndex = (Puzzle8Main.pictureCounter %
                    AppResources.puzzleImages.size());
            Puzzle8Main.imageResId = AppResources.puzzleImages.get(pictureIndex);

            ViewGroup.LayoutParams p = Objects.requireNonNull(Puzzle8Main.
                    hintButtonHolder.get()).getLayoutParams();
            // For example, heightPixels 1920, board height 200 and adHeight 150 give 1570 pixels,
            // which with 3 rows makes tiles 523 pixels tall.
            areaHeight = Puzzle8Main.displayMetrics.heightPixels
                    - p.height - Puzzle8Main.adHeight;

            viewWidth = Puzzle8Main.displayMetrics.widthPixels;
            pixels = new int[viewWidth * areaHeight];

            tileWidth = viewWidth / columns;
            tileHeight = areaHeight / rows;
            tilePixels = new int[tileWidth * tileHeight];
            splitImage();
        } catch (NullPointerException e) {

        }

    }

    // Check if the tile at the given column and row is next to the blank
    // tile. If so, the blank tile's index is stored in blankIndex.
    public boolean tryMove(int col, int row) {
        // a cell off the grid, e.g. in the leftover strip at the right, has no neighbours
        if (col < 0 || col >= columns || row < 0 || row >= rows) return false;

        try {

            // The column bounds stop row*columns+col±1 from wrapping into the neighbouring row,
            // and the row bounds keep the up and down index inside the array. Checks run left,
            // right, up, then down, and the first blank found wins.
            if (col > 0 && blankValue == tiles[row * columns + col - 1].getIndex()) {
                blankIndex = row * columns + col - 1;
                return true;
            } else if (col < columns - 1 && blankValue == tiles[row * columns + col + 1].getIndex()) {
                blankIndex = row * columns + col + 1;
                return true;
            } else if (row > 0 && blankValue == tiles[(row - 1) * columns + col].getIndex()) {
                blankIndex = (row - 1) * columns + col;
                return true;
            } else if (row < rows - 1 && blankValue == tiles[(row + 1) * columns + col].getIndex()) {
                blankIndex = (row + 1) * columns + col;
                return true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {

        try {
            canvas.drawColor(Color.BLACK);

            for (int i = 0; i < tileCount; i++) {

                Tile tile = tiles[i];

                // The blank is skipped so it shows as the black background.
                if (tile.getIndex() != blankValue)
                    canvas.drawBitmap(tile.getBitmap(), tile.getX(), tile.getY(), null);
            }
        } catch (Exception ignored) {

        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        int action = e.getAction();

        int x = (int) e.getX();
        int y = (int) e.getY();

        // Only a finger lift moves a tile; every event still triggers a redraw.
        if (action == MotionEvent.ACTION_UP) {

            int col = x / tileWidth;
            int row = y / tileHeight;

            try {

                if (tryMove(col, row)) {
                    // Swap the blank tile and the adjacent tile.
                    int index = (row * columns + col);
                    swapTiles(blankIndex, index);
                    // Set as the new blank tile index.
                    blankIndex = row * columns + col;
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
            // A solve only sets pendingAdvance; nothing else changes here.
            if (isSolved()) {
                Puzzle8Main.pendingAdvance = true;
            }
        }

        invalidate();
        return true;
    }

    public void setContext(Context applicationContext) {
        contextHolder.set(applicationContext);
    }

}
