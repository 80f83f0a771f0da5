/*
 * Activity that hosts the Gomoku board and holds the static bitmaps, paints and cell sizes that
 * GomokuView reads in onDraw. onCreate reads the stored row and column counts into GomokuView,
 * sizes the pieces and cells from the screen width, starts a half-second timer that plays a win
 * sound, and starts a new game. Each button acts on GomokuGame's static state and then redraws the
 * view. Every size change must set GomokuView.columns before loadPieceBitmaps runs, because cell
 * and piece sizes are derived from it. onDestroy recycles and nulls the shared statics.
 */
package com.bradezo.gamespack.gomoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;

import java.util.Random;

import n3.LoopTimer;

import r3.AppResources;
import r3.ArrayIds;
import r3.ImageIds;
import r3.LayoutIds;
import r3.SumColors;
import r3.StringIds;
import r3.ViewIds;

/**
 * Game of Gomoku.
 */
public class GomokuMain extends Activity {
    public static Bitmap pieceOneBitmap;
    public static Bitmap pieceTwoBitmap;
    public static int bannerHeight;
    /**
     * Always equal to cellWidth, so cells are square and the board is rows * cellWidth pixels
     * tall.
     */
    public static int cellHeight;
    public static int cellWidth;
    public static DisplayMetrics displayMetrics;
    /**
     * Selects the win sound for the timer: 1 plays playerOneWins, 2 plays playerTwoWins, and 0
     * plays nothing. The timer resets it to 0 after handling it.
     */
    public static int soundToPlay;

    static Random random;

    static Paint gridPaint;
    static Paint gridShadowPaint;
    static Paint markerPaint;


    // Data Members
    int screenWidth;


    public Button newGameButton;
    public Button sizeButton;
    public Button undoButton;
    public Button helpButton;
    Configuration configuration;

    GomokuView gameView;
    private AdView adView;


    MediaPlayer mediaPlayer;
    private LoopTimer soundTimer;

    private void loadPieceBitmaps() {
        Bitmap unscaledPieceOne = BitmapFactory.decodeResource
                (this.getResources(), AppResources.gomokuPieceOne);

        Bitmap unscaledPieceTwo = BitmapFactory.decodeResource
                (this.getResources(), AppResources.gomokuPieceTwo);

        // Integer division by the column count gives the cell side. For example, 1080 / 10 = 108
        // pixels, and the leftover pixels stay unused on the right.
        int bitmapWidth = screenWidth / GomokuView.columns;

        pieceOneBitmap = Bitmap.createScaledBitmap(unscaledPieceOne,
                bitmapWidth, bitmapWidth, true);
        bitmapWidth = screenWidth / GomokuView.columns;

        pieceTwoBitmap = Bitmap.createScaledBitmap(unscaledPieceTwo,
                bitmapWidth, bitmapWidth, true);
        unscaledPieceOne.recycle();
        unscaledPieceTwo.recycle();

        // Cell size is recomputed with the same formula as the pieces, so each piece fills exactly
        // one cell.
        cellWidth = screenWidth / GomokuView.columns;
        cellHeight = cellWidth;
    }

    private void initAds() {
        adView = new AdView(this);
        bannerHeight = Start.setupBannerAd(LayoutIds.gomokuMain, LayoutIds.gomokuMainNoAds, adView, this);
    }

