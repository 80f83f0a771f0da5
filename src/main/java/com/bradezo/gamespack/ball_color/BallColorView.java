/*
 * Lays the board out in square cells a fifth of the view wide. The top row holds the level and the
 * asked ball. The round's balls sit five to a row below it, and the offered numbers are larger
 * squares along the bottom edge. The round is read straight from game on every draw. choiceBox
 * gives the drawing and the tap test the same squares, so a tap always matches what is shown.
 */
package com.bradezo.gamespack.ball_color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

import r3.AppResources;

/**
 * Draws the asked ball, the balls of the round and the numbers to choose from, and passes a tap on
 * a number to the game.
 */
public class BallColorView extends View {

    /**
     * Also sets the cell size, which is the view width divided by this.
     */
    static final int BALLS_PER_ROW = 5;
    /**
     * Set by BallColorMain.onCreate; until then nothing is drawn and taps are ignored.
     */
    BallColorMain game;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Decoded pictures by resource id, kept for the life of the view.
     */
    private final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    public BallColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
    }

    /**
     * Decodes a resource the first time it is asked for, and returns that same bitmap every time
     * after.
     */
    private Bitmap bitmap(int resId) {
        if (!bitmaps.containsKey(resId)) {
            bitmaps.put(resId, BitmapFactory.decodeResource(getResources(), resId));
        }
        return bitmaps.get(resId);
    }

    /**
     * Square of the index-th number, in one row along the bottom.
     */
    Rect choiceBox(int index) {
        // With a 900-pixel width and three choices, each square is 300 pixels, so index 1 covers x
        // 300 to 600 in the bottom 300 pixels.
        int size = getWidth() / BallColorMain.CHOICES;
        return new Rect(index * size, getHeight() - size, (index + 1) * size, getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (game == null) return;
        int cell = getWidth() / BALLS_PER_ROW;
        canvas.drawColor(Color.rgb(20, 60, 40));

        // top row: the level and the asked ball with a question mark
        textPaint.setTextSize(cell / 3f);
        canvas.drawText("Level: " + (BallColorMain.currentLevel + 1), cell / 8f, cell / 2f, textPaint);
        canvas.drawBitmap(bitmap(game.askedBall), null, new Rect(2 * cell, 0, 3 * cell, cell), null);
        textPaint.setTextSize(cell * 0.8f);
        canvas.drawText("?", 3 * cell + cell / 4f, cell * 0.8f, textPaint);

        for (int index = 0; index < game.balls.length; index++) {
            int left = (index % BALLS_PER_ROW) * cell;
            // Index 7 lands in column 2 of the second ball row; the extra quarter-cell leaves a
            // gap under the top row.
            int top = (1 + index / BALLS_PER_ROW) * cell + cell / 4;
            canvas.drawBitmap(bitmap(game.balls[index]), null, new Rect(left, top, left + cell, top + cell), null);
        }
        for (int index = 0; index < game.choices.size(); index++) {
            Rect box = choiceBox(index);
            // Shrinks the picture by a tenth of the square on each side, but a tap still counts
            // anywhere in the full square.
            box.inset(box.width() / 10, box.width() / 10);
            // numberImages is indexed from zero, so number 1 uses entry 0.
            canvas.drawBitmap(bitmap(AppResources.numberImages.get(game.choices.get(index) - 1)), null, box, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && game != null) {
            for (int index = 0; index < game.choices.size(); index++) {
                if (choiceBox(index).contains((int) event.getX(), (int) event.getY())) {
                    game.answer(game.choices.get(index));
                    break;
                }
            }
        }
        // Taking every event, the down event included, is what lets the up event that carries the
        // answer arrive here.
        return true;
    }
}
