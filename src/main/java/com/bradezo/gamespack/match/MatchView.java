/*
 * Draws the HUD and the tile grid that MatchMain keeps in static fields, and turns touches into
 * picks of three face-down tiles. A pick is stored as row << 8 plus column in static fields. After
 * the third distinct pick the view counts a try and checks whether all three faces are equal. It
 * then schedules a task that, one second later, posts to a Handler. The handler's resolveSelection
 * removes a matched triple or turns the three tiles face down again, and a fourth touch before
 * then resolves the pending triple at once.
 */
package com.bradezo.gamespack.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Board view drawing the tiles and handling tile picks.
 */
public class MatchView extends View {

    /**
     * Shared by the timer task and handleMessage so that posting and resolving a selection do not
     * overlap.
     */
    private static final Object lock = new Object();
    private static final ThreadLocal contextHolder =
            new ThreadLocal();
    /**
     * Set by onTouchEvent when the three picked faces are equal, and read and cleared by
     * resolveSelection.
     */
    static boolean tripleMatched = false;
    /**
     * -1 means no pick. Otherwise the value is row << 8 plus column, which stays decodable with >>
     * 8 and & 255 because boards have at most 12 columns.
     */
    private static int firstPick = -1;
    private static int secondPick = -1;
    private static int thirdPick = -1;
    /**
     * Replaced on each completed triple and cancelled by release.
     */
    Timer hideTimer;
    TimerTask hideTask;
    /**
     * A Handler made with no Looper argument binds to the constructing thread's looper, so
     * handleMessage runs on the thread that created the view.
     */
    private SelectionHandler handler;

    /**
     * Constructor for setting up context and defaults.
     */
    public MatchView(Context context,
                     AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        handler =
                new SelectionHandler();
        // Starts with no picks and sets MatchMain.state to PLAY.
        resetGame();
    }

    public static Object getLock() {
        return lock;
    }

    public static SelectionHandler getHandler
            (MatchView matchView) {
        return matchView.handler;
    }

    public static int getFirstPick() {
        return firstPick;
    }

    /**
     * Each setter returns the value it stored, which lets resolveSelection chain all three to
     * reset the picks to -1 in one expression.
     */
    public static int setFirstPick
            (int firstPick) {
        return MatchView.firstPick = firstPick;
    }

    public static int getSecondPick() {
        return secondPick;
    }

    public static int setSecondPick
            (int secondPick) {
        return MatchView.secondPick = secondPick;
    }

    public static int getThirdPick() {
        return thirdPick;
    }

    public static int setThirdPick
            (int thirdPick) {
        return MatchView.thirdPick = thirdPick;
    }

    /**
     * Painting a tile according to Grid state and Grid index.
     */
    private void drawTile(Canvas canvas,
                          int column, int row) {
        // Cell origin in pixels; callers add the HUD height to top because the board starts below
        // the text strip.
        int left = column * MatchMain.tileWidth;
        int top = row * MatchMain.tileHeight;
        try {
            // A cell never dealt holds null, and switching on it throws the NullPointerException
            // that is logged below.
            switch (MatchMain
                    .tiles[row][column]) {
                case SHIRT:
                    canvas.drawBitmap
                            (MatchMain.shirtBitmap,
                                    left,
                                    top + MatchMain
                                            .hudHeight, null);
                    break;

                case FACE:
                    // The face is 3/4 of the tile height, so top plus tileHeight / 8 leaves equal
                    // gaps above and below; for a 160-pixel tile, the 120-pixel face starts 20
                    // pixels down.
                    if (MatchMain.tileWidth <
                            MatchMain.tileHeight)
                        canvas.drawBitmap
                                (MatchMain
                                                .faceBitmaps
                                                [MatchMain.faces[row][column]],
                                        left,
                                        top + MatchMain
                                                .hudHeight
                                                + (MatchMain
                                                .tileHeight / 8.0f)
                                        , null);
                    else
                        canvas.drawBitmap
                                (MatchMain
                                                .faceBitmaps
                                                [MatchMain.faces[row][column]],
                                        left + ((MatchMain
                                                .tileWidth
                                                - MatchMain
                                                .tileHeight) / 2.0f),
                                        top + MatchMain
                                                .hudHeight
                                                + (MatchMain
                                                .tileHeight / 8.0f),
                                        null);
                    break;

                // Removed tiles are left black from the background fill in onDraw.
                case NON_VISIBLE:
                    break;
            }
        } catch (NullPointerException e) {
            Log.d("Error", "Ups");
        }
    }

