package com.bradezo.gamespack.puzzle8;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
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

import n3.ActivityHelper;
import n3.DisplayUtil;
import n3.LoopTimer;

import r3.AppResources;
import r3.ViewIds;
import r3.LayoutIds;

/**
 * Hosts the sliding puzzle. Grid size, picture, banner height and the hint button live in statics
 * that Puzzle8View.setup reads, so they are set before a board is built.
 */
public class Puzzle8Main extends Activity implements ActivityHelper.ActivityListener {

    public static int boardRows;
    public static int boardColumns;
    public static int currentLevel;
    public static int maxLevel;
    // picture counter: Puzzle8View shows picture pictureCounter modulo the picture count
    public static int pictureCounter;
    public static int imageResId;
    // banner height in px, left out of the board's height
    public static int adHeight;
    public static int soundIndex = 0;
    /** Set by Puzzle8View when every tile is in place, and consumed by the timer below. */
    public static boolean pendingAdvance = false;
    static DisplayMetrics displayMetrics;
    /** Holds the hint button; Puzzle8View.setup does nothing while it is empty on its thread. */
    public static final ThreadLocal<View> hintButtonHolder = new ThreadLocal<View>();

    // rows and columns of each level
    public static int[][] levelTable = {
            { 3, 3 }, { 3, 3 }, { 4, 3 }, { 4, 4 }, { 5, 4 }, { 5, 5 }, { 6, 5 }, { 6, 6 } };

    Puzzle8View puzzleView;
    View hintButton;
    ImageView dialogImage;
    Dialog dialog;
    LoopTimer timer;
    MediaPlayer mediaPlayer;
    private AdView adView;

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
            ActivityHelper.register(this, this);
            pendingAdvance = false;
            boardRows = levelTable[currentLevel][0];
            boardColumns = levelTable[currentLevel][1];
            pictureCounter = currentLevel;

            // Polls for a solved board: plays a win sound when effects are on and opens the next level
            timer = new LoopTimer(500, () -> {
                if (!pendingAdvance)
                    return;
                pendingAdvance = false;
                if (AppResources.effectOn) {
                    mediaPlayer = MediaPlayer.create(this, AppResources.winSounds[soundIndex]);
                    soundIndex = (soundIndex + 1) % AppResources.winSounds.length;
                    if (mediaPlayer != null)
                        mediaPlayer.start();
                }
                advanceLevel();
            });
            timer.start(500);

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(AppResources.dialogLayout);
            dialogImage = (ImageView) dialog.findViewById(AppResources.dialogImageId);
            dialogImage.setOnClickListener((v) -> dialog.dismiss());

            adView = new AdView(this);
            adHeight = Start.setupBannerAd(LayoutIds.puzzle8Layout, LayoutIds.puzzle8Layout, adView, this);
            puzzleView = (Puzzle8View) findViewById(ViewIds.puzzle8View);
            hintButton = findViewById(ViewIds.showButton);
            displayMetrics = DisplayUtil.getMetrics(getWindowManager());
            // A square one eighth of the screen width; its height is left out of the board.
            ViewGroup.LayoutParams params = hintButton.getLayoutParams();
            params.height = params.width = displayMetrics.widthPixels / 8;
            hintButton.setBackgroundResource(AppResources.buttonBackground);
            hintButton.setOnClickListener((v) -> {
                dialogImage.setImageResource(imageResId);
                dialog.show();
            });
            hintButtonHolder.set(hintButton);
            puzzleView.setup();
        } catch (NullPointerException e) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * maxLevel only grows. It is saved as "Puzzle8LastOpenLevel" in onDestroy. After the last
     * level play starts again at the first.
     */
    private void advanceLevel() {
        currentLevel = (currentLevel + 1) % levelTable.length;
        if (currentLevel > maxLevel) {
            maxLevel = currentLevel;
            levels.isLevelChanged = true;
        }
        boardRows = levelTable[currentLevel][0];
        boardColumns = levelTable[currentLevel][1];
        pictureCounter++;
        puzzleView.setup();
        puzzleView.invalidate();
        ActivityHelper.showInterstitial(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.stop();
        try {
            AppResources.prefsEditor.putInt("Puzzle8LastOpenLevel", maxLevel);
            AppResources.prefsEditor.commit();
            if (puzzleView != null)
                puzzleView.release();
            puzzleView = null;
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Start.destroyAd(adView);
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Start.pauseAd(adView);
        super.onPause();
        if (timer != null)
            timer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);
        if (timer != null)
            timer.resume();
    }
}
