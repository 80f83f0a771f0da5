/*
 * Tests MathExpressionActivity through its mode menu and the GameView a mode button creates. The
 * game view's children are used by position: 0 is the countdown clock, 1 the expression, 2 to 4
 * the answer buttons and 5 the message. answer finds a right or wrong button by working out the
 * shown expression with value. The tests cover scoring, returning to the menu, leaving through the
 * exit dialog, time running out, and the clock carrying on after pause and resume.
 */
package com.bradezo.gamespack.math_expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bradezo.framework_library.views.CountDownTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import r3.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MathExpressionActivityTest {

    /**
     * Kept so tests can pause and resume the activity.
     */
    private ActivityController<MathExpressionActivity> controller;
    private MathExpressionActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MathExpressionActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void playsRightAndWrongAnswersGoesBackToTheModesAndLeavesThroughTheExitDialog() {
        GameView game = start(ViewIds.threeButton);
        TextView expression = (TextView) game.getChildAt(1);
        TextView message = (TextView) game.getChildAt(5);
        // An expression of n numbers splits into n numbers, n - 1 signs, "=" and "?", which is 2n
        // + 1 terms; 3 numbers give 7.
        assertEquals(3 * 2 + 1, expression.getText().toString().split(" ").length);

        answer(game, true).performClick();
        assertEquals("Score: 1", message.getText().toString());
        String shown = expression.getText().toString();
        answer(game, false).performClick();
        // After a wrong answer the message repeats the expression with its result, so "2 + 3 - 1 =
        // ?" becomes "2 + 3 - 1 = 4".
        assertEquals(shown.replace("?", String.valueOf(value(shown))), message.getText().toString());

        // One back press leaves the game for the mode menu.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.menuLayout).getVisibility());
        game = start(ViewIds.fiveButton);
        assertEquals(5 * 2 + 1, ((TextView) game.getChildAt(1)).getText().toString().split(" ").length);

        // The first back press returns to the menu and the second brings up the exit dialog, whose
        // OK finishes the activity.
        activity.onBackPressed();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeUpShowsTheScoreAndATapPlaysAgain() throws Exception {
        GameView game = start(ViewIds.threeButton);
        ((CountDownTextView) game.getChildAt(0)).setTimeMillis(0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Score: 0", ((TextView) game.getChildAt(1)).getText().toString());
        // The first answer button is hidden while the score is shown.
        assertEquals(View.INVISIBLE, game.getChildAt(2).getVisibility());

        // A tap on the game view starts a new round with a fresh expression.
        game.performClick();
        assertEquals(View.VISIBLE, game.getChildAt(2).getVisibility());
        assertTrue(((TextView) game.getChildAt(1)).getText().toString().endsWith("= ?"));
    }

    @Test
    public void theClockGoesOnWhenTheAppComesBack() throws Exception {
        CountDownTextView clock = (CountDownTextView) start(ViewIds.threeButton).getChildAt(0);
        // The time is read while paused. After resume and 300 ms it must have gone down.
        controller.pause();
        long paused = clock.getTimeMillis();
        controller.resume();
        Thread.sleep(300);
        assertTrue(clock.getTimeMillis() < paused);
    }

    private GameView start(int modeButton) {
        activity.findViewById(modeButton).performClick();
        return (GameView) ((ViewGroup) activity.findViewById(ViewIds.gameLayout)).getChildAt(0);
    }

    /** The answer button holding the shown expression's result, or one that does not. */
    private static Button answer(GameView game, boolean right) {
        // Reads the shown expression and works out its result.
        int result = value(((TextView) game.getChildAt(1)).getText().toString());
        for (int i = 2; i <= 4; i++) {
            Button button = (Button) game.getChildAt(i);
            // Returns the first button whose match with the result equals right. AssertionError is
            // thrown if no button fits.
            if ((Integer.parseInt(button.getText().toString()) == result) == right) return button;
        }
        throw new AssertionError();
    }

    /** Works out "a + b - c = ?". */
    private static int value(String expression) {
        // Terms alternate between number and sign, so the loop steps by 2 and stops at "=". For "7
        // + 2 - 4 = ?" it goes 7, then 9, then 5.
        String[] terms = expression.split(" ");
        int value = Integer.parseInt(terms[0]);
        for (int i = 1; terms[i].matches("[+-]"); i += 2) {
            value += (terms[i].equals("+") ? 1 : -1) * Integer.parseInt(terms[i + 1]);
        }
        return value;
    }
}
