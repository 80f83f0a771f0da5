package r3;

import bradezo.christmas.pack.R;

/** String ids of the dialogs. */
public class StringIds {
    public static final int exitMessage = R.string.exit_msg;
    public static final int yesLabel = R.string.yes_msg;
    public static final int noLabel = R.string.no_msg;
    public static final int exitPrompt = R.string.exit_msg;
    public static final int exitConfirm = R.string.yes_msg;
    public static final int exitCancel = R.string.no_msg;
    public static final int levelLabel = R.string.level_label;
    // specific thing
    public static final int thingQuestion = R.string.thing_question;
    public static final int thingScore = R.string.thing_score;
}
