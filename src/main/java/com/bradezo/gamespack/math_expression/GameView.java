package com.bradezo.gamespack.math_expression;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradezo.framework_library.views.CountDownTextView;

import java.util.Random;

/**
 * One timed round: an expression of numberCount one-digit numbers joined by + and - and three results to
 * pick from. A right pick scores and a wrong one shows the right result; either way the next
 * expression follows. When the time is up the score shows and a tap plays again.
 */
public class GameView extends LinearLayout implements CountDownTextView.OnTimeUpListener {

    /** Length of a round in ms. */
    private static final long ROUND_MILLIS = 60000;

    private final int numberCount;
    private final Random random = new Random();
    private final CountDownTextView timeText;
    private final TextView expressionText;
    private final TextView messageText;
    private final Button[] answerButtons = new Button[3];
    private int result;
    private int score;
    private boolean timeUp;

    public GameView(Context context, int numberCount) {
        super(context);
        this.numberCount = numberCount;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        timeText = new CountDownTextView(context, null);
        timeText.setOnTimeUpListener(this);
        addView(timeText);
        expressionText = new TextView(context);
        expressionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        addView(expressionText);
        for (int i = 0; i < answerButtons.length; i++) {
            answerButtons[i] = new Button(context);
            answerButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            answerButtons[i].setOnClickListener(v -> choose(Integer.parseInt(((Button) v).getText().toString())));
            addView(answerButtons[i]);
        }
        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        addView(messageText);

        // a tap once the time is up plays again
        setOnClickListener(v -> {
            if (timeUp) newRound();
        });
        newRound();
    }

    private void newRound() {
        timeUp = false;
        score = 0;
        messageText.setText("");
        for (Button button : answerButtons) button.setVisibility(VISIBLE);
        timeText.resetTime(ROUND_MILLIS);
        timeText.startTimer();
        nextExpression();
    }

    /** Shows a new expression; one button holds its result, the others results a step apart. */
    private void nextExpression() {
        result = random.nextInt(10);
        StringBuilder text = new StringBuilder().append(result);
        for (int i = 1; i < numberCount; i++) {
            int number = random.nextInt(10);
            boolean plus = random.nextBoolean();
            result += plus ? number : -number;
            text.append(plus ? " + " : " - ").append(number);
        }
        expressionText.setText(text.append(" = ?"));
        int right = random.nextInt(answerButtons.length);
        int step = 1 + random.nextInt(3);
        for (int i = 0; i < answerButtons.length; i++) {
            answerButtons[i].setText(String.valueOf(result + (i - right) * step));
        }
    }

    private void choose(int picked) {
        // a pick after a pause carries the round on
        timeText.startTimer();
        if (picked == result) {
            score++;
            messageText.setText("Score: " + score);
        } else {
            messageText.setText(expressionText.getText().toString().replace("?", String.valueOf(result)));
        }
        nextExpression();
    }

    @Override
    public void onTimeUp() {
        timeUp = true;
        for (Button button : answerButtons) button.setVisibility(INVISIBLE);
        expressionText.setText("Score: " + score);
        messageText.setText("Tap to play again");
    }

    /** Stops the clock; resume() or the next pick starts it again. */
    public void pause() {
        timeText.pauseTimer();
    }

    /** Starts the clock again after pause() while the round's time is not up. */
    public void resume() {
        if (!timeUp) timeText.startTimer();
    }

    /** Ends the clock's timer thread for good. */
    public void release() {
        timeText.releaseTimer();
    }
}
