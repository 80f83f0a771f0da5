/*
 * Draws the puzzle board and handles play. setupBoard reads the grid size, screen metrics and ad
 * height from RotatePuzzleMain. splitBitmap then scales the level image to a square as wide as the
 * screen, cuts it into equal tiles and wraps each tile in a Tile whose aim is its home cell, and
 * shufflePieces scatters the positions and pre-rotates some tiles. Dragging a tile onto another
 * swaps their positions; releasing it over no other tile snaps it back and turns it 90 degrees in
 * the next onDraw. After each move the board is checked, and a win sets
 * RotatePuzzleMain.levelComplete, which the activity's loop acts on.
 */
package com.bradezo.gamespack.rotate_puzzle;

import android.content.Context;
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

public class RotatePuzzleView extends View {
    public static final ThreadLocal contextHolder = new ThreadLocal();
    /**
     * Side of the square board in pixels, equal to the screen width.
     */
    static int boardHeight;
    /**
     * Top edge of the board: half the height left after the button, the board and the ad.
     */
    static int boardOffsetY;
    /**
     * Set on a tap release; onDraw performs the 90 degree turn and clears it.
     */
    public boolean needsRotation = false;
    /**
     * Holds the whole scaled image as boardPixelWidth*boardHeight ints; pieceBuffer holds one
     * tile.
     */
    int[] pixelBuffer;
    int[] pieceBuffer;
    int boardPixelWidth;
    int rowCount;
    int columnCount;
    int pieceCount;
    int pieceWidth;
    int pieceHeight;
    Bitmap[] pieceBitmaps;
    /**
     * Touch position inside the grabbed tile, so the tile does not jump to the finger.
     */
    int dragOffsetX;
    int dragOffsetY;
    /**
     * Position the selected tile had at touch down; the tile snaps back to it, or it goes to the
     * swap partner.
     */
    int anchorX;
    int anchorY;
    /**
     * 0 when idle, 1 while a tile is being dragged.
     */
    int dragState = 0;
    Random random;
    private Tile[] pieces;
    private Point[] piecePositions;
    private Point[] pieceTargets;
    /**
     * Index of the tile being dragged or last touched.
     */
    private int selectedIndex;
    /**
     * Tile under the finger at release, or selectedIndex when there is none.
     */
    private int swapTargetIndex;

