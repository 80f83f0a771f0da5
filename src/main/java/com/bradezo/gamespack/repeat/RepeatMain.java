package com.bradezo.gamespack.repeat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import n3.ActivityHelper;
import n3.BitmapLoader;
import n3.DisplayUtil;
import n3.LoopTimer;

import r3.AppResources;
import r3.DrawableIds;
import r3.LayoutIds;
import r3.ViewIds;

/**
 * Repeat the sequence: the board lights a sequence of cells one by one, then the player taps them
 * back in the same order (RepeatView judges the taps). The whole sequence right wins and opens the
 * next level; a wrong tap ends the round and the same level starts again.
 */
public class RepeatMain extends Activity implements ActivityHelper.ActivityListener {

    /**
     * SHOW while the sequence is being lit (taps ignored), START while the player repeats it,
     * WIN and GAME_OVER while their picture is shown.
     */
    public enum GameState {
        SHOW, START, WIN, GAME_OVER
    }

    /**
     * FACE is the plain picture; CORRECT draws the correct frame behind it. INCORRECT has a frame
     * but nothing sets it.
     */
    public enum ButtonState {
        FACE, CORRECT, INCORRECT
    }

    /* Grids are allocated once at this size; every layout entry fits in it. */
    public static int gridRows = 5;
    public static int gridColumns = 5;
    /**
     * Each entry is {columns, rows}, indexed by level; levelLengths holds the number of steps to
     * repeat on that level.
     */
    public static int[][] layout = new int[][]{
            {2, 2}, {2, 2}, {3, 2}, {3, 3}, {3, 3}, {4, 3}, {4, 4}, {4, 4}, {5, 4}, {5, 5}};
    public static int[] levelLengths = new int[]{2, 3, 3, 4, 5, 5, 6, 7, 7, 8};

    public static GameState gameState;
    public static ButtonState[][] cellStates;
    /* Index into AppResources.pictureImages of each cell's picture. */
    public static int[][] cardIds;
    public static Bitmap[][] cellBitmaps;
    public static Bitmap correctBitmap;
    public static Bitmap incorrectBitmap;
    public static Paint textPaint;
    /* The steps of the round: x is the row, y the column. */
    public static Point[] sequence;
    public static int sequenceIndex;
    public static int level;
    public static int lastOpenLevel;
    public static int rows;
    public static int columns;
    public static int cellWidth;
    public static int cellHeight;
    public static int topOffset;
    public static int bannerHeight;
    public static final ThreadLocal currentView = new ThreadLocal();

    static Random rand;
    /* Half-steps of the lighting, or ticks the win / game-over picture has been shown. */
    static int ticks;
    RepeatView view;
    LoopTimer timer;
    private AdView adView;

    /**
     * Sizes the cells for the current level and loads its frames and pictures.
     */
    public void layoutBoard() {
        columns = layout[level][0];
        rows = layout[level][1];
        DisplayMetrics metrics = DisplayUtil.getMetrics(getWindowManager());
        topOffset = (int) (30 * metrics.density);
        cellWidth = metrics.widthPixels / columns;
        cellHeight = (metrics.heightPixels - topOffset - bannerHeight) / rows;
        // Frames fill the cell's square; pictures are 3/4 of its height, as in Memory and Match.
        int side = Math.min(cellWidth, cellHeight);
        releaseBitmaps();
        correctBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                DrawableIds.correctFrame), side, cellHeight, true);
        incorrectBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                DrawableIds.incorrectFrame), side, cellHeight, true);

        // Distinct pictures, in a random order.
        List<Integer> order = new ArrayList<>();
        for (int index = 0; index < AppResources.pictureImages.size(); index++) order.add(index);
        Collections.shuffle(order, rand);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                cardIds[row][col] = order.get(row * columns + col);
                cellBitmaps[row][col] = Bitmap.createScaledBitmap(BitmapLoader.decodeSampled(getResources(),
                        AppResources.pictureImages.get(cardIds[row][col]), side, cellHeight * 3 / 4),
                        side, cellHeight * 3 / 4, true);
            }
        }
    }

    /**
     * Starts a round on the current board: a new sequence, lit by the timer, then the player's turn.
     */
    public void startRound() {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                cellStates[row][col] = ButtonState.FACE;
            }
        }
        sequence = new Point[levelLengths[level]];
        for (int step = 0; step < sequence.length; step++) {
            sequence[step] = new Point(rand.nextInt(rows), rand.nextInt(columns));
        }
        sequenceIndex = 0;
        ticks = 0;
        // A wrong tap turns play off and the view never turns it back on.
        RepeatView.play = true;
        gameState = GameState.SHOW;
        view.invalidate();
    }

    /**
     * Called after the interstitial between levels: the board of the new level and its round.
     */
    @Override
    public void onMessage(String message) {
        layoutBoard();
        startRound();
    }

    private void releaseBitmaps() {
        if (correctBitmap != null) correctBitmap.recycle();
        if (incorrectBitmap != null) incorrectBitmap.recycle();
        correctBitmap = incorrectBitmap = null;
        for (int row = 0; row < gridRows; row++) {
            for (int col = 0; col < gridColumns; col++) {
                if (cellBitmaps[row][col] != null) cellBitmaps[row][col].recycle();
                cellBitmaps[row][col] = null;
            }
        }
    }

    /**
     * Releasing images, timer and ad, then finishing the activity.
     */
    public void quitGame() {
        Start.destroyAd(adView);
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        releaseBitmaps();
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityHelper.register(this, this);
        rand = new Random();
        cellStates = new ButtonState[gridRows][gridColumns];
        cardIds = new int[gridRows][gridColumns];
        cellBitmaps = new Bitmap[gridRows][gridColumns];

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);

        /* Turn Loop */
        timer = new LoopTimer(500, () -> {
            if (gameState == GameState.SHOW) {
                // Even half-steps light the step's cell, odd ones put it out, so a cell that comes
                // twice in a row blinks twice.
                if (ticks == 2 * sequence.length) {
                    gameState = GameState.START;
                    ticks = 0;
                } else {
                    Point step = sequence[ticks / 2];
                    cellStates[step.x][step.y] = ticks % 2 == 0 ? ButtonState.CORRECT : ButtonState.FACE;
                    ticks++;
                }
                view.invalidate();
            } else if (gameState == GameState.GAME_OVER) {
                // The game-over picture stays three ticks, then the level is played again.
                view.invalidate();
                if (++ticks == 3) startRound();
            } else if (gameState == GameState.WIN) {
                view.invalidate();
                if (++ticks == 3) {
                    // After the last level play goes back to the first, as in SokobanMain.
                    level = level + 1 < levelLengths.length ? level + 1 : 0;
                    if (level > lastOpenLevel) {
                        lastOpenLevel = level;
                        levels.isLevelChanged = true;
                    }
                    ActivityHelper.showInterstitial(this);
                }
            }
        });

        // The banner comes first: layoutBoard takes its height off the board.
        adView = new AdView(this);
        bannerHeight = Start.setupBannerAd(LayoutIds.repeatBannerLayout, LayoutIds.repeatLayout, adView, this);
        view = (RepeatView) findViewById(ViewIds.repeatView);
        currentView.set(view);
        layoutBoard();
        startRound();
        timer.start();
    }

    /**
     * Saving the last open level.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            AppResources.prefsEditor.putInt("RepeatLastOpenLevel", lastOpenLevel);
            AppResources.prefsEditor.commit();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitGame();
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public void onPause() {
        Start.pauseAd(adView);
        super.onPause();
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);
        if (timer != null) {
            timer.start();
        }
    }
}
