/*
 * Runs a triple-matching tile game whose board state lives in static fields that MatchView reads
 * and changes directly. onCreate sets up the paint, a 500 ms turn loop, the banner and the board
 * view, then calls setupGame to deal shuffled triples. MatchView reveals the tiles the player
 * touches, and its handler later removes matched triples or turns them back. The turn loop watches
 * tilesLeft to finish a board, record the best score and advance the level. onMessage then
 * rebuilds the board, and onDestroy saves progress to shared preferences.
 */
package com.bradezo.gamespack.match;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.util.Random;

import n3.ActivityHelper;
import n3.BitmapLoader;
import n3.DisplayUtil;
import n3.LoopTimer;

import r3.AppResources;
import r3.LayoutIds;
import r3.ViewIds;

/**
 * Showing a table in which triples of images must be matched by
 * successively turning tiles until all match. Number of tries is the game
 * score.
 */

public class MatchMain extends Activity implements ActivityHelper.ActivityListener {

    /**
     * These bounds size the tiles and faces arrays allocated once in onCreate, so every layout
     * entry must fit within 12 columns and 12 rows.
     */
    public static int maxRows = 12;
    public static int maxColumns = 12;
    /**
     * Read from layout[levelIndex] in onCreate and again by the turn loop after a finished board;
     * for example {3, 2} gives 3 columns and 2 rows.
     */
    public static int rows;
    public static int columns;
    /**
     * Pixel size of one cell, computed in setupGame from the screen size; drawTile and
     * onTouchEvent divide or multiply by it to map between cells and pixels.
     */
    public static int tileWidth;
    public static int tileHeight;
    public static int hudHeight;
    /**
     * Zero-based index into layout and bestScores; the HUD shows it plus one. onCreate reads it
     * but does not set it.
     */
    public static int levelIndex;
    public static int lastOpenLevel;
    /**
     * Indexed by level, where 0 means no completed board yet; onDestroy writes layout.length
     * entries, so the array needs at least that many.
     */
    public static int[] bestScores;
    /**
     * Counts every revealed triple of distinct tiles, whether it matched or not, and is the score
     * stored in bestScores.
     */
    public static int tries;
    /**
     * Board tiles not yet removed; resolveSelection subtracts 3 per match, and the turn loop sets
     * it to -1 once it reaches 0, so completion fires a single time.
     */
    public static int tilesLeft;

    /* Bitmaps */
    public static Bitmap shirtBitmap;
    /**
     * One bitmap per triple; a value in faces is an index into this array.
     */
    public static Bitmap[] faceBitmaps;
    /**
     * Indexed [row][column] at the maximum size; setupGame fills only the first rows by columns
     * cells, and cells outside the current board stay as they were.
     */
    public static TileState[][] tiles;
    public static int[][] faces;
    /**
     * Shared by the turn loop and MatchView: PLAY while picking, COMPLETE when the last triple
     * goes, then FINISHED one tick later.
     */
    public static GameState state;
    public static Paint textPaint;
    /**
     * Holds the board view for the thread that calls setActiveView; resolveSelection reads it to
     * redraw after changing tiles.
     */
    public static final ThreadLocal activeView = new ThreadLocal();
    static Random rand;
    public static int bannerHeight;
    /**
     * Each entry is {columns, rows} for one level, 25 levels in all; every product is a multiple
     * of 3, as setupGame splits the board into triples, and the largest, {11, 12}, gives 132
     * tiles.
     */
    public static int[][] layout = new int[][]{
            {3, 2}, {3, 3}, {4, 3}, {5, 3}, {6, 3}, {7, 3},
            {8, 3}, {6, 4}, {9, 3}, {10, 3}, {6, 5}, {9, 4},
            {7, 6}, {9, 5}, {8, 6}, {9, 6}, {10, 6}, {9, 7},
            {9, 8}, {9, 9}, {10, 9}, {12, 8}, {11, 9}, {10, 12},
            {11, 12}};
    /* Views */
    public MatchView view;
    public Context context;
    /* Painting Loop Delegates */
    LoopTimer timer;
    /* Detect changes in configuration */
    Configuration config;
    /* Advertisement Banner */
    private AdView adView;

