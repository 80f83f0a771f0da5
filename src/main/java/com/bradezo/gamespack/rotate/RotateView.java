/*
 * Draws the puzzle. initBoard sizes a square board to the screen width from RotateMain's static
 * grid size and picture. loadTiles then scales the picture, slices it into one Tile per cell and
 * scrambles each tile by one to three quarter turns. When a press lifts over the same tile it
 * started on, the rotating flag is set. The next onDraw then turns that tile's stored rotation and
 * bitmap by 90 degrees and raises RotateMain.levelComplete once every tile reports rotation 0.
 * release drops the pixel buffers, bitmaps and tiles.
 */
package com.bradezo.gamespack.rotate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;
import java.util.Random;

import n3.Tile;

import r3.AppResources;

public class RotateView extends View {

    /**
     * The whole scaled picture as width * boardHeight pixel values, row by row; tileBuffer holds
     * one tile's pixels while it is cut out.
     */
    int[] pixels;
    int[] tileBuffer;
    int rows;
    int cols;
    int tileCount;
    int tileWidth;
    int tileHeight;
    Bitmap[] tileBitmaps;
    private Tile[] tiles;
    int width;
    int dragOffsetX;
    int dragOffsetY;
    /**
     * The last pressed tile; onDraw draws it after all the others so it sits on top, and rotates
     * it when rotating is set.
     */
    private int selectedTile;
    private int targetTile;
    int originX;
    int originY;
    /**
     * 0 while no tile is held, 1 between a press on a tile and its release.
     */
    int touchState;
    static int boardHeight;
    private Point[] tilePositions;
    private Point[] tileOrigins;
    Random random;
    public static final ThreadLocal<Context> contextHolder = new ThreadLocal<Context>();
    /**
     * Vertical gap above the board, added to every tile's y position.
     */
    static int topOffset;
    /**
     * Set by onTouchEvent and consumed by the next onDraw, which performs the actual quarter turn.
     */
    public boolean rotating = false;

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        touchState = 0;
        random = new Random();
    }

    /**
     * Only the stored rotation values are compared, not the bitmaps.
     */
    private boolean allAligned() {
        for (int i = 0; i < tileCount; i++) {
            Tile tile = tiles[i];
            if (tile.getRotation() != 0)
                return false;
        }
        return true;
    }

    /**
     * Turns the tile's current bitmap a further 90 degrees; for square tiles the size is
     * unchanged, while a non-square tile would swap width and height.
     */
    public static Bitmap rotateTileBitmap(Tile tile) {
        Bitmap bitmap = tile.getBitmap();
        final Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotateBitmap(Tile tile, float degrees) {
        Bitmap bitmap = tile.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void loadTiles() {
        selectedTile = 0;
        targetTile = 0;
        Tile.Reset();

        try {
            Resources resources = getResources();
            Bitmap image = BitmapFactory.decodeResource(resources, RotateMain.imageResId);
            if (image != null) {
                // Scaling straight to width x boardHeight lets getPixels fill pixels exactly, with
                // width as the row stride.
                Bitmap scaled = Bitmap.createScaledBitmap(image, width, boardHeight, true);
                image.recycle();

                scaled.getPixels(pixels, 0, width, 0, 0, width, boardHeight);
                scaled.recycle();

                // Cut the scaled image into tiles, row by row
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < cols; x++) {
                        int index = (y * cols) + x;
                        int startX = x * tileWidth;
                        // startY is an offset into the full image in pixels. With width 1080 and a
                        // 4x4 grid (tileWidth 270), tile x=1, y=2 starts at 2*270*1080 + 270 and
                        // copies 270 rows of 270 pixels, stepping 1080 per row.
                        int startY = y * tileHeight * width;
                        int endY = startY + (tileHeight * width);
                        int destPos = 0;
                        while (startY < endY) {
                            System.arraycopy(pixels, startY + startX, tileBuffer, destPos, tileWidth);
                            destPos += tileWidth;
                            startY += width;
                        }

                        // RGB_565 keeps no alpha channel, so tiles are fully opaque.
                        tileBitmaps[index] = Bitmap.createBitmap(tileBuffer, tileWidth, tileHeight, Bitmap.Config.RGB_565);
                        Point position = new Point();
                        position.x = x * tileWidth;
                        // Screen position includes topOffset; position and origin share one Point
                        // object.
                        position.y = y * tileHeight + topOffset;
                        tilePositions[index] = position;
                        tileOrigins[index] = position;
                    }
                }

                for (int i = 0; i < tileCount; i++) {
                    // onTouchEvent uses getIndex() as a slot in tiles, so each Tile's index must
                    // equal i. Tile.Reset() runs before the tiles are built.
                    tiles[i] = new Tile(tileBitmaps[i], tilePositions[i], tileOrigins[i]);
                }
                scramble();
            }
        } catch (Exception e) {
        }
    }

    public void release() {
        pixels = null;
        tileBuffer = null;
        tilePositions = null;
        tileOrigins = null;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                int index = (y * cols) + x;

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

    public void scramble() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                // nextInt(3) + 1 gives 1 to 3 quarter turns, so every tile starts 90, 180 or 270
                // degrees away from its cut angle; a draw of 2 gives 3 turns, 270 degrees.
                int rotations = random.nextInt(3) + 1;
                // Column-order index x * rows + y, with x < cols and y < rows, still visits each
                // slot from 0 to tileCount - 1 exactly once.
                int index = (x * rows) + y;
                tiles[index].setRotation(tiles[index].getRotation() + (rotations * 90));
                tiles[index].setBitmap(rotateBitmap(tiles[index], rotations * 90));
            }
        }
    }

    public void initBoard() {
        try {
            // Does nothing until RotateMain.setContainer has run on this thread.
            if (RotateMain.containerHolder.get() != null) {
                rows = RotateMain.columns;
                cols = RotateMain.rows;
                tileCount = rows * cols;
                tiles = new Tile[tileCount];
                tilePositions = new Point[tileCount];
                tileOrigins = new Point[tileCount];
                tileBitmaps = new Bitmap[tileCount];
                // Picks the board picture here, so the picture always follows pictureCounter
                // rather than the level.
                RotateMain.imageResId = AppResources.puzzleImages.get(RotateMain.pictureCounter % AppResources.puzzleImages.size());

                View view = RotateMain.containerHolder.get();
                Objects.requireNonNull(view);
                ViewGroup.LayoutParams containerParams = view.getLayoutParams();
                width = RotateMain.displayMetrics.widthPixels;
                boardHeight = width;
                // Centres the board in the height left after the hint button and banner: (1920 -
                // 135 - 1080 - 150) / 2 = 277 px on a 1080x1920 screen with a 150 px banner.
                topOffset = (RotateMain.displayMetrics.heightPixels - containerParams.height - (width) - RotateMain.adHeight) / 2;

                pixels = new int[width * boardHeight];
                // Integer division can leave edge pixels uncovered: 1080 / 7 = 154, so 7 tiles
                // span 1078 columns.
                tileWidth = width / cols;
                tileHeight = boardHeight / rows;
                tileBuffer = new int[tileWidth * tileHeight];

                loadTiles();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(0xFF68C5DC);

            for (int i = 0; i < tileCount; i++) {
                Tile tile = tiles[i];
                // The selected tile is skipped here and drawn last, so it appears above its
                // neighbours.
                if (i != selectedTile) {
                    canvas.drawBitmap(tile.getBitmap(), tile.getX(), tile.getY(), null);
                }
            }
            if (rotating) {
                tiles[selectedTile].setRotation(tiles[selectedTile].getRotation() + 90);
                rotating = false;
                // The win check uses the rotation count just updated; the timer in RotateMain
                // reacts to the flag.
                if (allAligned())
                    RotateMain.levelComplete = true;
                tiles[selectedTile].setBitmap(rotateTileBitmap(tiles[selectedTile]));
            }
            canvas.drawBitmap(tiles[selectedTile].getBitmap(), tiles[selectedTile].getX(), tiles[selectedTile].getY(), null);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    if (touchState == 0) {
                        for (int i = 0; i < tileCount; i++) {
                            Tile tile = tiles[i];
                            // Strict comparisons mean a touch exactly on a tile edge selects
                            // nothing.
                            if (x > tile.getX() && x < tile.getX() + tile.getWidth() && y > tile.getY()
                                    && y < tile.getY() + tile.getHeight()) {
                                selectedTile = tile.getIndex();
                                originX = tile.getX();
                                originY = tile.getY();
                                dragOffsetX = x - originX;
                                dragOffsetY = y - originY;
                                touchState = 1;
                                break;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    // targetTile stays the pressed tile unless the finger lifts inside another
                    // tile, in which case nothing rotates and the press is simply dropped.
                    targetTile = selectedTile;

                    for (int i = 0; i < tileCount; i++) {
                        Tile tile = tiles[i];
                        if (tile.getIndex() == selectedTile)
                            continue;
                        if (x > tile.getX() && x < tile.getX() + tile.getWidth() && y > tile.getY()
                                && y < tile.getY() + tile.getHeight()) {
                            targetTile = tile.getIndex();
                            break;
                        }
                    }

                    // Released over the same tile: snap back and rotate it
                    if (selectedTile == targetTile) {
                        tiles[selectedTile].setX(originX);
                        tiles[selectedTile].setY(originY);
                        rotating = true;
                    }

                    touchState = 0;
                }
                break;
        }
        // Every event, including moves and cancels, triggers a redraw and is consumed.
        invalidate();
        return true;
    }

    public void setContext(Context context) {
        // Stored only for the calling thread.
        contextHolder.set(context);
    }
}