    private void showSizeDialog () {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(StringIds.gridSizeTitle);
        // The list index picks a rows-by-columns pair: 0 gives 9x7, and 1 to 8 give 11x8 up to
        // 18x15. Index 3 gives 13x10, which matches the read defaults. Any other index writes
        // nothing, but the stored size is still committed, reread and used for a new game.
        adb.setItems(ArrayIds.gridSizes, (dialog, which) -> {

            switch (which) {
                case 0:
                    AppResources.prefsEditor.putInt("RowNumber", 9);
                    AppResources.prefsEditor.putInt("ColNumber", 7);
                    break;
                case 1:
                    AppResources.prefsEditor.putInt("RowNumber", 11);
                    AppResources.prefsEditor.putInt("ColNumber", 8);
                    break;
                case 2:
                    AppResources.prefsEditor.putInt("RowNumber", 12);
                    AppResources.prefsEditor.putInt("ColNumber", 9);
                    break;
                case 3:
                    AppResources.prefsEditor.putInt("RowNumber", 13);
                    AppResources.prefsEditor.putInt("ColNumber", 10);
                    break;
                case 4:
                    AppResources.prefsEditor.putInt("RowNumber", 14);
                    AppResources.prefsEditor.putInt("ColNumber", 11);
                    break;
                case 5:
                    AppResources.prefsEditor.putInt("RowNumber", 15);
                    AppResources.prefsEditor.putInt("ColNumber", 12);
                    break;
                case 6:
                    AppResources.prefsEditor.putInt("RowNumber", 16);
                    AppResources.prefsEditor.putInt("ColNumber", 13);
                    break;
                case 7:
                    AppResources.prefsEditor.putInt("RowNumber", 17);
                    AppResources.prefsEditor.putInt("ColNumber", 14);
                    break;
                case 8:
                    AppResources.prefsEditor.putInt("RowNumber", 18);
                    AppResources.prefsEditor.putInt("ColNumber", 15);
                    break;
                default:
                    break;
            }
            AppResources.prefsEditor.commit();

            // Reads the values back so the defaults apply if nothing is stored. Columns must be
            // set before loadPieceBitmaps, which divides by it.
            GomokuView.rows = AppResources.prefs.getInt("RowNumber", 13);
            GomokuView.columns = AppResources.prefs.getInt("ColNumber", 10);

            loadPieceBitmaps();
            GomokuGame.newGame();

            gameView.invalidate();
        });
        adb.show();
    }

    private void initViews() {
        initAds();

        gameView = findViewById(ViewIds.gomokuView);

        newGameButton = findViewById(ViewIds.newGameButton);
        sizeButton = findViewById(ViewIds.sizeButton);
        undoButton = findViewById(ViewIds.undoButton);
        helpButton = findViewById(ViewIds.helpButton);

        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ViewGroup.LayoutParams params = newGameButton.getLayoutParams();
        // Each button is a square one eighth of the screen width, for example 1080 / 8 = 135
        // pixels.
        params.height = params.width = displayMetrics.widthPixels / 8;

        params = sizeButton.getLayoutParams();
        params.height = params.width = displayMetrics.widthPixels / 8;

        params = undoButton.getLayoutParams();
        params.height = params.width = displayMetrics.widthPixels / 8;

        params = helpButton.getLayoutParams();
        params.height = params.width = displayMetrics.widthPixels / 8;

        undoButton.setOnClickListener(view -> {
            // Undo clears two cells, the last move and the one before it. lastCol equal to 0 means
            // no move is recorded, because board columns start at 1, as GomokuView draws from
            // index 1.
            if (GomokuGame.lastCol != 0) {
                // state 1: the game is over
                if (GomokuGame.state != 1)
                {
                    GomokuGame.setCell(GomokuGame.lastCol, GomokuGame.lastRow,
                            '\0');
                    GomokuGame.setCell(GomokuGame.prevCol, GomokuGame.prevRow,
                            '\0');
                }
            }
            // gameView can be null once onDestroy has run, so a NullPointerException is caught
            // here rather than crashing the listener.
            try {
                gameView.invalidate();
            }
            catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        });

        newGameButton.setOnClickListener(view -> {
            GomokuGame.newGame();
            try {
                gameView.invalidate();
            }
            catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        });

        // The size dialog restarts the game and rescales pieces only after an item is chosen.
        sizeButton.setOnClickListener(view -> showSizeDialog());

        helpButton.setOnClickListener(view -> {
            // Opens GomokuHelp as a separate activity. This activity stays underneath and is not
            // finished.
            Intent intent = new Intent(view.getContext(), GomokuHelp.class);
            startActivity(intent);

            try {
                gameView.invalidate();
            }
            catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        });
    }

