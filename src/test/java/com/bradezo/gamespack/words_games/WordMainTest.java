/*
 * Plays WordMain through its letter buttons and follows it into WordSuccess and back, using the
 * level list from LevelLoader as the expected data. setUp fills the static AppConfig and
 * AppResources fields and turns sound effects on. It also gives every ShadowMediaPlayer a 100 ms
 * length with no prepare delay, so sounds can play. Finally it resets the static
 * WordMain.nextLevel to 0 so each test starts at the first word. The letter helper finds a button
 * in the letter panel by its shown text, or else by its letter not being in the word.
 */
package com.bradezo.gamespack.words_games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import n3.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import r3.AppResources;
import r3.ViewIds;

import t3.LevelSet;

import y3.LevelLoader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WordMainTest {

    private LevelSet levels;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.packageName = app.getPackageName();
        AppResources.prefs = app.getSharedPreferences("ChristmasPackPrefs", 0);
        AppResources.prefsEditor = AppResources.prefs.edit();
        AppResources.effectOn = true;
        // the players of the raw sounds get a length, as a real device reads from the files
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // nextLevel is static and outlives each activity, so it would otherwise carry over from an
        // earlier test.
        WordMain.nextLevel = 0;
        levels = LevelLoader.load(app);
    }

    @Test
    public void spellsAWordWithAWrongLetterOnTheWayAndGoesOnToTheNextWord() {
        WordMain main = Robolectric.buildActivity(WordMain.class).setup().get();
        ViewGroup letters = main.findViewById(ViewIds.letterPanel);
        // With nextLevel at 0, WordMain shows the first level's word.
        String word = levels.getLevels().get(0).getWord();

        // the word with a wrong first letter: the row shakes and nothing moves on
        Button wrong = letter(letters, null, word);
        wrong.performClick();
        // The rest of the word is tapped in order. Tapped buttons stop being visible, so a
        // repeated letter finds a different button each time.
        for (char c : word.substring(1).toCharArray()) letter(letters, String.valueOf(c), null).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With a wrong letter in the row, no activity starts even after 500 ms of idle.
        assertNull(shadowOf(main).getNextStartedActivity());

        // tapping the slot gives the wrong letter back; the right one completes the word
        ((ViewGroup) main.findViewById(ViewIds.answerRow)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, wrong.getVisibility());
        letter(letters, word.substring(0, 1), null).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With the right first letter in place the word is complete, and within 500 ms WordMain
        // starts WordSuccess.
        Intent success = shadowOf(main).getNextStartedActivity();
        assertEquals(WordSuccess.class.getName(), success.getComponent().getClassName());

        WordSuccess next = Robolectric.buildActivity(WordSuccess.class, success).setup().get();
        next.findViewById(ViewIds.nextButton).performClick();
        // The intent started by WordSuccess's next button opens WordMain on the second word, whose
        // answer row has one slot per letter.
        WordMain second = Robolectric.buildActivity(WordMain.class, shadowOf(next).getNextStartedActivity()).setup().get();
        assertEquals(levels.getLevels().get(1).getWord().length(),
                ((ViewGroup) second.findViewById(ViewIds.answerRow)).getChildCount());
        // After one word is done, the stored Level_en is 1.
        assertEquals(1, AppResources.prefs.getInt("Level_en", 0));
    }

    @Test
    public void nextAfterTheLastWordRestartsFromLevelOne() {
        // the last word's Next moved past the end, so WordMain showed the first word again
        WordMain.nextLevel = levels.getLevelCount();
        // NoLevels is stored as the same count, so nextLevel stands one past the last word's
        // index.
        AppResources.prefsEditor.putInt("NoLevels", levels.getLevelCount()).commit();
        WordSuccess success = Robolectric.buildActivity(WordSuccess.class).setup().get();
        success.findViewById(ViewIds.nextButton).performClick();
        // After Next, nextLevel is 1 rather than the level count plus one.
        assertEquals(1, WordMain.nextLevel);
    }

    /** The first visible letter button showing text, or else one that is not in word. */
    private static Button letter(ViewGroup panel, String text, String word) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            Button button = (Button) panel.getChildAt(i);
            String shown = button.getText().toString();
            // word is only read when text is null, and hidden buttons never match.
            if (button.getVisibility() == View.VISIBLE && (text != null ? shown.equals(text) : !word.contains(shown))) {
                return button;
            }
        }
        // If no button matches, the test fails with an AssertionError naming the text, which is
        // null in the not-in-word case.
        throw new AssertionError("no letter " + text);
    }
}
