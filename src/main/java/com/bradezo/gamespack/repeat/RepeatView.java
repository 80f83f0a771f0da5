package com.bradezo.gamespack.repeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import n3.DisplayUtil;

import r3.AppResources;

/**
 * Memory-sequence board. The player taps cells in the order of RepeatMain.sequence; a right tap
 * marks the cell CORRECT for about 100 ms, and a wrong tap ends the game.
 */
public class RepeatView extends View {

    /**
     * Held by the timer task while posting and by handleMessage while resetting the cell.
     */
    private static final Object lockObject = new Object();

    // Row (y) and column (x) of the last touched board cell.
    static int x;
    static int y;
    /**
     * Once false, taps no longer change cell states or the sequence; a wrong tap sets it false.
     */
    public static boolean play = true;
    private static RepeatHandler repeatHandler;

    // Constructor. Call super constructor, and enable focus
    public RepeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // A Handler built this way is bound to the Looper of the constructing thread, so
        // handleMessage runs there and not on the timer thread. Being static, each new view's
        // handler replaces the previous one.
        repeatHandler = new RepeatHandler();
    }

    public static Object getLock() {
        return lockObject;
    }

    public static RepeatHandler getRepeatHandler() {
        return repeatHandler;
    }

    // Based on the row and column of a board cell, draw the
    // correct or incorrect marker and the card image of the cell.
    // On win or game over, we draw the matching image instead.
    private void drawCell(Canvas c, int col, int row) {
        int xOffset = RepeatMain.cellWidth * col;
        int yOffset = RepeatMain.cellHeight * row;

        // Win and game-over images are centered on the whole screen and drawn instead of the cell.
        // Since onDraw calls this for every cell, the same image is drawn at the same spot each
        // time.
        try {
            // Check if we reach win or game over state.
            if (RepeatMain.gameState == RepeatMain.GameState.WIN) {
                // When we win, we draw puppy image.
                int x = (DisplayUtil.getMetrics().widthPixels
                        - AppResources.winImage.getWidth()) / 2;
                int y = (DisplayUtil.getMetrics().heightPixels
                        - AppResources.winImage.getHeight()) / 2;
                c.drawBitmap(AppResources.winImage, x, y, null);
                return;
            } else if (RepeatMain.gameState == RepeatMain.GameState.GAME_OVER) {
                // When we lose, we draw "game over" text.
                int x = (DisplayUtil.getMetrics().widthPixels
                        - AppResources.gameOverImage.getWidth()) / 2;
                int y = (DisplayUtil.getMetrics().heightPixels
                        - AppResources.gameOverImage.getHeight()) / 2;
                c.drawBitmap(AppResources.gameOverImage, x, y, null);
                return;
            }

            // When a cell is taller than wide, the card is drawn at the
            // left edge of the cell.
            if (RepeatMain.cellWidth < RepeatMain.cellHeight) {
                // Markers go at the top of the cell, and the card sits cellHeight/8 lower, for
                // example 20 pixels for a 160-pixel cell.
                if (RepeatMain.cellStates[row][col] == RepeatMain.ButtonState.CORRECT) {
                    c.drawBitmap(RepeatMain.correctBitmap, xOffset,
                            yOffset + RepeatMain.topOffset, null);
                } else if (RepeatMain.cellStates[row][col] == RepeatMain.
                        ButtonState.INCORRECT) {
                    c.drawBitmap(RepeatMain.incorrectBitmap, xOffset,
                            yOffset + RepeatMain.topOffset, null);
                }
                c.drawBitmap(RepeatMain.cellBitmaps[row][col],
                        xOffset, yOffset + RepeatMain.topOffset
                                + (RepeatMain.cellHeight / 8.0f), null);
            } else {
                // Otherwise the card is centered horizontally in the cell.
                if (RepeatMain.cellStates[row][col] == RepeatMain.
                        ButtonState.CORRECT) {
                    // Shifts right by half the spare width: a cell 300 wide and 200 tall gives 50
                    // pixels, centering a cellHeight-wide card.
                    c.drawBitmap(RepeatMain.correctBitmap,
                            xOffset + (RepeatMain.cellWidth - RepeatMain.cellHeight) / 2.0f,
                            yOffset + RepeatMain.topOffset, null);
                } else if (RepeatMain.cellStates[row][col] == RepeatMain.ButtonState.
                        INCORRECT) {
                    c.drawBitmap(RepeatMain.incorrectBitmap,
                            xOffset + (RepeatMain.cellWidth - RepeatMain.cellHeight) / 2.0f,
                            yOffset + RepeatMain.topOffset, null);
                }
                c.drawBitmap(RepeatMain.cellBitmaps[row][col],
                        xOffset + (RepeatMain.cellWidth - RepeatMain.cellHeight) / 2.0f,
                        yOffset + RepeatMain.topOffset + (RepeatMain.cellHeight / 8.0f), null);
            }
        } catch (NullPointerException e) {

            Log.d("Error", "Ups");
        }
    }

    // Draw the level text at the top of the screen and then every
    // cell of the board into the given canvas.
    @Override
    public void onDraw(Canvas canvas) {

        try {
            canvas.drawColor(Color.BLACK);
            // The level is shown 1-based. The text baseline sits 3 pixels above topOffset, where
            // the grid begins.
            canvas.drawText("Level: " + (RepeatMain.level + 1),
                    0, RepeatMain.topOffset - 3, RepeatMain.textPaint);

            for (int row = 0; row < RepeatMain.rows; row++) {
                for (int col = 0; col < RepeatMain.columns; col++) {
                    drawCell(canvas, col, row);
                }
            }
        } catch (Exception ignored) {

        }

    }

    // This is called when we touch the screen. Here we find
    // the position of the touched cell.
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Taps are ignored outside the START state.
        if (RepeatMain.gameState == RepeatMain.GameState.START) {
            int action = e.getAction();

            int x = (int) e.getX();
            // Subtracting topOffset lines touch coordinates up with the grid drawn below the level
            // text.
            int y = (int) e.getY() - RepeatMain.topOffset;

            // We want to detect the point when we release the screen.
            if (action == MotionEvent.ACTION_UP) {
                try {
                    // For the target x and target y we use the column and
                    // row of the selected board cell.
                    RepeatView.y = y / RepeatMain.cellHeight;
                    RepeatView.x = x / RepeatMain.cellWidth;
                    // Check the selected cell against the sequence.
                    RepeatHandler.checkSelection();
                } catch (ArrayIndexOutOfBoundsException ignored) {

                }
                // Redraw the canvas
                invalidate();
            }
        }
        return true;
    }

    public static class RepeatHandler extends Handler {
        // Check the touched cell against the next cell of the sequence.
        public static void checkSelection() {

            try {
                if (play) {
                    // Check if we correctly selected a card.
                    int stepRow = RepeatMain.sequence[RepeatMain.sequenceIndex].x;
                    int stepColumn = RepeatMain.sequence[RepeatMain.sequenceIndex].y;

                    // If we selected a correct card, wait a short time
                    // before updating the card view.
                    if ((stepRow == y) && (stepColumn == x)) {
                        // Advance in the sequence and mark the cell correct.
                        RepeatMain.sequenceIndex++;
                        RepeatMain.cellStates[y][x] = RepeatMain.
                                ButtonState.CORRECT;
                        // The message carries this tap's cell, as x and y change with the next tap.
                        final int cellX = x, cellY = y;

                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {

                                try {
                                    synchronized (getLock()) {
                                        getRepeatHandler().sendMessage(
                                                Message.obtain(null, 0, cellX, cellY));
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        };

                        // A new non-daemon timer is made per correct tap. Its task only posts
                        // message 0, so the cell reset runs on the handler's thread.
                        Timer updateTimer = new Timer(false);
                        updateTimer.schedule(task, 100);

                    }  else {
                        // A wrong tap ends the game at once and rewinds the sequence.
                        RepeatMain.gameState = RepeatMain.GameState.GAME_OVER;
                        play = false;
                        RepeatMain.sequenceIndex = 0;
                    }
                }

                // The view is redrawn even when play is false.
                RepeatView v = (RepeatView)
                        RepeatMain.currentView.get();
                Objects.requireNonNull(v);
                v.invalidate();
            } catch (Exception ignored) {

            }
        }

        @Override
        public void handleMessage(Message msg) {

            // Runs about 100 ms after a correct tap, so the CORRECT marker shows briefly and a win
            // is declared only at this point.
            synchronized (getLock()) {
                // Turn the cell of the tap that sent this message back to its normal face state.
                RepeatMain.cellStates[msg.arg2][msg.arg1] = RepeatMain.
                        ButtonState.FACE;

                RepeatView view = (RepeatView)
                        RepeatMain.currentView.get();
                Objects.requireNonNull(view);
                view.invalidate();

                // When the whole sequence of this level has been
                // repeated, set the state to WIN.
                if (RepeatMain.sequenceIndex == RepeatMain.levelLengths[RepeatMain.level]) {
                    RepeatMain.gameState = RepeatMain.GameState.WIN;
                    RepeatMain.sequenceIndex = 0;
                }
            }
        }
    }
}
