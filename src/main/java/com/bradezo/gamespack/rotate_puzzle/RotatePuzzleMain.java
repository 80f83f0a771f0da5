/*
 * Hosts a picture puzzle in which tiles are swapped by dragging and turned by tapping. It takes
 * the grid size and scramble count from levelTable, sizes the rotate button and banner, and hands
 * them to RotatePuzzleView through static fields and ThreadLocal holders before calling
 * setupBoard. The view signals a win by setting the static levelComplete flag. A LoopTimer
 * callback clears that flag, plays the next win sound if effects are on, and calls advanceLevel,
 * which rebuilds the board from the following row. The rotate button opens a dialog that shows the
 * current image as a hint, and highestLevel is written to preferences in onDestroy.
 */
package com.bradezo.gamespack.rotate_puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.util.Random;

import n3.ActivityHelper;
import n3.DisplayUtil;
import n3.LoopTimer;

import r3.AppResources;
import r3.ViewIds;
import r3.LayoutIds;

public class RotatePuzzleMain extends Activity implements ActivityHelper.ActivityListener {
    /**
     * Grid size for the current level, copied from levelTable; setupBoard reads both when it
     * builds the board.
     */
    public static int pieceRows;
    public static int pieceColumns;
    /**
     * Row index into levelTable; it is static, so it keeps its value across activity instances and
     * also seeds imageIndex in onCreate.
     */
    public static int currentLevel;
    /**
     * Largest level reached so far; only advanceLevel raises it, and onDestroy saves it.
     */
    public static int highestLevel;
    /**
     * Chooses the puzzle image modulo the image list size, so with 5 images an imageIndex of 7
     * selects image 2.
     */
    public static int imageIndex = 0;
    /**
     * Cycles through AppResources.winSounds; the game loop wraps it to 0 once it reaches the array
     * length.
     */
    public static int soundIndex = 0;
    // columns, rows and number of randomly rotated pieces for each level
    public static int[][] levelTable = {
            {2, 2, 0},
            {2, 2, 1},
            {2, 2, 2},
            {2, 2, 3},
            {3, 3, 0},
            {3, 3, 1},
            {3, 3, 2},
            {3, 3, 3},
            {4, 4, 1},
            {4, 4, 2},
            {4, 4, 3},
            {4, 4, 4},
            {5, 5, 1},
            {5, 5, 2},
            {5, 5, 4},
            {5, 5, 6},
            {5, 5, 8},
            {5, 5, 10},
            {5, 5, 12},
            {5, 5, 14},
            {6, 6, 2},
            {6, 6, 5},
            {6, 6, 8},
            {6, 6, 11},
            {6, 6, 13},
            {6, 6, 15},
            {6, 6, 17},
            {6, 6, 19},
            {6, 6, 20},
            {7, 7, 4},
            {7, 7, 6},
            {7, 7, 8},
            {7, 7, 10},
            {7, 7, 12},
            {7, 7, 14},
            {7, 7, 16},
            {7, 7, 18},
            {7, 7, 20},
            {7, 7, 22},
            {7, 7, 24},
            {8, 8, 2},
            {8, 8, 6},
            {8, 8, 10},
            {8, 8, 14},
            {8, 8, 18},
            {8, 8, 22},
            {8, 8, 26},
            {8, 8, 30},
            {8, 8, 34},
            {8, 8, 38},
            {9, 9, 5},
            {9, 9, 10},
            {9, 9, 15},
            {9, 9, 20},
            {9, 9, 25},
            {9, 9, 30},
            {9, 9, 35},
            {9, 9, 40},
            {9, 9, 45},
            {9, 9, 50},
            {10, 10, 6},
            {10, 10, 12},
            {10, 10, 18},
            {10, 10, 24},
            {10, 10, 30},
            {10, 10, 36},
            {10, 10, 42},
            {10, 10, 48},
            {10, 10, 54},
            {10, 10, 60},
            {11, 11, 7},
            {11, 11, 14},
            {11, 11, 21},
            {11, 11, 28},
            {11, 11, 35},
            {11, 11, 42},
            {11, 11, 49},
            {11, 11, 56},
            {11, 11, 63},
            {11, 11, 70},
            {12, 12, 8},
            {12, 12, 16},
            {12, 12, 24},
            {12, 12, 32},
            {12, 12, 40},
            {12, 12, 48},
            {12, 12, 56},
            {12, 12, 64},
            {12, 12, 72},
            {12, 12, 80}};