    public void resetGame() {
        firstPick = -1;
        secondPick = -1;
        thirdPick = -1;
        MatchMain.state =
                MatchMain.GameState.PLAY;
    }

    /**
     * Nulling the handler makes a hide task that still runs fail in getHandler, and that exception
     * is swallowed by the task's catch.
     */
    public void release() {
        handler = null;
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            try {
                int row, column;
                // The background is cleared first, then the HUD text, then every cell of the
                // current board on top.
                canvas.drawColor(Color.BLACK);
                String text =
                        "Tries: " +
                                MatchMain.tries
                                + "  Level: " +
                                (MatchMain.levelIndex
                                        + 1);
                // The best score is shown only once a level has a nonzero record.
                if (MatchMain.bestScores
                        [MatchMain.levelIndex] != 0)
                    text += "  Best: " + MatchMain
                            .bestScores[MatchMain
                            .levelIndex];
                // The text baseline sits 3 pixels above the bottom of the HUD strip.
                canvas.drawText(text, 0,
                        MatchMain.hudHeight - 3,
                        MatchMain.textPaint);
                for (row = 0; row < MatchMain.rows;
                     row++) {
                    for (column = 0;
                         column < MatchMain.columns;
                         column++) {
                        drawTile(canvas, column, row);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Choosing a tile, finding the row, column in board,
     * based on coordinate.
     */
    @Override
    public boolean
    onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // y is measured from the top of the board, so touches on the HUD give a negative value and
        // pick nothing.
        final int
                x = (int) event.getX(),
                y = (int) event.getY()
                        - MatchMain.hudHeight;
        // A pick happens when the finger lifts, and each gesture counts once.
        if (action == MotionEvent.ACTION_UP) {
            try {
                /* Touches on the header above the board pick no tile */
                if (y >= 0 && MatchMain.tiles
                        [y / MatchMain.tileHeight][x
                        / MatchMain.tileWidth]
                        == MatchMain.TileState.SHIRT) {

                    /* Handling Triple Match and reset */
                    if (MatchView.getFirstPick() !=
                            -1
                            &&
                            MatchView.getSecondPick() !=
                                    -1
                            &&
                            MatchView.getThirdPick() !=
                                    -1)
                        SelectionHandler.resolveSelection();

                    // After a pending triple was resolved above, all picks are -1 again, so this
                    // touch becomes the first pick of a new triple.
                    if (MatchView.getFirstPick()
                            == -1) {
                        // Encodes the cell; for example row 2 and column 5 give (2 << 8) + 5 =
                        // 517.
                        MatchView.setFirstPick
                                ((((y / MatchMain.tileHeight) << 8) +
                                        (x / MatchMain.tileWidth)));
                        MatchMain.tiles
                                [y / MatchMain.tileHeight][x
                                / MatchMain.tileWidth]
                                = MatchMain.TileState.FACE;
                    } else if (MatchView.getSecondPick() ==
                            -1) {
                        MatchView.setSecondPick
                                ((((y / MatchMain.tileHeight) << 8) +
                                        (x / MatchMain.tileWidth)));
                        MatchMain.tiles
                                [y / MatchMain.tileHeight][x
                                / MatchMain.tileWidth]
                                = MatchMain.TileState.FACE;
                    } else if (MatchView.getThirdPick() ==
                            -1) {
                        // The third pick is stored before the tile is revealed, and is cleared
                        // again if the check below fails.
                        MatchView.setThirdPick
                                ((((y
                                / MatchMain.tileHeight)
                                << 8) +
                                        x
                                                /
                                                MatchMain.tileWidth));
                        // Compares the third and second picks against the first before the triple
                        // counts.
                        if (MatchView.getFirstPick() != MatchView.getSecondPick() &&
                                MatchView.getFirstPick() != MatchView.getThirdPick()) {
                            // Every completed triple adds one try, matched or not.
                            MatchMain.tries++;
                            MatchMain.tiles
                                    [y
                                    / MatchMain.tileHeight][x
                                    / MatchMain.tileWidth]
                                    = MatchMain.TileState.FACE;

                            // Decodes each pick into row and column and compares the three face
                            // indices; only three equal indices mark a match.
                            if ((MatchMain.faces[MatchView.getFirstPick() >> 8][MatchView.getFirstPick()
                                    & 255] == MatchMain.faces[MatchView.getSecondPick() >> 8][MatchView.getSecondPick() & 255])
                                    && (MatchMain.faces[MatchView.getFirstPick() >> 8][MatchView.getFirstPick() & 255]
                                    == MatchMain.faces[MatchView.getThirdPick() >> 8][MatchView.getThirdPick() & 255])) {
                                MatchView.tripleMatched = true;
                            }
                            // Runs on the timer thread and does not touch tiles itself;
                            // sendEmptyMessage moves the work to the handler's thread.
                            hideTask = new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        synchronized (MatchView.getLock()) {
                                            getHandler(MatchView.this).sendEmptyMessage(0);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            };
                            // A non-daemon timer thread; the previous triple's one is cancelled. The
                            // task only posts a message, so tile changes happen on the handler's
                            // thread.
                            if (hideTimer != null) hideTimer.cancel();
                            hideTimer = new java.util.Timer(false);
                            // Leaves the three faces visible for 1000 ms before the handler
                            // resolves them.
                            hideTimer.schedule(hideTask, 1000);

                        } else
                            MatchView.setThirdPick
                                    (-1);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException
                    ignored) {
            }
            // Redraws after any lifted finger, even when nothing was picked.
            invalidate();
        }
        // Returning true consumes every touch event so the gesture's ACTION_UP reaches this view.
        return true;
    }

    public void setContext
            (Context context) {
        // The context is stored per thread in contextHolder.
        contextHolder.set
                (context);
    }

    /** Handler resolving a three-tile pick after the reveal delay. */
    public static class SelectionHandler extends Handler {

        /**
         * Resolving triple-match by removing the tiles,
         * Standard match by relocating them to their
         * previous state.
         * This was done in an external method in order to
         * share the code between the handler and the onTouch().
         */
        public static void resolveSelection() {
            // Shared by the handler and onTouchEvent, and run under the lock from handleMessage.
            // Any exception, such as no active view on this thread, is swallowed.
            try {
                // Clears the flag first so the next triple starts unmatched.
                if (MatchView.tripleMatched) {
                    MatchView
                            .tripleMatched = false;
                    MatchMain.tiles
                            [MatchView.getFirstPick() >> 8][MatchView.getFirstPick() & 255] = MatchMain.TileState.NON_VISIBLE;
                    MatchMain.tiles
                            [MatchView.getSecondPick() >> 8][MatchView
                            .getSecondPick() & 255] = MatchMain.TileState.NON_VISIBLE;
                    MatchMain.tiles
                            [MatchView.getThirdPick() >> 8][MatchView
                            .getThirdPick() & 255] = MatchMain.TileState.NON_VISIBLE;
                    // The chained setters pass -1 through, clearing all three picks.
                    MatchView.setFirstPick
                            (MatchView.setSecondPick
                                    (MatchView.setThirdPick
                                            (-1)));
                    // Each match removes three tiles, so a 3 by 2 board reaches 0 after two
                    // matches and the turn loop then finishes it.
                    MatchMain.tilesLeft -=
                            3;
                } else if (MatchView.getFirstPick() != -1
                        && MatchView.getSecondPick() != -1
                        && MatchView.getThirdPick() != -1) {
                    // Runs only when all three picks are set, so a partial pick is left as it is.
                    MatchMain.tiles
                            [MatchView.getFirstPick() >> 8][MatchView
                            .getFirstPick() & 255] = MatchMain.TileState.SHIRT;
                    MatchMain.tiles
                            [MatchView.getSecondPick() >> 8][MatchView
                            .getSecondPick() & 255] = MatchMain.TileState.SHIRT;
                    MatchMain.tiles
                            [MatchView.getThirdPick() >> 8][MatchView
                            .getThirdPick() & 255] = MatchMain.TileState.SHIRT;
                    MatchView.setFirstPick
                            (MatchView.setSecondPick
                                    (MatchView.setThirdPick
                                            (-1)));
                }
                ((MatchView) MatchMain.activeView.get()).invalidate();
            } catch (Exception ignored) {
            }
        }

        /**
         * Resolves the selection while holding the shared lock.
         */
        @Override
        public void handleMessage
                (Message m) {
            // Holding the shared lock keeps a resolution from overlapping a hide task that is
            // posting its message.
            synchronized (MatchView.getLock()) {
                resolveSelection();
            }
        }   // End handleMessage
    }
}
