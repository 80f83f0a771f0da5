/*
 * Runs a timed yes-or-no game: a word is shown with a picture that is either that word's own
 * picture or another word's, and the player answers whether they belong together. onCreate loads
 * the word list, sizes the layout, poses the first pair and starts a CountDownTimer; a correct tap
 * calls nextRound, which poses a new pair with a shorter limit, while a wrong tap or an expired
 * timer calls endGame. endGame sets timedOut to block further taps and shows an interstitial, and
 * the activity finishes through onMessage or, if that call throws NumberFormatException, at once.
 */
package com.bradezo.gamespack.words_games;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Random;

import n3.ActivityHelper;
import n3.AppConfig;
import n3.ScreenWidthCheck;

import org.json.JSONException;

import r3.AnimIds;
import r3.ViewIds;
import r3.LayoutIds;
import r3.AppResources;

import t3.LevelSet;

import y3.LevelLoader;

public class WordYesNo extends Activity implements ActivityHelper.ActivityListener {
    /**
     * Static reference set to the newest instance in onCreate.
     */
    static Activity currentActivity;


    /**
     * progress is the value pushed to progressBar on each tick; the screen sizes and density are
     * filled by readScreenMetrics.
     */
    private int progress = 0, screenHeight, screenWidth;
    private float density;

    private Random random;
    LevelSet wordSet;
    private String[] words;
    /**
     * rightIndex picks the word shown in the label and shownIndex the word whose picture is shown;
     * the right answer is yes exactly when they are equal.
     */
    int rightIndex, shownIndex, textSize, buttonSize;
    private TextView wordLabel;
    private ProgressBar progressBar;
    String imageName, answerName;
    ImageView imageView;
    /**
     * Counts calls to nextRound; reset to 0 in onCreate, and static, so it is shared by every
     * instance.
     */
    static int roundCount;
    CountDownTimer countDown;
    /**
     * timeLimit is the round length in milliseconds; tickCount counts the 100 ms ticks of the
     * current round for the progress formula.
     */
    int timeLimit, tickCount;
    /**
     * Set by endGame so taps after the game ends are ignored.
     */
    boolean timedOut;

    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    private int resolveLevelCount(int levelCount) {
        // Keeps the larger of the stored NoLevels value and levelCount, writing only when nothing
        // is stored (default -1) or levelCount is larger. Example: stored 10 with levelCount 12
        // writes and returns 12; stored 15 returns 15 and writes nothing.
        int prevCount = AppResources.prefs.getInt("NoLevels", -1);
        if(prevCount < 0 || prevCount < levelCount) {
            AppResources.prefsEditor.putInt("NoLevels", levelCount);
            AppResources.prefsEditor.commit();
            return levelCount;
        }
        else {
            return prevCount;
        }
    }

    /**
     * Stops the timer so onFinish cannot call this method a second time, then shows an
     * interstitial. onMessage finishes the activity once the ad closes. If showInterstitial
     * throws NumberFormatException, the activity finishes at once.
     */
    public void endGame() {
        timedOut = true;
        countDown.cancel();
        try { ActivityHelper.showInterstitial(this); }
        catch (NumberFormatException e) {
            e.printStackTrace();
            finish();
        }
    }

    public void nextRound() {
        // The old timer is cancelled before a new one is made, so its onFinish cannot end the game
        // during the next round.
        countDown.cancel();
        countDown = null;

        roundCount++;
        // Each round is 200 ms shorter and wraps back to 5000 once it would drop below 2000: 4800,
        // 4600, and so on down to 2000, then the sixteenth call gives 1800, which resets to 5000.
        timeLimit -= 200;
        if(timeLimit < 2000) timeLimit = 5000;

        // either the picture of the shown word or the picture of a different word
        boolean poseQuestion = random.nextBoolean();
        if(poseQuestion) {
            rightIndex = shownIndex = random.nextInt(words.length);
            imageName = wordSet.getLevels().get(rightIndex).getImageName();
            answerName = wordSet.getLevels().get(rightIndex).getImageName();
        }
        else {
            // Draws two different indices, so this branch needs at least two words; with a single
            // word the loop never exits.
            do {
                rightIndex = random.nextInt(words.length);
                shownIndex = random.nextInt(words.length);
            } while(rightIndex == shownIndex);
            imageName = wordSet.getLevels().get(shownIndex).getImageName();
            answerName = wordSet.getLevels().get(rightIndex).getImageName();
        }
        // Image names are trimmed before lookup because getIdentifier matches the exact name.
        int resId = getResources().getIdentifier(imageName.trim(), "drawable", AppConfig.packageName);
        Bitmap image = BitmapFactory.decodeResource(getResources(), resId);
        imageView.setImageBitmap(image);

        wordLabel = (TextView) findViewById(ViewIds.wordText);
        wordLabel.setText(words[rightIndex]);
        wordLabel.setTextSize(textSize);

        progress = 0;
        progressBar.setProgress(0);
        tickCount = 0;
        // Later rounds derive progress from elapsed ticks as tickCount * 100 ms / timeLimit in
        // percent; with timeLimit 4000 the 20th tick gives 20 * 10000 / 4000 = 50.
        countDown = new CountDownTimer(timeLimit, 100) {
            @Override
            public void onTick(long tillFinished) {
                progress = ++tickCount * 10000 / timeLimit;
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                endGame();
            }
        }.start();
    }

