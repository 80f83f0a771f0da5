/*
 * Runs a menu screen whose buttons start a game with 3, 4 or 5 numbers, or ask whether to quit.
 * The menu layout and the game container share the screen, and only one of them is visible at a
 * time, as tracked by the screen field. Each start builds a fresh GameView and releases the old
 * one. The pause and resume lifecycle calls are passed on to the current view.
 */
package com.bradezo.gamespack.math_expression;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import r3.LayoutIds;
import r3.StringIds;
import r3.ViewIds;

public class MathExpressionActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout topMenu;
    private LinearLayout gameContainer;

    /**
     * onBackPressed reads this field. In Home, Back asks whether to exit; in Game, Back returns to
     * the menu.
     */
    private GameScreen screen = GameScreen.Home;
    private GameView gameView;
    /**
     * Bắt đầu game mới với từ khoá numberCount <br>
     * 
     * @param numberCount Từ khoá phân biệt từng mode game, level, v.v...
     */
    private void startGame(int numberCount) {
        screen = GameScreen.Game;
        topMenu.setVisibility(View.GONE);
        gameContainer.setVisibility(View.VISIBLE);

        // Releasing the old view first means only one GameView is ever held. A second start would
        // otherwise leave the earlier game's resources alive.
        if (gameView != null) { gameView.release(); gameView = null; }

        // numberCount is 3, 4 or 5, taken from the button pressed in onClick.
        gameView = new GameView(this, numberCount);
        // Clearing the container first means it holds only the new view, not one from an earlier
        // game.
        gameContainer.removeAllViews();
        gameContainer.addView(gameView);
    }


    private void showExitDialog() {
        new AlertDialog.Builder(this)
            .setMessage(StringIds.exitPrompt)
            .setPositiveButton(StringIds.exitConfirm, (dialog, which) -> {
                // Dismissing before finish closes the dialog so it does not outlive the activity.
                dialog.dismiss();
                finish();
            })
            .setNegativeButton(StringIds.exitCancel, (dialog, which) -> dialog.dismiss())
            .create()
            .show();
    }

    /* =========================== OVERRIDE =========================== */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMathExpression);

        topMenu       = findViewById(ViewIds.menuLayout);
        gameContainer = findViewById(ViewIds.gameLayout);

        Button btn_3 = findViewById(ViewIds.threeButton);
        Button btn_4 = findViewById(ViewIds.fourButton);
        Button btn_5 = findViewById(ViewIds.fiveButton);
        Button btn_out =  findViewById(ViewIds.exitButton);

        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_out.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The game paused in onPause goes on.
        if (gameView != null) gameView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameView != null) gameView.pause();
    }

    @Override
    public void onBackPressed() {
        if (screen == GameScreen.Home) {
            showExitDialog();
        } else if (screen == GameScreen.Game) {
            // The game view is only hidden here, not released, so pause and resume still reach it
            // until the next startGame replaces it.
            screen = GameScreen.Home;
            topMenu.setVisibility(View.VISIBLE);
            gameContainer.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        
        // Each menu button maps to one action; clicks from any other view are ignored.
        if      (id == ViewIds.threeButton) {startGame(3);}
        else if (id == ViewIds.fourButton) {startGame(4);}
        else if (id == ViewIds.fiveButton) {startGame(5);}
        else if (id == ViewIds.exitButton) {showExitDialog();}
    }
}
