/*
 * Runs WordYesNo under Robolectric after setUp fills the static AppConfig and AppResources fields.
 * One test answers with the yes or no button chosen from the game's shownIndex and rightIndex. The
 * other lets the main looper's clock run past the time limit.
 */
package com.bradezo.gamespack.words_games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import n3.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import r3.AppResources;
import r3.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WordYesNoTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.packageName = app.getPackageName();
        AppResources.prefs = app.getSharedPreferences("ChristmasPackPrefs", 0);
        AppResources.prefsEditor = AppResources.prefs.edit();
    }

    @Test
    public void aRightAnswerGoesOnAWrongOneEndsTheGameAndOtherGamesProgressStays() {
        // Another game's best score is stored first, so the test can check that ending this game
        // leaves it at 7.
        AppResources.prefsEditor.putInt("SumGameBestScore", 7).commit();
        WordYesNo game = Robolectric.buildActivity(WordYesNo.class).setup().get();

        // When shownIndex equals rightIndex, yes is the right answer, so this taps the correct
        // button and the game goes on.
        game.findViewById(game.shownIndex == game.rightIndex ? ViewIds.yesButton : ViewIds.noButton).performClick();
        assertFalse(game.isFinishing());
        // The opposite button is wrong. The looper is idled so any queued work runs before
        // isFinishing is read.
        game.findViewById(game.shownIndex == game.rightIndex ? ViewIds.noButton : ViewIds.yesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertEquals(7, AppResources.prefs.getInt("SumGameBestScore", 0));
    }

    @Test
    public void theGameEndsWhenTheTimeRunsOut() {
        WordYesNo game = Robolectric.buildActivity(WordYesNo.class).setup().get();
        // With no taps, 5100 ms of main-looper time lets the game's timer run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertTrue(game.isFinishing());
    }
}
