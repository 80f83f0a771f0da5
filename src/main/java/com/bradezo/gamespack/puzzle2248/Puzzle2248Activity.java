package com.bradezo.gamespack.puzzle2248;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;

import java.util.ArrayList;
import java.util.Random;

import r3.AppResources;
import r3.LayoutIds;
import r3.ViewIds;

/**
 * 2248: the player drags a chain through neighbouring tiles (also diagonal), starting with two
 * equal numbers, each next tile equal to or double the last. On release the chain becomes one tile
 * at its end, worth the chain's sum rounded up to a power of two; the tiles above fall and new
 * small tiles fill the top. With no two equal neighbours left the game is over.
 */
public class Puzzle2248Activity extends Activity {

    static final int COLUMNS = 5, ROWS = 7;
    int[][] board = new int[ROWS][COLUMNS];
    /**
     * Cells of the chain being dragged, as row * COLUMNS + column.
     */
    final ArrayList<Integer> chain = new ArrayList<Integer>();
    int score, best;
    boolean gameOver;
    Random random = new Random();

    Puzzle2248View view;
    View againButton;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adView = new AdView(this);
        Start.setupBannerAd(LayoutIds.puzzle2248Layout, LayoutIds.puzzle2248Layout, adView, this);

        best = AppResources.prefs.getInt("Puzzle2248BestScore", 0);
        view = (Puzzle2248View) findViewById(ViewIds.puzzle2248View);
        view.game = this;
        againButton = findViewById(ViewIds.puzzle2248AgainButton);
        againButton.setOnClickListener(v -> newGame());
        newGame();
    }

    void newGame() {
        for (int[] row : board) {
            for (int column = 0; column < COLUMNS; column++) row[column] = newTile();
        }
        chain.clear();
        score = 0;
        gameOver = false;
        againButton.setVisibility(View.GONE);
        view.invalidate();
    }

    /**
     * 2, 4 or 8.
     */
    int newTile() {
        return 2 << random.nextInt(3);
    }

    int value(int cell) {
        return board[cell / COLUMNS][cell % COLUMNS];
    }

    /**
     * The finger is over cell: the first cell starts the chain, a free neighbour of the last cell
     * that may follow it joins, and the cell before the last takes the last one back.
     */
    void touch(int cell) {
        if (gameOver) return;
        int size = chain.size();
        if (size == 0) {
            chain.add(cell);
        } else if (size > 1 && cell == chain.get(size - 2)) {
            chain.remove(size - 1);
        } else {
            int last = chain.get(size - 1);
            boolean neighbour = Math.abs(cell / COLUMNS - last / COLUMNS) <= 1
                    && Math.abs(cell % COLUMNS - last % COLUMNS) <= 1;
            if (neighbour && !chain.contains(cell)
                    && (value(cell) == value(last) || size > 1 && value(cell) == 2 * value(last))) {
                chain.add(cell);
            }
        }
    }

    /**
     * The finger is lifted: a chain of two or more tiles merges; then the game ends if no move is
     * left.
     */
    void release() {
        if (chain.size() > 1) {
            int sum = 0;
            for (int cell : chain) {
                sum += value(cell);
                board[cell / COLUMNS][cell % COLUMNS] = 0;
            }
            int merged = 2;
            while (merged < sum) merged *= 2;
            int end = chain.get(chain.size() - 1);
            board[end / COLUMNS][end % COLUMNS] = merged;
            score += merged;
            if (score > best) {
                best = score;
                AppResources.prefsEditor.putInt("Puzzle2248BestScore", best);
                AppResources.prefsEditor.commit();
            }
            fall();
        }
        chain.clear();
        if (!hasMoves()) {
            gameOver = true;
            againButton.setVisibility(View.VISIBLE);
        }
        view.invalidate();
    }

    /**
     * Tiles fall into the empty cells below them, and new tiles fill each column from the top.
     */
    void fall() {
        for (int column = 0; column < COLUMNS; column++) {
            int to = ROWS - 1;
            for (int row = ROWS - 1; row >= 0; row--) {
                if (board[row][column] != 0) board[to--][column] = board[row][column];
            }
            while (to >= 0) board[to--][column] = newTile();
        }
    }

    /**
     * True while two neighbouring tiles, also diagonal, hold the same number.
     */
    boolean hasMoves() {
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                for (int dRow = 0; dRow <= 1; dRow++) {
                    for (int dColumn = -1; dColumn <= 1; dColumn++) {
                        int r = row + dRow, c = column + dColumn;
                        if ((dRow == 1 || dColumn == 1) && r < ROWS && c >= 0 && c < COLUMNS
                                && board[row][column] == board[r][c]) return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Start.destroyAd(adView);
        super.onDestroy();
    }
}