    /**
     * Setting up banner advertisement.
     */
    private void AdBanner() {
        // Must run before setupGame, because tileHeight subtracts the bannerHeight that this
        // call sets.
        adView = new AdView(this);
        bannerHeight = Start.setupBannerAd(LayoutIds.matchAdLayout, LayoutIds.matchLayout, adView, this);
    }

    /**
     * Shuffling tiles randomly.
     */
    public void shuffleFaces() {

        // Swaps each cell with a randomly chosen cell of the current board; swaps keep each face
        // index on exactly three cells, and only faces moves, so the tile states stay SHIRT.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int replaceColumn = rand.nextInt(columns);
                int replaceRow = rand.nextInt(rows);
                int temp = faces[row][col];
                faces[row][col] = faces[replaceRow][replaceColumn];
                faces[replaceRow][replaceColumn] = temp;
            }
        }
    }

    /**
     * Starting a new game.
     */
    @Override
    public void onMessage(String message) {

        // Uses the rows and columns the turn loop may have set for the next level, clears any
        // picks through resetGame and redraws.
        setupGame();
        view.resetGame();
        state = GameState.PLAY;
        view.invalidate();
    }

    /**
     * Initializing all game variables, faces, tiles, board grid.
     */
    public void setupGame() {

        /* Independent Variables */
        tries = 0;
        tilesLeft = rows * columns;
        // The HUD strip is 30 dp high; at a density of 3.0 that is 90 pixels.
        hudHeight = (int) (DisplayUtil.getMetrics(getWindowManager()).density
                * 30);
        // Integer division leaves any remainder unused at the right edge; for example 1080 / 7
        // gives 154 with 2 pixels left.
        tileWidth = (DisplayUtil.getMetrics(getWindowManager())
                .widthPixels)
                / columns;
        // The board gets the height left after the HUD and the banner; for example (1920 - 90 -
        // 150) / 2 gives 840.
        tileHeight = (DisplayUtil.getMetrics(getWindowManager()).heightPixels
                - hudHeight - bannerHeight)
                / rows;

        // The card back is scaled to fill a whole cell, matching the origin drawTile uses for
        // SHIRT cells.
        shirtBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                getResources(), AppResources.cardBackImage),
                tileWidth, tileHeight, true);

        int boardTiles = rows * columns;

        // One face per triple. AppResources.pictureImages needs at least 132 / 3 = 44 entries for the
        // largest layout.
        faceBitmaps = new Bitmap[boardTiles / 3];
        // Triple n takes the board positions n, n + boardTiles / 3 and n + 2 * boardTiles / 3 in
        // row-major order; for 3 by 2, triple 0 gets (0,0), (0,2) and (1,1), and triple 1 gets
        // (0,1), (1,0) and (1,2), covering every cell once before shuffling.
        for (int index = 0; index < faceBitmaps.length; index++) {
            int firstRow = (index / columns);
            int firstColumn = (index % columns);
            int secondRow = ((index + boardTiles / 3) / columns);
            int secondColumn = ((index + boardTiles / 3) % columns);
            int thirdRow = ((index + (boardTiles * 2) / 3) / columns);
            int thirdColumn = ((index + (boardTiles * 2) / 3) % columns);
            // Each dealt cell starts face down, which also resets cells left FACE or NON_VISIBLE
            // by the previous board.
            tiles[firstRow][firstColumn] =
                    tiles[secondRow][secondColumn] =
                            tiles[thirdRow][thirdColumn] =
                                    TileState.SHIRT;

            /* Bitmaps allocated */
            if (tileWidth < tileHeight)
                faceBitmaps[index] =
                        Bitmap.createScaledBitmap(
                                BitmapLoader.decodeSampled(getResources(),
                                        AppResources.pictureImages
                                                .get(index)
                                        , tileWidth
                                        , (tileHeight * 3) / 4),
                                tileWidth, (tileHeight * 3) / 4, true);
            else
                faceBitmaps[index] =
                        Bitmap.createScaledBitmap(
                                BitmapLoader.decodeSampled(getResources(),
                                        AppResources.pictureImages
                                                .get(index),
                                        tileHeight,
                                        (tileHeight * 3) / 4),
                                tileHeight, (tileHeight * 3) / 4, true);
            // The face bitmap built above is three quarters of the tile height and either the tile
            // width or, on wide tiles, that height; drawTile adds the margins that centre it.
            faces[firstRow][firstColumn] =
                    faces[secondRow][secondColumn] =
                            faces[thirdRow][thirdColumn] = index;
        }
        /* Faces shuffled after initial loading */
        shuffleFaces();

        /* Independent Variables */
        tries = 0;
        tilesLeft = rows * columns;
    }

    /**
     * Releasing images, timer and ad, then finishing the activity.
     */
    public void quitGame() {

        // Releases the ad, the view's pending hide timer, the bitmaps and the turn loop before
        // finishing, so no scheduled work touches the recycled bitmaps.
        Start.destroyAd(adView);

        textPaint = null;

        if (view != null) {
            view.release();
            view = null;
        }
        if (shirtBitmap != null) shirtBitmap.recycle();
        shirtBitmap = null;

        if (faceBitmaps != null) {
            for (int index = 0;
                 index < faceBitmaps.length; index++) {
                if (faceBitmaps[index] != null) {
                    faceBitmaps[index].recycle();
                    faceBitmaps[index] = null;
                }
            }
            faceBitmaps = null;
        }
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Stores the board view for the selection handler.
     */
    public void setActiveView(MatchView source) {
        // ThreadLocal keeps the value per thread, so resolveSelection finds this view when it runs
        // on the thread that set it here.
        activeView.set(source);
    }

    /**
     * Responding to configuration change, currently Played at
     * Portrait Mode.
     */
    @Override
    public void onConfigurationChanged(Configuration
                                               configuration) {
        super.onConfigurationChanged(config);
    }

    /**
     * Loading in a main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            // Portrait only, with the sensor choosing between upright and upside down; the tile
            // sizes are computed for this orientation.
            setRequestedOrientation(ActivityInfo
                    .SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager
                    .STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager
                            .LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams
                            .FLAG_FULLSCREEN);
            // Kept as the configuration in effect at startup.
            config = getResources()
                    .getConfiguration();

            /* Initializing Activity's Helper Class with Controller */
            ActivityHelper
                    .register(this, this);

            /* Random Engine */
            rand = new Random();
            System.gc();
            columns = layout[levelIndex][0];
            rows = layout[levelIndex][1];
            // Allocated once at maximum size so later levels reuse the same arrays.
            tiles = new TileState[maxRows][maxColumns];
            faces = new int[maxRows][maxColumns];
            requestWindowFeature(Window
                    .FEATURE_NO_TITLE);

            /* Painting Text Tool */
            textPaint = new Paint(
                    Paint.ANTI_ALIAS_FLAG);
            textPaint
                    .setStyle(Paint.Style.FILL);
            // Text size of 25 dp converted to pixels.
            textPaint
                    .setTextSize(25 *
                            getResources()
                                    .getDisplayMetrics().density);
            textPaint
                    .setColor(Color.WHITE);

            /* Turn Loop */
            timer = new LoopTimer(
                    500, () -> {
                // Runs every 500 ms. Finishing takes two ticks: the first sees tilesLeft reach 0
                // and records the score, and the next frees the face bitmaps and moves to the next
                // level. Any exception in a tick is swallowed.
                try {
                    if (tilesLeft == 0) {
                        state = GameState.COMPLETE;
                        tilesLeft = -1;
                    }
                    if (state == GameState.COMPLETE) {
                        /* Recording best score when board completed */
                        state = GameState.FINISHED;
                        // A stored 0 means no score yet, so the first result is taken; after that
                        // a lower try count replaces it, for example 14 tries beats a stored 17.
                        if (bestScores[levelIndex] == 0)
                            bestScores[levelIndex] = tries;
                        else if (tries < bestScores[levelIndex])
                            bestScores[levelIndex] =
                                    tries;
                        view.invalidate();
                        return;
                    }
                    // Frees the finished board's face bitmaps using the old rows and columns,
                    // before they change below.
                    if (state == GameState.FINISHED) {
                        for (int index = 0;
                             index < (rows * columns) / 3; index++) {
                            faceBitmaps[index]
                                    .recycle();
                            faceBitmaps[index]
                                    = null;
                        }
                        faceBitmaps = null;
                        // lastOpenLevel tracks the highest level reached. Passing it flags a newly
                        // unlocked level for the level list.
                        // After the last level play goes back to the first, as in SokobanMain.
                        levelIndex = levelIndex + 1 < layout.length ? levelIndex + 1 : 0;
                        // Raising lastOpenLevel and setting levels.isLevelChanged lets the level
                        // list show the newly reached level.
                        if (levelIndex
                                > lastOpenLevel) {
                            lastOpenLevel
                                    = levelIndex;
                            levels.isLevelChanged
                                    = true;
                        }
                        // Loaded here so that the onMessage rebuild uses the next level's size.
                        columns = layout
                                [levelIndex][0];
                        rows = layout
                                [levelIndex][1];

                        /* Next level */
                        ActivityHelper.showInterstitial(this);
                    }
                } catch (Exception ignored) {
                }
            });
            timer.setDelay(500);
            timer
                    .start();
            // The banner must be set up before setupGame, which reads bannerHeight.
            AdBanner();

            /* Setting the Main View */
            view =
                    (MatchView) findViewById(ViewIds.matchView);
            setActiveView
                    (view);
            context =
                    getApplicationContext();
            // setupGame needs view, rows, columns and bannerHeight, which are all assigned
            // above.
            setupGame();
            // Clears picks and sets PLAY for the freshly dealt board.
            view.resetGame();
        } catch (NullPointerException e) {
            // Any NullPointerException during setup ends the activity with RESULT_OK instead of
            // crashing.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Saving the last open level and best scores.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            // Called after super.onDestroy; a NullPointerException, such as a missing editor or
            // bestScores, skips the save.
            SharedPreferences.Editor edit =
                    AppResources.prefsEditor;

            // Saved as MatchLastOpenLevel, so the list reopens up to the highest
            // level reached.
            edit.putInt("MatchLastOpenLevel",
                    lastOpenLevel);

            // Keys are one-based, for example MatchBestScoreLevel1 for layout[0].
            for (int index = 0; index < layout.length; index++) {
                edit.putInt("MatchBestScoreLevel" +
                        (index + 1), bestScores[index]);
            }
            // commit writes the values synchronously before the activity goes away.
            AppResources.prefsEditor.commit();
            System.gc();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Handling the back button key press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Back releases every resource through quitGame and consumes the key; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitGame();
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Asleep states
     */
    @Override
    public void onPause() {
        Start.pauseAd(adView);
        super.onPause();
        // Stopping the loop while paused means no board completion or level change happens in the
        // background; onResume starts it again.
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

    /**
     * Tile's Possible States.
     */
    public enum TileState {
        /**
         * SHIRT is face down and touchable, FACE is revealed in the current pick, and NON_VISIBLE
         * is removed after a match and is not drawn.
         */
        SHIRT, FACE, NON_VISIBLE
    }

    /**
     * Game's Possible States.
     */
    public enum GameState {
        PLAY, COMPLETE, FINISHED
    }
}