    public RotatePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
    }

    /**
     * A tile counts as placed only if it sits exactly on its aim point and its rotation reads 0;
     * the first mismatch ends the scan.
     */
    private boolean isSolved() {
        for (int i = 0; i < pieceCount; i++) {
            Tile p = pieces[i];
            if (p.getX() != p.getAimX() || p.getY() != p.getAimY()) {
                return false;
            }
            if (p.getRotation() != 0f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new bitmap turned 90 degrees clockwise and does not recycle the tile's old one.
     * Every level in levelTable has as many rows as columns, so tiles are square and the size
     * stays the same.
     */
    public static Bitmap rotatePieceBitmap(Tile p) {
        Bitmap bm = p.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        int w = bm.getWidth();
        int h = bm.getHeight();
        return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
    }

    private void splitBitmap() {
        selectedIndex = 0;
        swapTargetIndex = 0;
        Tile.Reset();
        try {
            Bitmap source = BitmapFactory.decodeResource(this.getResources(), RotatePuzzleMain.imageResId);
            // If the image cannot be decoded, the method returns before any tile is made.
            if (source == null) {
                return;
            }
            // The image is stretched to the square board, so a picture that is not square is
            // distorted.
            Bitmap scaled = Bitmap.createScaledBitmap(source, boardPixelWidth, boardHeight, true);
            source.recycle();
            scaled.getPixels(pixelBuffer, 0, boardPixelWidth, 0, 0, boardPixelWidth, boardHeight);
            scaled.recycle();
            Point position;
            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < columnCount; c++) {
                    int p = r * columnCount + c;
                    // Offset of the tile's top-left pixel in the row-major buffer; e.g. with a
                    // 1080 px board and 4 columns (pieceWidth 270), tile r=1, c=2 starts at
                    // 1*270*1080 + 2*270 = 292140.
                    int srcIdx = r * pieceHeight * boardPixelWidth + c * pieceWidth;
                    int dstIdx = 0;
                    for (int y = 0; y < pieceHeight; y++) {
                        // Copies one piece row at a time. pieceBuffer is reused for every piece and
                        // fully overwritten each time.
                        System.arraycopy(pixelBuffer, srcIdx, pieceBuffer, dstIdx, pieceWidth);
                        srcIdx += boardPixelWidth;
                        dstIdx += pieceWidth;
                    }
                    // RGB_565 stores no alpha channel.
                    pieceBitmaps[p] = Bitmap.createBitmap(pieceBuffer, pieceWidth, pieceHeight,
                            Bitmap.Config.RGB_565);
                    position = new Point();
                    // Home cell: x is measured from the left edge and y is shifted down by
                    // boardOffsetY; the same Point is passed as both the current position and the
                    // aim.
                    position.x = c * pieceWidth;
                    position.y = boardOffsetY + r * pieceHeight;
                    piecePositions[p] = position;
                    pieceTargets[p] = position;
                }
            }
            // Tiles are created in row-major order, so before shuffling array slot p is cell
            // r*columnCount+c.
            for (int i = 0; i < pieceCount; i++) {
                pieces[i] = new Tile(pieceBitmaps[i], piecePositions[i], pieceTargets[i]);
            }
            shufflePieces();
        } catch (Exception ignored) {
        }
    }

    // Moves src to dst's position and dst to either src's current position (flag set) or the given point.
    private void swapPieces(int src, int dst, int dstX, int dstY, boolean useSrcPosition) {
        Point swap = new Point();
        if (useSrcPosition) {
            // With the flag set, this is a plain exchange of the two positions.
            swap.x = pieces[src].getX();
            swap.y = pieces[src].getY();
        } else {
            swap.x = dstX;
            swap.y = dstY;
        }
        pieces[src].setX(pieces[dst].getX());
        pieces[src].setY(pieces[dst].getY());
        pieces[dst].setX(swap.x);
        pieces[dst].setY(swap.y);
    }

    /**
     * Recycles every tile bitmap and clears all arrays; nothing can be drawn until setupBoard
     * rebuilds them.
     */
    public void release() {
        pixelBuffer = null;
        pieceBuffer = null;
        piecePositions = null;
        pieceTargets = null;
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                int p = r * columnCount + c;
                if (pieceBitmaps[p] != null) {
                    pieceBitmaps[p].recycle();
                    pieceBitmaps[p] = null;
                }
                if (pieces[p] != null) {
                    pieces[p].release();
                    pieces[p] = null;
                }
            }
        }
        pieceBitmaps = null;
        pieces = null;
        random = null;
    }

    /**
     * Only coordinates move here; the pieces array keeps each tile in its original slot.
     */
    public void shufflePieces() {
        for (int c = 0; c < columnCount; c++) {
            for (int r = 0; r < rowCount; r++) {
                // Column-major index; it still visits each index from 0 to pieceCount-1 exactly
                // once.
                int p = c * rowCount + r;
                int randomColumn = random.nextInt(columnCount);
                int randomRow = random.nextInt(rowCount);
                int randomIndex = randomColumn * rowCount + randomRow;
                // Each tile trades places with a random tile; when the pick is itself, the tile
                // stays where it is.
                if (p != randomIndex) {
                    swapPieces(p, randomIndex, pieces[p].getX(), pieces[p].getY(), true);
                }
            }
        }
        // rotate random pieces as many times as the level demands
        for (int i = 0; i < RotatePuzzleMain.levelTable[RotatePuzzleMain.currentLevel][2]; i++) {
            // The same tile may be picked more than once (picked twice it turns 180 degrees), so
            // fewer distinct tiles may end up rotated than the count.
            int randomColumn = random.nextInt(columnCount);
            int randomRow = random.nextInt(rowCount);
            int p = randomColumn * rowCount + randomRow;
            pieces[p].setRotation(pieces[p].getRotation() + 90f);
            // The angle and the bitmap are changed together, so the stored rotation matches what
            // is drawn.
            pieces[p].setBitmap(rotatePieceBitmap(pieces[p]));
        }
    }

    /**
     * Rebuilds the board from the current static level settings. Nothing changes until the
     * activity's setRotateButton has stored the button view.
     */
    public void setupBoard() {
        try {
            if (RotatePuzzleMain.rotateButtonHolder.get() == null) return;
            rowCount = RotatePuzzleMain.pieceRows;
            columnCount = RotatePuzzleMain.pieceColumns;
            pieceCount = columnCount * rowCount;
            pieces = new Tile[pieceCount];
            piecePositions = new Point[pieceCount];
            pieceTargets = new Point[pieceCount];
            pieceBitmaps = new Bitmap[pieceCount];
            RotatePuzzleMain.imageResId = AppResources.puzzleImages.get(
                    RotatePuzzleMain.imageIndex % AppResources.puzzleImages.size());
            View buttonView = (View) RotatePuzzleMain.rotateButtonHolder.get();
            ViewGroup.LayoutParams layoutParams = Objects.requireNonNull(buttonView).getLayoutParams();
            // Height left after the button, the square board and the banner; e.g. a screen 1920
            // tall and 1080 wide with a 135 px button and a 150 px ad leaves 555, so the board
            // starts 277 px down.
            int availableHeight = RotatePuzzleMain.screenMetrics.heightPixels
                    - layoutParams.height
                    - RotatePuzzleMain.screenMetrics.widthPixels
                    - RotatePuzzleMain.adHeight;

            boardPixelWidth = RotatePuzzleMain.screenMetrics.widthPixels;
            boardHeight = boardPixelWidth;
            boardOffsetY = availableHeight / 2;
            pixelBuffer = new int[boardPixelWidth * boardHeight];
            // Integer division drops the remainder: 1080/7 = 154, so the rightmost 2 pixel columns
            // of the image are not used.
            pieceWidth = boardPixelWidth / columnCount;
            pieceHeight = boardHeight / rowCount;
            pieceBuffer = new int[pieceWidth * pieceHeight];
            splitBitmap();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Clears to a solid background colour before any tile is drawn.
            canvas.drawColor(0xFF68C5DC);
            for (int i = 0; i < pieceCount; i++) {
                // Skips the selected tile here so it can be drawn after the rest.
                if (i != selectedIndex) {
                    Tile p = pieces[i];
                    canvas.drawBitmap(p.getBitmap(), p.getX(), p.getY(), null);
                }
            }
            // The turn requested by a tap release happens here. The rotation is raised first so
            // isSolved sees the new angle, then the bitmap is replaced to match.
            if (needsRotation) {
                Tile p = pieces[selectedIndex];
                p.setRotation(p.getRotation() + 90f);
                needsRotation = false;
                if (isSolved()) {
                    RotatePuzzleMain.levelComplete = true;
                }
                p = pieces[selectedIndex];
                p.setBitmap(rotatePieceBitmap(p));
            }
            // the selected piece is drawn last so it stays on top
            Tile p = pieces[selectedIndex];
            canvas.drawBitmap(p.getBitmap(), p.getX(), p.getY(), null);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    // A new grab starts only when no drag is active; the first tile hit in array
                    // order is taken.
                    if (dragState == 0) {
                        for (int i = 0; i < pieceCount; i++) {
                            Tile p = pieces[i];
                            // The comparisons are strict, so a touch exactly on a tile edge
                            // selects nothing.
                            if (touchX > p.getX() && touchX < p.getX() + p.getWidth() &&
                                    touchY > p.getY() && touchY < p.getY() + p.getHeight()) {
                                selectedIndex = p.getIndex();
                                anchorX = p.getX();
                                anchorY = p.getY();
                                dragOffsetX = touchX - anchorX;
                                dragOffsetY = touchY - anchorY;
                                dragState = 1;
                                break;
                            }
                        }
                    }
                } catch (NullPointerException ignored) {
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    // A release without a grab does nothing beyond the redraw.
                    if (dragState != 1) break;
                    swapTargetIndex = selectedIndex;
                    // Looks for another tile under the release point and skips the dragged tile,
                    // which lies under the finger.
                    for (int i = 0; i < pieceCount; i++) {
                        Tile p = this.pieces[i];
                        if (p.getIndex() != selectedIndex && touchX > p.getX() && touchX < p.getX() + p.getWidth() &&
                                touchY > p.getY() && touchY < p.getY() + p.getHeight()) {
                            swapTargetIndex = p.getIndex();
                            break;
                        }
                    }
                    if (selectedIndex != swapTargetIndex) {
                        // When the dragged tile's x still equals anchorX and the target's y equals
                        // anchorY, the release ends with no swap and no win check.
                        if (this.pieces[selectedIndex].getX() != anchorX ||
                                this.pieces[swapTargetIndex].getY() != anchorY) {
                            // The target takes the dragged tile's start position, and the dragged
                            // tile takes the target's position.
                            swapPieces(selectedIndex, swapTargetIndex, anchorX, anchorY, false);
                        } else {
                            dragState = 0;
                            break;
                        }
                    } else {
                        // dropped on no other piece: snap back and rotate
                        this.pieces[selectedIndex].setX(anchorX);
                        this.pieces[selectedIndex].setY(anchorY);
                        // The turn itself is deferred to onDraw.
                        needsRotation = true;
                    }
                    // Checked after a swap or a snap back; a rotation asked for by this release is
                    // only counted in onDraw.
                    if (isSolved()) {
                        RotatePuzzleMain.levelComplete = true;
                    }
                    dragState = 0;
                    break;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                try {
                    if (dragState != 1) break;
                    // Keeps the grab offset, so the tile moves with the finger.
                    pieces[selectedIndex].setX(touchX - dragOffsetX);
                    pieces[selectedIndex].setY(touchY - dragOffsetY);
                    break;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
        }
        // Every event redraws the board, and returning true keeps the move and up events coming to
        // this view.
        invalidate();
        return true;
    }

    public void setContext(Context context) {
        contextHolder.set(context);
    }
}