    /**
     * Drawable for the current level, set in onCreate and again by every setupBoard, and shown in
     * the hint dialog.
     */
    public static int imageResId;
    public static String adTag = "ADMOB::";
    /**
     * Per-thread slots for the view and the rotate button; setupBoard only proceeds when
     * rotateButtonHolder holds a view for the calling thread.
     */
    public static final ThreadLocal puzzleHolder = new ThreadLocal();
    public static final ThreadLocal rotateButtonHolder = new ThreadLocal();
    /**
     * Set by the view when the board is solved and cleared by the game loop before it advances, so
     * each win advances only once.
     */
    public static boolean levelComplete = false;
    /**
     * Shared with RotatePuzzleView, which derives the board width and its vertical offset from it.
     */
    static DisplayMetrics screenMetrics;
    static Random random;
    RotatePuzzleView puzzleView;
    ImageView hintImage;
    View rotateButton;
    LoopTimer gameLoop;
    MediaPlayer mediaPlayer;
    /**
     * Banner height in pixels, which setupBoard takes off the free height when it places the
     * board.
     */
    public static int adHeight;
    private static Dialog dialog;
    Configuration configuration;
    private AdView adView;

    /**
     * Runs from the game loop once a win is flagged. currentLevel must be raised before
     * setupBoard, which reads pieceColumns, pieceRows and levelTable[currentLevel][2]. levelTable
     * has 90 rows, so currentLevel must stay within 0 to 89; after the last row it wraps to 0.
     */
    private void advanceLevel() {
        currentLevel = (currentLevel + 1) % levelTable.length;
        // Only a new maximum marks the level list as changed; replaying an earlier level leaves
        // highestLevel alone.
        if (currentLevel > highestLevel) {
            highestLevel = currentLevel;
            levels.isLevelChanged = true;
        }
        int[] nextLevel = levelTable[currentLevel];
        pieceColumns = nextLevel[0];
        pieceRows = nextLevel[1];
        // imageIndex grows by one per level and setupBoard reduces it modulo the image count, so
        // the images repeat in a cycle.
        imageIndex++;
        puzzleView.setupBoard();
        puzzleView.invalidate();
        ActivityHelper.showInterstitial(this);
    }

    private void loadAd() {
        // The returned height is subtracted from the free screen height when setupBoard centres
        // the board.
        adView = new AdView(this);
        adHeight = Start.setupBannerAd(LayoutIds.rotatePuzzleAdLayout, LayoutIds.rotatePuzzleLayout, adView, this);
    }

    /**
     * Drops the button background on exit; onResume sets it again, so the two calls must stay
     * paired.
     */
    private void clearBackground() {
        if (rotateButton != null) {
            rotateButton.setBackgroundResource(0);
        }
    }
    @Override
    public void onMessage(String errorId) {
    }

    /**
     * Builds the banner first, so adHeight is known before setupBoard uses it.
     */
    private void setupViews() {
        loadAd();
        puzzleView = findViewById(ViewIds.puzzleView);
        rotateButton = findViewById(ViewIds.rotateButton);
        ViewGroup.LayoutParams params = rotateButton.getLayoutParams();
        screenMetrics = DisplayUtil.getMetrics(getWindowManager());
        // The button becomes a square one eighth of the screen width, e.g. 135 px on a 1080 px
        // wide screen; setupBoard subtracts this height when it places the board.
        params.width = screenMetrics.widthPixels / 8;
        params.height = screenMetrics.widthPixels / 8;
        rotateButton.setOnClickListener(view -> {
            showDialog();
            if (puzzleView != null) {
                puzzleView.invalidate();
            }
        });
    }

    /**
     * Frees the banner, clears the button background and drops view references, then finishes with
     * RESULT_OK; the later onDestroy saves progress and releases the board.
     */
    public void exitGame() {
        Start.destroyAd(adView);
        clearBackground();
        setResult(android.app.Activity.RESULT_OK);
        rotateButton = null;
        dialog = null;
        hintImage = null;
        super.finish();
    }

