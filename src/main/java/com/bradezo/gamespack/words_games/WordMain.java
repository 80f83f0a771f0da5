/*
 * Runs a picture word puzzle: an image sits above a row of empty answer slots and a pool of letter
 * buttons. Tapping a letter moves it into the first empty slot and hides it; tapping a filled slot
 * empties it and shows that letter again. Once the last empty slot is filled the answer is
 * checked, and a correct one opens WordSuccess after half a second. The level shown is picked in
 * onCreate from the static nextLevel, which WordSuccess advances.
 */
package com.bradezo.gamespack.words_games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Random;

import n3.AppConfig;

import org.json.JSONException;

import r3.AppResources;
import r3.AnimIds;
import r3.DrawableIds;
import r3.ImageIds;
import r3.LayoutIds;
import r3.ViewIds;

import t3.Level;
import t3.LevelSet;

import y3.LevelLoader;

public class WordMain extends Activity {

    private Level level;

    /**
     * Letter placed in each slot, indexed like answerButtons; null until first filled, "" after
     * clearing, and never set for space slots.
     */
    private String[] answers;

    private Button[] answerButtons;

    private Button[] letterButtons;

    /**
     * Maps a slot index (its button tag) to the index of the letter button that filled it, so
     * clearSlot can show that letter again.
     */
    private final SparseIntArray slotToLetter = new SparseIntArray();

    private int screenHeight;

    private int screenWidth;

    private float density;

    private Random random;

    /**
     * Level to open next, shared with WordSuccess and read once in onCreate.
     */
    public static int nextLevel;

    /**
     * Answer slot ids start at twice this value; it is later replaced by a base taken from the
     * letter panel's id for the letter buttons.
     */
    private int idBase = 1000;

    private final Handler handler = new Handler();