    @Override
    public void onMessage(String unitId) {
        // The activity finishes whatever unit id is reported.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Cancelling first keeps a pending onFinish from calling endGame after the activity is
        // left.
        countDown.cancel();
        finish();
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.wordYesNo);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        try {
            // Load failures are rethrown as RuntimeException, so onCreate cannot go on without a
            // word set.
            wordSet = LevelLoader.load(this);
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
        // NoLevels in the shared preferences ends up no lower than this set's level count.
        resolveLevelCount(wordSet.getLevelCount());

        timedOut = false;

        words = new String[wordSet.getLevels().size()];
        for(int i =0; i < wordSet.getLevels().size(); i++ ) {
            words[i] = wordSet.getLevels().get(i).getWord();
        }
        imageView = (ImageView) findViewById(ViewIds.picture);

        roundCount = 0;

        readScreenMetrics();
        currentActivity = this;

        ActivityHelper.register(this, this);

        random = new Random();

        // Button size is 50 dp, raised to 60 dp when isAtLeast(480) holds and to 90 dp when
        // isAtLeast(728) holds, converted to pixels.
        buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        if(ScreenWidthCheck.isAtLeast(728, getResources())) buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        else if(ScreenWidthCheck.isAtLeast(480, getResources())) buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        // Text size is two thirds of the button converted back to dp with integer division: a 100
        // px button at density 2 gives (100 - 33) / 2 = 33.
        textSize = (int) ((buttonSize - buttonSize / 3) / density);

        RelativeLayout yesNoLayout = (RelativeLayout) findViewById(ViewIds.yesNoLayout);
        yesNoLayout.startAnimation(AnimationUtils.loadAnimation(this, AnimIds.appear));
        // The picture area gets the screen height minus four button heights, for example 1920 - 4
        // * 100 = 1520 px.
        yesNoLayout.getLayoutParams().height = screenHeight - buttonSize * 4;

        // The first pair is chosen the same way as in nextRound, with an even chance of a matching
        // or a mismatched picture.
        boolean poseQuestion = random.nextBoolean();
        if(poseQuestion) {
            rightIndex = shownIndex = random.nextInt(words.length);
            imageName = wordSet.getLevels().get(rightIndex).getImageName();
            answerName = wordSet.getLevels().get(rightIndex).getImageName();
        }
        else {
            do {
                rightIndex = random.nextInt(words.length);
                shownIndex = random.nextInt(words.length);
            } while(rightIndex == shownIndex);
            imageName = wordSet.getLevels().get(shownIndex).getImageName();
            answerName = wordSet.getLevels().get(rightIndex).getImageName();
        }
        int resId = getResources().getIdentifier(imageName.trim(), "drawable", AppConfig.packageName);
        Bitmap image = BitmapFactory.decodeResource(getResources(), resId);
        imageView.setImageBitmap(image);

        RelativeLayout remainingLayout = (RelativeLayout) findViewById(ViewIds.remainingLayout);
        remainingLayout.getLayoutParams().height = buttonSize / 2;
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        progressBar.setProgress(progress);
        timeLimit = 5000;
        countDown = new CountDownTimer(timeLimit, 100) {
            @Override
            public void onTick(long tillFinished) {
                // The first round adds 2 per 100 ms tick without using tickCount, about 50 ticks
                // over 5000 ms, so progress ends near 100.
                progress += 2;
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                endGame();
            }
        }.start();

        RelativeLayout labelLayout = (RelativeLayout) findViewById(ViewIds.labelLayout);
        wordLabel = (TextView) findViewById(ViewIds.wordText);
        wordLabel.setText(words[rightIndex]);
        wordLabel.setTextSize(textSize);
        wordLabel.setPadding(0, 0, 0, 0);
        labelLayout.getLayoutParams().height = buttonSize;

        RelativeLayout controlLayout = (RelativeLayout) findViewById(ViewIds.controlLayout);
        controlLayout.getLayoutParams().height = buttonSize;
        Button yesButton = (Button) findViewById(ViewIds.yesButton);
        ViewGroup.LayoutParams params = yesButton.getLayoutParams();
        params.height = params.width = buttonSize;
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes is right only when the picture and the word share an index.
                if(timedOut) return;
                if(shownIndex == rightIndex) nextRound();
                else endGame();
            }
        });

        Button noButton =  (Button) findViewById(ViewIds.noButton);
        params = noButton.getLayoutParams();
        params.height = params.width = buttonSize;
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(timedOut) return;
                // No is right only when the picture belongs to a different word.
                if(shownIndex == rightIndex) endGame();
                else nextRound();

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view handles are consumed here and do nothing.
        return true;
    }

}
