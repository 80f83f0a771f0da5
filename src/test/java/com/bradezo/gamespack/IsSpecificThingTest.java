/*
 * Plays one IsSpecificThing round through its answer method after Open has been set up. Each
 * argument is computed by comparing a picture with the game's target thing, so the test knows
 * which answers are right whatever was drawn. Once the last picture is answered, the score text
 * shows, the yes button hides and the again button appears. Clicking again resets the score and
 * shows the yes button.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bradezo.christmas.pack.Open;

@RunWith(RobolectricTestRunner.class)
public class IsSpecificThingTest {

    @Test
    public void rightAnswersScoreAndTheScoreShowsAfterTheLastPicture() {
        Robolectric.buildActivity(Open.class).setup();
        IsSpecificThing game = Robolectric.buildActivity(IsSpecificThing.class).setup().get();

        // Index 0 is answered correctly and index 1 wrongly, whatever pictures were dealt, so the
        // score after two answers is 1.
        game.answer(game.pictures[0] == game.thing);
        game.answer(game.pictures[1] != game.thing);
        assertEquals(1, game.score);

        for (int index = 2; index < IsSpecificThing.PICTURES; index++) {
            game.answer(game.pictures[index] == game.thing);
        }
        game.answer(true);
        assertEquals(9, game.score);
        // The summary text holds the final score out of 10.
        assertEquals("Score: 9 / 10", game.infoText.getText().toString());
        assertEquals(View.GONE, game.yesButton.getVisibility());
        assertEquals(View.VISIBLE, game.againButton.getVisibility());

        game.againButton.performClick();
        assertEquals(0, game.score);
        assertEquals(View.VISIBLE, game.yesButton.getVisibility());
    }
}