    private final Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(WordMain.this, WordSuccess.class);
            WordMain.this.startActivity(intent);
        }
    };

    /**
     * Only reached when every non-space slot holds a letter, so no answers entry read here is
     * null. Space positions are skipped and letters compare ignoring case. With effects on, an
     * error or success sound plays, each player releasing itself when it finishes.
     */
    private boolean checkAnswer() {
        for (int i = 0; i < level.getAnswerLetters().length; i++) {
            if (level.getAnswerLetters()[i].getBytes()[0] == ' ')
                continue;
            if (!answers[i].equalsIgnoreCase(level.getAnswerLetters()[i])) {
                // err
                if (AppResources.effectOn) {
                    MediaPlayer error = MediaPlayer.create(this, ImageIds.error);
                    error.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    error.start();
                }
                return false;
            }
        }
        // well done
        if (AppResources.effectOn) {
            MediaPlayer success = MediaPlayer.create(this, ImageIds.success);
            success.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            success.start();
        }
        return true;
    }

    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    /**
     * Keeps the larger of the stored and the loaded level count in "NoLevels" and returns it; a
     * missing key reads -1 and is always replaced. E.g. stored 40 with 50 loaded saves 50; stored
     * 60 with 50 loaded returns 60 unchanged.
     */
    private int storeLevelCount(int levelSetSize) {
        int levelCount = AppResources.prefs.getInt("NoLevels", -1);
        if (levelCount < 0 || levelCount < levelSetSize) {
            levelCount = levelSetSize;
            SharedPreferences.Editor editor = AppResources.prefs.edit();
            editor.putInt("NoLevels", levelCount);
            editor.commit();
        }

        return levelCount;
    }

    /**
     * Fills only the first empty slot. If a second empty slot turns up, the method returns because
     * the answer is still incomplete; otherwise the slot just filled was the last one and the
     * answer is checked. Space slots hold " " and so never count as empty.
     */
    private void fillSlot(Integer letterIndex) {
        String letter = letterButtons[letterIndex].getText().toString();
        boolean placed = false;
        for (int i = 0; i < answerButtons.length; i++) {
            if (answerButtons[i].getText().length() == 0) {
                if (placed)
                    // don't go on if we already filled an answer
                    return;

                answerButtons[i].setText(letter + "");
                answerButtons[i].setBackgroundResource(DrawableIds.filledSlot);
                answers[i] = letter;
                // The slot key is the button's tag, which equals its index in answerButtons.
                slotToLetter.put((Integer) answerButtons[i].getTag(), letterIndex);
                letterButtons[letterIndex].setVisibility(View.INVISIBLE);
                placed = true;
            }
        }
        if (placed) {
            final boolean isCorrectAnswer = checkAnswer();
            if (isCorrectAnswer) {
                // go on after 500 mSec
                handler.postDelayed(advanceRunnable, 500);
            } else {
                // A wrong full answer shakes every slot and the panel; the slots stay filled until
                // the player clears them.
                Animation animShake = AnimationUtils.loadAnimation(WordMain.this, AnimIds.shake);
                for (Button answerButton : answerButtons) {
                    answerButton.startAnimation(animShake);
                }
                ((RelativeLayout) findViewById(ViewIds.answerPanel))
                        .startAnimation(AnimationUtils.loadAnimation(WordMain.this, AnimIds.shake));
            }
        }
    }

    /**
     * Clearing an already empty slot finds -1 in slotToLetter and only resets its text and
     * background.
     */
    private void clearSlot(Integer slotIndex) {
        answerButtons[slotIndex].setText("");
        answerButtons[slotIndex].setBackgroundResource(DrawableIds.letterTile);
        int letterIndex = slotToLetter.get(slotIndex, -1);
        slotToLetter.delete(slotIndex);
        if (letterIndex >= 0)
            letterButtons[letterIndex].setVisibility(View.VISIBLE);

        answers[slotIndex] = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lock orientation, disable title
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activityWordMain);

        LevelSet levelSet;
        try {
            levelSet = LevelLoader.load(this);
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
        // currentLevelNo stays at totalNoLevels when nextLevel is larger. With 20 levels:
        // nextLevel 5 opens index 5, 20 wraps to index 0, and 25 keeps 20, which the lookup below
        // catches.
        int totalNoLevels = storeLevelCount(levelSet.getLevelCount());
        int currentLevelNo = totalNoLevels;
        if (nextLevel <= totalNoLevels) {
            if (nextLevel == totalNoLevels) {
                // user is at top level, show first level
                currentLevelNo = 0;
            } else {
                currentLevelNo = nextLevel;
            }
        }
        try {
            level = (Level) levelSet.getLevels().get(currentLevelNo);
        } catch (IndexOutOfBoundsException e) {
            level = (Level) levelSet.getLevels().get(0);
        }
        ImageView imageView = (ImageView) findViewById(ViewIds.wordImage);

        readScreenMetrics();

        random = new Random();

        // Tile size starts at 60 dp and shrinks so maxColumns tiles fit in the screen width less
        // 18 px. E.g. 720 px wide at density 2 gives 120 px, but with 8 columns (702 / 8) it
        // becomes 87 px.
        int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        // At least 8 columns are reserved, matching the 8 letters per row of the pool; longer
        // words get their length plus one.
        int maxColumns = level.getWord().length() > 8 ? (level.getWord().length() + 1) : 8;
        if (buttonWidth > ((screenWidth - 18) / maxColumns)) {
            buttonWidth = (screenWidth - 18) / maxColumns;
        }
        // Text is about two thirds of the tile, turned back into density-independent units for
        // setTextSize: 87 px at density 2 gives (87 - 29) / 2 = 29.
        float textSize = (buttonWidth - buttonWidth / 3) / density;

        RelativeLayout answer = (RelativeLayout) findViewById(ViewIds.answerPanel);
        Animation animLight = AnimationUtils.loadAnimation(WordMain.this, AnimIds.light);
        answer.startAnimation(animLight);
        LayoutParams answerParams = answer.getLayoutParams();
        // The answer panel gets the screen height minus four tile heights.
        answerParams.height = screenHeight - 4 * buttonWidth;

        answers = new String[level.getWord().length()];

        answerButtons = new Button[level.getWord().length()];
        letterButtons = new Button[level.getLetters(levelSet.getLetterPool()).length];

        String imageName = level.getImageName();
        // The image is looked up by its trimmed name among drawable resources of the app's
        // package.
        int imageResId = getResources().getIdentifier(imageName.trim(), "drawable",
                AppConfig.packageName);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        imageView.setImageBitmap(bitmap);

        // get top known layout (answer)
        RelativeLayout answerLayout = (RelativeLayout) findViewById(ViewIds.answerRow);
        // pixel, not dip!
        answerLayout.getLayoutParams().height = buttonWidth;

        // get bottom know layout (picks)
        RelativeLayout pickLayout = (RelativeLayout) findViewById(ViewIds.letterPanel);
        // pixel, not dp!
        pickLayout.getLayoutParams().height = 2 * buttonWidth;

        String[] answerLetters = level.getAnswerLetters();
        for (int i = 0; i < answerLetters.length; i++) {
            // A space becomes a fixed slot with no click listener, so it can be neither cleared
            // nor filled.
            if (answerLetters[i].getBytes()[0] == ' ') {
                Button spaceButton = new Button(this);
                spaceButton.setText(" ");
                // Slot ids are consecutive so each slot can sit RIGHT_OF the previous one; the
                // first is pinned to the top left.
                spaceButton.setId(idBase * 2 + i);
                spaceButton.setTag(i);
                spaceButton.setBackgroundResource(DrawableIds.spaceSlot);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth,
                        buttonWidth);
                if (i > 0) {
                    params.addRule(RelativeLayout.RIGHT_OF, idBase * 2 + i - 1);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                params.setMargins(3, -2, 3, 2);
                spaceButton.setLayoutParams(params);

                answerButtons[i] = spaceButton;

                answerLayout.addView(spaceButton);
            } else {
                Button pickButton = new Button(this);
                pickButton.setText("");
                pickButton.setTextSize(textSize);
                // remove the default offset that added by LineHeight, setIncludeFontPadding
                pickButton.setIncludeFontPadding(false);
                pickButton.setId(idBase * 2 + i);
                pickButton.setTag(i);
                pickButton.setBackgroundResource(DrawableIds.letterTile);
                // the theme's button padding would push the letter out of the small tile
                pickButton.setPadding(0, 0, 0, 0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth,
                        buttonWidth);
                if (i > 0) {
                    params.addRule(RelativeLayout.RIGHT_OF, idBase * 2 + i - 1);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                params.setMargins(3, -2, 3, 2);
                pickButton.setLayoutParams(params);

                answerButtons[i] = pickButton;

                // Tapping a slot clears it by the index stored in its tag.
                pickButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        clearSlot((Integer)button.getTag());
                    }
                });

                answerLayout.addView(pickButton);
            }
        }

        // available letters
        idBase = pickLayout.getId() + 1000;
        // Letter button ids count up from the new base, apart from the slot ids above.
        final String[] letters = level.getLetters(levelSet.getLetterPool());
        for (int i = 0; i < letters.length; i++) {
            Button pickButton = new Button(this);
            pickButton.setText(letters[i] + "");
            pickButton.setTextSize(textSize);
            // remove the default offset that added by LineHeight, setIncludeFontPadding
            pickButton.setIncludeFontPadding(false);
            pickButton.setBackgroundResource(DrawableIds.letterTile);
            pickButton.setPadding(0, 0, 0, 0);
            // the id is incremented from the idBase
            pickButton.setId(idBase + i);
            // so we know which letter this instance is corresponding to
            pickButton.setTag(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth,
                    buttonWidth);
            // letters after the 8th go to a second row
            if (i > 7) {
                // A second-row button sits BELOW the first-row button in the same column, e.g. i =
                // 10 is below idBase + 2 and right of idBase + 9.
                params.addRule(RelativeLayout.BELOW, idBase + (i % 8));
                if ((i % 8) > 0) {
                    params.addRule(RelativeLayout.RIGHT_OF, idBase + i - 1);
                }
            } else {
                if (i > 0) {
                    params.addRule(RelativeLayout.RIGHT_OF, idBase + i - 1);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }
            params.setMargins(2, 2, 2, 2);
            pickButton.setLayoutParams(params);

            pickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    fillSlot((Integer)button.getTag());
                }
            });

            letterButtons[i] = pickButton;

            pickLayout.addView(pickButton);
        }
    }

    /**
     * Returns true for every touch reaching the activity, so those events count as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // we are not interested in swipes
        return true;
    }
}
