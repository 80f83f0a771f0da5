/*
 * Hosts the rotate puzzle screen. onCreate reads the current level's grid size from levelTable,
 * publishes the board view and hint-button container through thread-local holders, and asks
 * RotateView to build the board. A LoopTimer polls the static levelComplete flag, which RotateView
 * sets once every tile's rotation reads zero. When it is set, the timer plays a win sound if
 * effects are on, and advanceLevel loads the next grid and picture. Level, grid and picture state
 * live in public static fields that RotateView reads directly, so setupViews and both holders must
 * be filled before initBoard runs. The hint button opens a dialog showing the whole picture, and
 * the back key stops the timer and finishes with RESULT_OK.
 */
package com.bradezo.gamespack.rotate;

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

public class RotateMain extends Activity implements ActivityHelper.ActivityListener {

    /**
     * Grid size of the current level, copied from levelTable in onCreate and advanceLevel and read
     * by RotateView.initBoard.
     */
    public static int rows;
    public static int columns;
    /**
     * Row of levelTable in play; onCreate never assigns it, so it keeps whatever value it held
     * when the activity started (0 by default).
     */
    public static int currentLevel;
    public static int maxLevel;
    /**
     * Drawable id of the current picture; initBoard overwrites it from pictureCounter, and
     * showDialog shows it as the hint.
     */
    public static int imageResId;
    private static Dialog hintDialog;

    static DisplayMetrics displayMetrics;
    static Random random;
    /**
     * Banner height in pixels returned by Start.setupBannerAd; initBoard subtracts it when
     * centring the board vertically.
     */
    public static int adHeight;

    /**
     * ThreadLocal, so only the thread that called setContainer sees the view; RotateView.initBoard
     * does nothing while this is empty.
     */
    public static final ThreadLocal<View> containerHolder = new ThreadLocal<View>();
    public final static ThreadLocal<RotateView> rotateViewHolder = new ThreadLocal<RotateView>();
    /**
     * Picks the picture as pictureCounter % puzzleImages.size() in initBoard; advanceLevel adds
     * one per level.
     */
    static public int pictureCounter = 0;
    /**
     * Next entry of AppResources.winSounds to play; cycles back to 0 after the last one.
     */
    public static int musicIndex = 0;
    /**
     * Set by RotateView.onDraw on a solve and cleared by the timer before advancing, so each solve
     * advances exactly once.
     */
    static public boolean levelComplete = false;
    RotateView rotateView;

    ImageView dialogImage;
    View container;
    LoopTimer timer;
    MediaPlayer mediaPlayer;
    Configuration configuration;
    private AdView adView;

