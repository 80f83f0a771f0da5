/*
 * Names the strings of the exit and yes/no dialogs and of some game labels. Three groups point at
 * the same exit_msg, yes_msg and no_msg strings, so editing one of those texts changes every
 * dialog that shows it.
 */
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
    // pumpkin and gomoku
    public static final int exitQuestion = R.string.exit_msg;
    public static final int yes = R.string.yes_msg;
    public static final int no = R.string.no_msg;
    public static final int imageSaved = R.string.img_saved;
    public static final int gridSizeTitle = R.string.grid_size_title;
}
