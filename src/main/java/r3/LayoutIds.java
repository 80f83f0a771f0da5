package r3;

import bradezo.christmas.pack.R;

/** Layout ids of the screens. */
public class LayoutIds {
    public static final int startLayout = R.layout.start;
    // word games, sum, math expression
    public static final int activityWordMain = R.layout.activity_word_main;
    public static final int wordYesNo = R.layout.word_yes_no;
    public static final int activityWordSuccess = R.layout.activity_word_success;
    public static final int activitySum = R.layout.activity_sum;
    public static final int activityMathExpression = R.layout.activity_math_expression;
}