    // Grid size of each level; the first two values are the row and column counts
    public static int[][] levelTable = {
            { 2, 2, 0 },{ 2, 2, 1 },{ 2, 2, 2 },{ 2, 2, 3 },
            { 3, 3, 0 },{ 3, 3, 1 },{ 3, 3, 2 },{ 3, 3, 3 },
            { 4, 4, 1 },{ 4, 4, 2 },{ 4, 4, 3 },{ 4, 4, 4 },
            { 5, 5, 1 },{ 5, 5, 2 },{ 5, 5, 4 },{ 5, 5, 6 },{ 5, 5, 8 },{ 5, 5, 10 },{ 5, 5, 12 },{ 5, 5, 14 },
            { 6, 6, 2 },{ 6, 6, 5 },{ 6, 6, 8 },{ 6, 6, 11 },{ 6, 6, 13 },{ 6, 6, 15 },{ 6, 6, 17 },{ 6, 6, 19 },{ 6, 6, 20 },
            { 7, 7, 4 },{ 7, 7, 6 },{ 7, 7, 8 },{ 7, 7, 10 },{ 7, 7, 12 },{ 7, 7, 14 },{ 7, 7, 16 },{ 7, 7, 18 },{ 7, 7, 20 },{ 7, 7, 22 },{ 7, 7, 24 },
            { 8, 8, 2 },{ 8, 8, 6 },{ 8, 8, 10 },{ 8, 8, 14 },{ 8, 8, 18 },{ 8, 8, 22 },{ 8, 8, 26 },{ 8, 8, 30 },{ 8, 8, 34 },{ 8, 8, 38 },{ 9, 9, 5 },
            { 9, 9, 10 },{ 9, 9, 15 },{ 9, 9, 20 },{ 9, 9, 25 },{ 9, 9, 30 },{ 9, 9, 35 },{ 9, 9, 40 },{ 9, 9, 45 },{ 9, 9, 50 },
            { 10, 10, 6 },{ 10, 10, 12 },{ 10, 10, 18 },{ 10, 10, 24 },{ 10, 10, 30 },{ 10, 10, 36 },{ 10, 10, 42 },{ 10, 10, 48 },
            { 10, 10, 54 },{ 10, 10, 60 },{ 11, 11, 7 },{ 11, 11, 14 },{ 11, 11, 21 },{ 11, 11, 28 },{ 11, 11, 35 },{ 11, 11, 42 },
            { 11, 11, 49 },{ 11, 11, 56 },{ 11, 11, 63 },{ 11, 11, 70 },{ 12, 12, 8 },{ 12, 12, 16 },{ 12, 12, 24 },{ 12, 12, 32 },
            { 12, 12, 40 },{ 12, 12, 48 },{ 12, 12, 56 },{ 12, 12, 64 },{ 12, 12, 72 },{ 12, 12, 80 } };

    public static String adPrefix = "ADMOB::";

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();
            levelComplete = false;
            ActivityHelper.register(this, this);
            configuration = getResources().getConfiguration();
            System.gc();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            rows = levelTable[currentLevel][0];
            columns = levelTable[currentLevel][1];
            // pictureCounter starts equal to the level so that initBoard picks the same picture as the
            // next line. With 3 images, level 4 uses image 4 % 3 = 1.
            pictureCounter = currentLevel;
            imageResId = AppResources.puzzleImages.get(currentLevel % AppResources.puzzleImages.size());

