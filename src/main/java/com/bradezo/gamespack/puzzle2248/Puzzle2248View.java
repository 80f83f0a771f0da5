/*
 * Paints the 2248 board and turns touches into chain moves. The view is split into square cells:
 * one band of cell height for the score line on top, then ROWS rows of tiles. Tiles get a colour
 * by their power of two, or white while in the dragged chain. A lifted finger calls release(); any
 * other touch event that lands near a cell centre calls touch() and redraws.
 */
package com.bradezo.gamespack.puzzle2248;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the score line and the board, with the chain being dragged lit up, and passes the drag to
 * the game.
 */
public class Puzzle2248View extends View {

    /**
     * Indexed by log2(value) - 1, so 2 uses the first colour, 4 the second, and 4096 the twelfth;
     * larger tiles reuse the last colour.
     */
    private static final int[] COLORS = {Color.rgb(238, 228, 218), Color.rgb(237, 224, 200),
            Color.rgb(242, 177, 121), Color.rgb(245, 149, 99), Color.rgb(246, 124, 95),
            Color.rgb(246, 94, 59), Color.rgb(237, 207, 114), Color.rgb(237, 204, 97),
            Color.rgb(237, 200, 80), Color.rgb(237, 197, 63), Color.rgb(120, 180, 80),
            Color.rgb(80, 160, 200)};
    Puzzle2248Activity game;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Puzzle2248View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The height is divided by ROWS + 1 to leave one cell's height for the score line.
     */
    private int cellSize() {
        return Math.min(getWidth() / Puzzle2248Activity.COLUMNS, getHeight() / (Puzzle2248Activity.ROWS + 1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (game == null) return;
        int size = cellSize();
        canvas.drawColor(Color.rgb(60, 50, 45));
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 3f);
        canvas.drawText("Score: " + game.score + "   Best: " + game.best, getWidth() / 2f, size * 0.6f, paint);

        for (int row = 0; row < Puzzle2248Activity.ROWS; row++) {
            for (int column = 0; column < Puzzle2248Activity.COLUMNS; column++) {
                int value = game.board[row][column];
                // Row + 1 places the grid below the score band.
                RectF box = new RectF(column * size, (row + 1) * size, (column + 1) * size, (row + 2) * size);
                box.inset(size / 20f, size / 20f);
                // The cell number uses the same row * COLUMNS + column form as the game's chain.
                boolean chained = game.chain.contains(row * Puzzle2248Activity.COLUMNS + column);
                paint.setColor(chained ? Color.WHITE
                        : COLORS[Math.min(Integer.numberOfTrailingZeros(value) - 1, COLORS.length - 1)]);
                canvas.drawRoundRect(box, size / 8f, size / 8f, paint);
                paint.setColor(Color.BLACK);
                // Four-digit and larger numbers get smaller text so they fit the tile.
                paint.setTextSize(size / (value < 1000 ? 2.5f : 3.5f));
                canvas.drawText(String.valueOf(value), box.centerX(), box.centerY() + size / 8f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (game == null) return true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            game.release();
            return true;
        }
        // A cell counts only near its centre, so a diagonal drag does not catch its side cells.
        int size = cellSize();
        // Coordinates in cell units; subtracting 1 removes the score band. For example, a touch at
        // (2.5, 3.5) cells from the view's top left maps to x 2.5, y 2.5, the centre of row 2,
        // column 2.
        float x = event.getX() / size, y = event.getY() / size - 1;
        if (x >= 0 && y >= 0 && x < Puzzle2248Activity.COLUMNS && y < Puzzle2248Activity.ROWS
                && Math.hypot(x % 1 - 0.5, y % 1 - 0.5) < 0.4) {
            game.touch((int) y * Puzzle2248Activity.COLUMNS + (int) x);
            invalidate();
        }
        return true;
    }
}
