/*
 * Loads the shipped level set from the app's assets and checks each level's letter buttons against
 * its answer. It also feeds LevelLoader.read a cut-off JSON text to check that it throws
 * JSONException.
 */
package y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import t3.Level;
import t3.LevelSet;

@RunWith(RobolectricTestRunner.class)
// The manifest's AnalyticsMainApp is not in the build yet; the loader needs only assets.
@Config(application = android.app.Application.class)
public class LevelLoaderTest {

    @Test
    public void theShippedLevelsLoadWithEveryAnswerLetterAmongTheButtons() throws Exception {
        LevelSet set = LevelLoader.load(RuntimeEnvironment.getApplication());
        // At least two levels, since the word tests also play the second one.
        assertTrue(set.getLevelCount() >= 2);
        for (Level level : set.getLevels()) {
            String[] letters = level.getLetters(set.getLetterPool());
            // A second getLetters call returns the same array.
            assertSame(letters, level.getLetters(set.getLetterPool()));
            // Every level has sixteen letter buttons.
            assertEquals(16, letters.length);
            List<String> left = new ArrayList<>(Arrays.asList(letters));
            for (String letter : level.getAnswerLetters()) {
                // Each answer letter removes one copy from the remaining buttons, so a letter used
                // twice needs two buttons. Spaces need no button.
                assertTrue(level.getWord(), letter.equals(" ") || left.remove(letter));
            }
        }
    }

    @Test(expected = JSONException.class)
    public void aMalformedLevelFileGivesJSONException() throws Exception {
        // The text stops right after the word key, so parsing fails.
        LevelLoader.read(new ByteArrayInputStream("{\"letters\": \"AB\", \"levels\": [{\"word\": ".getBytes("UTF-8")));
    }
}