            // Polls for a solved board and moves on to the next level
            timer = new LoopTimer(500, () -> {
                try {
                    if (AppResources.effectOn) {
                        if (levelComplete) {
                            levelComplete = false;
                            // MediaPlayer.create returns null when the sound can't be prepared,
                            // hence the null check before start.
                            mediaPlayer = MediaPlayer.create(RotateMain.this, AppResources.winSounds[musicIndex]);
                            musicIndex++;
                            if (musicIndex == AppResources.winSounds.length)
                                musicIndex = 0;
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                            advanceLevel();
                        }
                    } else {
                        if (levelComplete) {
                            levelComplete = false;
                            advanceLevel();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // onPause stops this timer and onResume resumes it, so levels only advance while the
            // activity is in the foreground.
            timer.start(500);
            timer.resume();

            hintDialog = new Dialog(this);
            hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            hintDialog.setContentView(AppResources.dialogLayout);

            dialogImage = (ImageView) hintDialog.findViewById(AppResources.dialogImageId);

            // Tapping the full-picture hint closes the dialog.
            dialogImage.setOnClickListener((v) -> {
                hintDialog.dismiss();
                dialogImage.destroyDrawingCache();
            });
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in window, timer or dialog setup ends the activity
            // with RESULT_OK instead of crashing.
            setResult(RESULT_OK);
            finish();
            return;
        }
        try {
            setupViews();
            // Both holders must be filled before initBoard, which reads the container through
            // RotateMain.containerHolder.
            setRotateView(rotateView);
            setContainer(container);

            rotateView.initBoard();
            return;
        } catch (java.lang.OutOfMemoryError e) {
            System.gc();
        } catch (NullPointerException e) {
            setResult(RESULT_OK);
            finish();
            return;
        } catch (Exception e) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Retry once after freeing memory
        try {
            setupViews();
            setRotateView(rotateView);
            setContainer(container);

            rotateView.initBoard();
            return;
        } catch (java.lang.OutOfMemoryError e) {
            setResult(RESULT_OK);
            finish();
            return;
        } catch (NullPointerException e) {
            setResult(RESULT_OK);
            finish();
            return;
        }
    }

    /**
     * maxLevel only grows. It is saved as "RotateLastOpenLevel" in onDestroy. After the last
     * level play starts again at the first.
     */
    private void advanceLevel() {
        currentLevel = (currentLevel + 1) % levelTable.length;
        // Because of the wrap, replaying from level 0 never lowers maxLevel; levels.isLevelChanged
        // is raised only when a new highest level is reached.
        if (currentLevel > maxLevel) {
            maxLevel = currentLevel;
            levels.isLevelChanged = true;
        }
        rows = levelTable[currentLevel][0];
        columns = levelTable[currentLevel][1];
        // Incrementing the counter makes initBoard pick the next picture: with 3 pictures, moving
        // the counter from 4 to 5 switches from picture 1 to picture 2.
        pictureCounter++;
        // initBoard rebuilds all tiles and reassigns imageResId, so it must come after the rows,
        // columns and counter updates.
        rotateView.initBoard();
        rotateView.invalidate();
        ActivityHelper.showInterstitial(RotateMain.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Runs on every destroy, including the one that follows exitGame's finish.
            AppResources.prefsEditor.putInt("RotateLastOpenLevel", maxLevel);
            AppResources.prefsEditor.commit();

            if (rotateView != null)
                rotateView.release();
            rotateView = null;
            System.gc();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitGame so the ad, timer and view references are torn down
        // first; returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setContainer(View view) {
        // Stored for the calling thread only; initBoard called on another thread would find no
        // container and do nothing.
        containerHolder.set(view);
    }

    public void setRotateView(RotateView rv) {
        rotateViewHolder.set(rv);
    }

    @Override
    public void onPause() {
        // levelComplete stays set while paused, so a solve is still picked up once the timer
        // resumes.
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

        // Restores the hint-button background that exitGame removes through clearBackground.
        if (container != null)
            container.setBackgroundResource(AppResources.buttonBackground);

        if (timer != null) {
            timer.resume();
        }
    }

    private void updateAdHeight() {
        // Each call creates a new AdView and stores the banner height in adHeight for initBoard's
        // layout maths.
        adView = new AdView(this);
        adHeight = Start.setupBannerAd(LayoutIds.rotateLayout, LayoutIds.rotateLayout, adView, this);
    }

    private void clearBackground() {
        if (container != null)
            container.setBackgroundResource(0);
    }

    private void setupViews() {
        updateAdHeight();

        rotateView = (RotateView) findViewById(ViewIds.rotateView);

        container = findViewById(ViewIds.showButton);
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();

        displayMetrics = DisplayUtil.getMetrics(getWindowManager());
        // Makes the hint button a square one eighth of the screen width, e.g. 135 px on a 1080 px
        // wide screen; initBoard subtracts this height when placing the board.
        containerParams.height = containerParams.width = displayMetrics.widthPixels / 8;

        container.setOnClickListener((v) -> {
            showDialog();
            if (rotateView != null)
                rotateView.invalidate();
        });
    }

    public void showDialog() {
        try {
            // Nothing is shown once exitGame has cleared the dialog references.
            if (dialogImage != null) {
                dialogImage.setImageResource(imageResId);
                if (hintDialog != null)
                    hintDialog.show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void exitGame() {
        // The timer is stopped and dropped before finish, so no level advance runs after leaving.
        Start.destroyAd(adView);
        clearBackground();
        setResult(RESULT_OK);

        container = null;
        hintDialog = null;
        dialogImage = null;

        if (timer != null) {
            timer.stop();
            timer = null;
        }

        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