    public void setPuzzleView(RotatePuzzleView view) {
        puzzleHolder.set(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            random = new Random();
            // The flag is static, so a win left over from an earlier session would otherwise
            // advance the level at once.
            levelComplete = false;
            ActivityHelper.register(this, this);
            configuration = getResources().getConfiguration();

            System.gc();

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The grid and image come from whatever currentLevel holds on entry; it is not reset
            // here.
            int[] levelData = levelTable[currentLevel];
            pieceColumns = levelData[0];
            pieceRows = levelData[1];
            imageIndex = currentLevel;
            imageResId = AppResources.puzzleImages.get(
                    imageIndex % AppResources.puzzleImages.size());
            // polls for a solved puzzle, plays a sound if enabled and moves to the next level
            gameLoop = new LoopTimer(500, () -> {
                try {
                    if (AppResources.effectOn) {
                        if (levelComplete) {
                            // Clearing the flag before advancing keeps a later tick from advancing
                            // a second time.
                            levelComplete = false;
                            mediaPlayer = MediaPlayer.create(this,
                                    AppResources.winSounds[soundIndex]);
                            // Pre-increment, then wrap: with 3 sounds the index runs 0, 1, 2, 0.
                            if (++soundIndex == AppResources.winSounds.length) soundIndex = 0;
                            // MediaPlayer.create returns null when the sound cannot be prepared,
                            // and playback is skipped in that case.
                            if (mediaPlayer != null) mediaPlayer.start();
                            advanceLevel();
                        }
                    } else if (levelComplete) {
                        levelComplete = false;
                        advanceLevel();
                    }
                } catch (Exception e) {
                    // The exception is printed and the loop keeps running on later ticks.
                    e.printStackTrace();
                }
            });
            gameLoop.start(500);
            gameLoop.resume();

            // The hint dialog is built once and reused; showDialog only swaps its image.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(AppResources.dialogLayout);
            hintImage = dialog.findViewById(AppResources.dialogImageId);
            // Tapping the hint image closes the dialog.
            hintImage.setOnClickListener(v -> {
                dialog.dismiss();
                hintImage.destroyDrawingCache();
            });

        } catch (NullPointerException e) {
            // A null anywhere in the setup above ends the activity before any board is built.
            setResult(RESULT_OK);
            finish();
            return;
        }
        try {
            // Order matters here. setupViews fills screenMetrics and adHeight and sizes the
            // button. setRotateButton must run before setupBoard, which returns early while
            // rotateButtonHolder is empty.
            setupViews();
            setPuzzleView(puzzleView);
            setRotateButton(rotateButton);
            puzzleView.setupBoard();
        } catch (OutOfMemoryError e) {
            try {
                // One retry after a garbage collection; a second out-of-memory error or a null
                // ends the activity.
                System.gc();
                setupViews();
                setPuzzleView(puzzleView);
                setRotateButton(rotateButton);
                puzzleView.setupBoard();
            } catch (OutOfMemoryError ex) {
                setResult(RESULT_OK);
                finish();
            } catch (NullPointerException ex) {
                setResult(RESULT_OK);
                finish();
            }

        } catch (Exception e) {
            // Any other failure during setup also closes the activity with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Progress is stored as the highest level reached, not the level on screen.
            AppResources.prefsEditor.putInt(
                    "RotateJigsawLastOpenLevel", highestLevel);
            AppResources.prefsEditor.commit();
            // Recycles the tile bitmaps before the view reference is dropped.
            if (puzzleView != null) puzzleView.release();
            puzzleView = null;
            System.gc();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through exitGame, so the ad and references are freed before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Start.pauseAd(adView);
        super.onPause();
        // Pausing the loop stops win polling while the activity is hidden; onResume restarts it.
        if (gameLoop != null) gameLoop.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);
        if (rotateButton != null) {
            rotateButton.setBackgroundResource(AppResources.buttonBackground);
        }
        if (gameLoop != null) gameLoop.resume();
    }

    /**
     * rotateButtonHolder is a ThreadLocal, so setupBoard finds this view only when it runs on the
     * same thread that called this.
     */
    public void setRotateButton(View view) {
        rotateButtonHolder.set(view);
    }

    public void showDialog() {
        try {
            if (hintImage != null) {
                // The image is set on every show because imageResId changes with each level.
                hintImage.setImageResource(imageResId);
                if (dialog != null) dialog.show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
