/*
 * Shows the screen after a solved word and decides, from WordMain.nextLevel and the stored level
 * count, what its next button does. Below the last level it advances nextLevel, saves it as the
 * highest reached when larger, and reopens WordMain; at or past the last level it shows another
 * background and restarts from level 1. Both paths refresh ActivityHelper.intervalPassed before
 * leaving.
 */
package com.bradezo.gamespack.words_games;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

import n3.ActivityHelper;

import r3.AppResources;
import r3.LayoutIds;
import r3.ViewIds;

public class WordSuccess extends Activity {

    private int currentLevel;

    static Activity activity;

    Date date;
    /**
     * intervalPassed becomes true once at least ActivityHelper.interval separates now from
     * ActivityHelper.lastTime in either direction; lastTime is not updated here.
     */
    private void updateTimeFlag() {
        // set the flag once the interval since the stored time has passed
        date = Calendar.getInstance().getTime();
        if (Math.abs(date.getTime() - ActivityHelper.lastTime) < ActivityHelper.interval) {
            ActivityHelper.intervalPassed = false;
        } else {
            ActivityHelper.intervalPassed = true;
        }
    }

    private int loadLevel() {
        return AppResources.prefs.getInt("Level_en", 0);
    }

    private int loadLevelCount() {
        // -1 means WordMain has never saved a count.
        return AppResources.prefs.getInt("NoLevels", -1);
    }

    private void saveLevel(int level) {
        AppResources.prefsEditor.putInt("Level_en", level);
        AppResources.prefsEditor.commit();
    }

    @Override
    public void onBackPressed() {

        // Back returns to WordMain without changing nextLevel.
        Intent i = new Intent(WordSuccess.this, WordMain.class);

        // CLEAR_TOP removes activities above an existing WordMain in the task rather than stacking
        // another one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lock orientation, full screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activityWordSuccess);

        activity = this;
        currentLevel = WordMain.nextLevel;

        Button nextButton = (Button) findViewById(ViewIds.nextButton);
        // A missing count reads -1, so any non-negative level takes this last-level branch.
        if (currentLevel >= this.loadLevelCount()) {
            nextButton.setBackgroundResource(AppResources.lastLevelBackground);
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WordMain.nextLevel = 1;
                    updateTimeFlag();
                    Intent i = new Intent(WordSuccess.this, WordMain.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });
        } else {
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WordMain.nextLevel++;
                    // Saved only when larger, so "Level_en" holds the highest level reached.
                    if (WordMain.nextLevel > loadLevel()) {
                        saveLevel(WordMain.nextLevel);
                    }
                    // next is clicked by the user, so update the time flag
                    updateTimeFlag();
                    Intent i = new Intent(WordSuccess.this, WordMain.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });
        }
    }
}
