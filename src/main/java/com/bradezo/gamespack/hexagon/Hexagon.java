package com.bradezo.gamespack.hexagon;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;

import java.util.Random;

import r3.AppResources;
import r3.LayoutIds;
import r3.ViewIds;

/**
 * Hexagon flood: a tap on a colour paints the region of same-coloured cells joined to the corner
 * cell with it, so the region takes in the cells of that colour it touches. The board in one
 * colour within MOVE_LIMIT moves wins.
 */
public class Hexagon extends Activity {

    static final int COLUMNS = 8, ROWS = 10, MOVE_LIMIT = 18;
    static final int[] COLORS = {Color.rgb(230, 60, 60), Color.rgb(250, 200, 40), Color.rgb(60, 180, 80),
            Color.rgb(60, 120, 230), Color.rgb(170, 80, 200)};
    /**
     * Colour index of every cell. Odd rows sit half a cell to the right.
     */
    int[][] board = new int[ROWS][COLUMNS];
    int moves, best;
    boolean won, over;
    Random random = new Random();

    HexagonView view;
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
        Start.setupBannerAd(LayoutIds.hexagonLayout, LayoutIds.hexagonLayout, adView, this);

        best = AppResources.prefs.getInt("HexagonBestMoves", 0);
        view = (HexagonView) findViewById(ViewIds.hexagonView);
        view.game = this;
        LinearLayout colorBar = (LinearLayout) findViewById(ViewIds.hexagonColors);
        for (int index = 0; index < COLORS.length; index++) {
            final int colour = index;
            Button button = new Button(this);
            button.setBackgroundColor(COLORS[index]);
            button.setOnClickListener(v -> paint(colour));
            colorBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        againButton = findViewById(ViewIds.hexagonAgainButton);
        againButton.setOnClickListener(v -> newGame());
        newGame();
    }

    void newGame() {
        for (int[] row : board) {
            for (int column = 0; column < COLUMNS; column++) row[column] = random.nextInt(COLORS.length);
        }
        moves = 0;
        won = over = false;
        againButton.setVisibility(View.GONE);
        view.invalidate();
    }

    /**
     * Paints the corner region with colour. The region's own colour costs no move.
     */
    void paint(int colour) {
        if (over || colour == board[0][0]) return;
        moves++;
        flood(0, 0, board[0][0], colour);
        won = true;
        for (int[] row : board) {
            for (int cell : row) won &= cell == colour;
        }
        if (won && (best == 0 || moves < best)) {
            best = moves;
            AppResources.prefsEditor.putInt("HexagonBestMoves", best);
            AppResources.prefsEditor.commit();
        }
        over = won || moves >= MOVE_LIMIT;
        if (over) againButton.setVisibility(View.VISIBLE);
        view.invalidate();
    }

    /**
     * Turns the cell and its hexagon neighbours of colour from into colour to. The six neighbours
     * are the two beside the cell and two in each row above and below: columns c - 1 and c on an
     * even row, c and c + 1 on an odd row.
     */
    void flood(int row, int column, int from, int to) {
        if (row < 0 || row >= ROWS || column < 0 || column >= COLUMNS || board[row][column] != from) return;
        board[row][column] = to;
        int shift = row % 2;
        flood(row, column - 1, from, to);
        flood(row, column + 1, from, to);
        for (int dRow = -1; dRow <= 1; dRow += 2) {
            flood(row + dRow, column - 1 + shift, from, to);
            flood(row + dRow, column + shift, from, to);
        }
    }

    @Override
    public void onDestroy() {
        Start.destroyAd(adView);
        super.onDestroy();
    }
}
