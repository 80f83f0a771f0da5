package com.bradezo.gamespack.ball_color;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import r3.AppResources;
import r3.LayoutIds;
import r3.ViewIds;

/**
 * Counting game: balls of a few colours are shown with one ball of the asked colour, and the
 * player taps the number of balls of that colour. A few right rounds clear the level and open the
 * next one, which has more balls.
 */
public class BallColorMain extends Activity {

    /**
     * Balls on the board, per level. levels counts the levels from this list.
     */
    public static int[] level = {3, 4, 5, 6, 7, 8, 10, 12, 14, 16, 18, 20};
    /**
     * The highest open level (saved as "CountLastOpenLevel") and the level levels started.
     */
    public static int lastOpenLevel, currentLevel;
    static final int COLOURS = 3, CHOICES = 3, ROUNDS_TO_CLEAR = 3;

    /* Round: the ball image of every ball, the asked ball image and the numbers offered */
    int[] balls;
    int askedBall;
    List<Integer> choices;
    int rightRounds;
    Random random = new Random();

    BallColorView view;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adView = new AdView(this);
        Start.setupBannerAd(LayoutIds.countLayout, LayoutIds.countLayout, adView, this);

        view = (BallColorView) findViewById(ViewIds.countView);
        view.game = this;
        newRound();
    }

    /**
     * Fills the board with balls of COLOURS colours and asks for the colour of one of them, so at
     * least one ball has it. The right count is offered among other counts of the board.
     */
    void newRound() {
        List<Integer> colours = new ArrayList<Integer>(AppResources.ballImages);
        Collections.shuffle(colours, random);
        balls = new int[level[currentLevel]];
        for (int index = 0; index < balls.length; index++) {
            balls[index] = colours.get(random.nextInt(COLOURS));
        }
        askedBall = balls[random.nextInt(balls.length)];

        choices = new ArrayList<Integer>();
        for (int number = 1; number <= balls.length; number++) {
            if (number != count()) choices.add(number);
        }
        Collections.shuffle(choices, random);
        choices = new ArrayList<Integer>(choices.subList(0, CHOICES - 1));
        choices.add(count());
        Collections.shuffle(choices, random);
    }

    /**
     * Number of balls of the asked colour.
     */
    int count() {
        int count = 0;
        for (int ball : balls) {
            if (ball == askedBall) count++;
        }
        return count;
    }

    /**
     * The player tapped a number. A wrong one keeps the round; a right one starts the next round,
     * and every ROUNDS_TO_CLEAR right rounds clear the level.
     */
    void answer(int number) {
        if (number != count()) {
            Start.playEffect(this, AppResources.wrongSound);
            return;
        }
        Start.playEffect(this, AppResources.correctSound);
        if (++rightRounds == ROUNDS_TO_CLEAR) levelCleared();
        newRound();
        view.invalidate();
    }

    /**
     * Moves on to the next level, opening and saving it when it was still closed. The last level
     * is played again.
     */
    void levelCleared() {
        rightRounds = 0;
        if (currentLevel + 1 < level.length) {
            currentLevel++;
            if (currentLevel > lastOpenLevel) {
                lastOpenLevel = currentLevel;
                levels.isLevelChanged = true;
                AppResources.prefsEditor.putInt("CountLastOpenLevel", lastOpenLevel);
                AppResources.prefsEditor.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        Start.destroyAd(adView);
        super.onDestroy();
    }
}