    /** Handles a configuration change such as a
	 * change from portrait to landscape
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Nothing else is needed here, because onCreate locks the orientation to portrait.
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Called when the activity is first created
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locking to portrait keeps widthPixels the narrow side, which the cell and button sizes
		// depend on.
		this.setRequestedOrientation
        (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        
        // The hardware volume keys adjust the music stream rather than the ringer.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Window features must be requested before any content view is set, so this comes before
		// initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				             WindowManager.LayoutParams.FLAG_FULLSCREEN );

        GomokuMain.random = new Random();

		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		configuration = getResources().getConfiguration();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

		// These are read before initViews and loadPieceBitmaps. The defaults of 13 rows and 10
		// columns replace the 10 and 7 that GomokuView is initialised with.
		GomokuView.rows = AppResources.prefs.getInt("RowNumber", 13);
		GomokuView.columns = AppResources.prefs.getInt("ColNumber", 10);

        // Every 500 ms, the timer checks for a finished game while effects are on. It releases the
        // previous player only when a sound is pending, plays the chosen sound, and zeroes
        // soundToPlay so each win plays once. Any exception is swallowed, so the timer keeps
        // running.
        soundTimer = new LoopTimer(500, () -> {
            try {
                if (AppResources.effectOn) {
                    // state 1: the game is over
                    if (GomokuGame.state == 1) {
                        // The last game's player is released before a new one is made.
                        if (soundToPlay != 0 && mediaPlayer != null) mediaPlayer.release();
                        if (soundToPlay == 2) {
                            mediaPlayer = MediaPlayer.create
                                    (GomokuView.contextHolder.get(), ImageIds.playerTwoWins);
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        }
                        else if (soundToPlay == 1) {
                            mediaPlayer = MediaPlayer.create
                                    (GomokuView.contextHolder.get(), ImageIds.playerOneWins);
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        }
                        soundToPlay = 0;
                    }
                }
            }
            catch(Exception exc) {
                // Do nothing
            }
        });

        soundTimer.setDelay(500);
        soundTimer.start();

		initViews();

		// screenWidth must be set before loadPieceBitmaps divides it. It comes from the metrics
		// that initViews has just refreshed.
		screenWidth = displayMetrics.widthPixels;

		// The paints are static because GomokuView draws with them directly.
		GomokuMain.gridPaint = new Paint();
		gridPaint.setColor(this.getResources().getColor(SumColors.gridColor));

		GomokuMain.gridShadowPaint = new Paint();
		gridShadowPaint.setColor(this.getResources().getColor(SumColors.gridShadowColor));

		GomokuMain.markerPaint = new Paint();
		markerPaint.setColor(Color.BLACK);

		loadPieceBitmaps();

		// The new game starts last, after the bitmaps and cell sizes it is drawn with exist.
		GomokuGame.newGame();
	}


	/**
	 * Called when the activity is destroyed
	 *
	 */
	@Override
	public void onDestroy() {
		
		// The ad is destroyed before super.onDestroy.
		Start.destroyAd(adView);
		
        super.onDestroy();
        
        if (gameView != null) {
    		// The view's paint and reference are dropped. Later button callbacks catch the
    		// resulting NullPointerException.
    		gameView.releasePaint();
    		gameView = null;
        }

        // Stopping the timer first prevents a tick from using mediaPlayer after it is released
        // below.
        if (soundTimer != null) {
            soundTimer.stop();
            soundTimer = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The bitmaps are static, so they are recycled and nulled here. A new instance's onCreate
        // reloads them through loadPieceBitmaps.
        if (pieceOneBitmap != null) {
			pieceOneBitmap.recycle();
			pieceOneBitmap = null;
		}
		
		if (pieceTwoBitmap != null) {
			pieceTwoBitmap.recycle();
			pieceTwoBitmap = null;
		}

		newGameButton = null;
		sizeButton = null;
		undoButton = null;
		helpButton = null;

		// GomokuView.onDraw catches the NullPointerException if it draws after these are nulled.
		gridPaint = null;
		gridShadowPaint = null;
		markerPaint = null;
	}


	/**
	 * Called when the activity is paused
	 *
	 */
	@Override
	public void onPause() {
		Start.pauseAd(adView);
		super.onPause();

        // Stops the sound checks while the activity is not visible. onResume starts them again.
        if (soundTimer != null) {
            soundTimer.stop();
        }
	}

	/**
	 * Called when the activity is resumed
	 *
	 */
	@Override
	public void onResume() {
		super.onResume();
		Start.resumeAd(adView);

        // The null check covers a resume after onDestroy has cleared the timer.
        if (soundTimer != null) {
            soundTimer.start();
        }
	}
}
