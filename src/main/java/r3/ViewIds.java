package r3;

import bradezo.christmas.pack.R;

/** View ids the screens look up. */
public class ViewIds {
    // menu
    public static final int mainLayout = R.id.RootView;
    public static final int scrollView = R.id.scroll_view;
    public static final int scrollDownButton = R.id.scroll_down_button;
    public static final int soundButton = R.id.sound;
    public static final int effectButton = R.id.effect_button;
    public static final int memoryButton = R.id.memory_button;
    public static final int matchButton = R.id.match_button;
    public static final int repeatButton = R.id.repeat_button;
    public static final int mahjongButton = R.id.mahjong_button;
    public static final int jigsawButton = R.id.puzzle_button;
    public static final int rotateButton = R.id.rotate_puzzle_button;
    public static final int puzzleNButton = R.id.puzzle_n_button;
    public static final int shapeButton = R.id.shape_button;
    public static final int rotateOnlyButton = R.id.rotate_only_button;
    public static final int dotButton = R.id.dot_button;
    public static final int scratchButton = R.id.scratch_button;
    public static final int sokobanButton = R.id.socoban_button;
    public static final int pumpkinButton = R.id.pumpkin_button;
    public static final int attackButton = R.id.attack_button;
    public static final int gomokuButton = R.id.gomoku_button;
    public static final int wordYesNoButton = R.id.word_yes_no_button;
    public static final int wordButton = R.id.word_button;
    public static final int countButton = R.id.count_button;
    public static final int specificThingButton = R.id.specific_thing_button;
    public static final int sumButton = R.id.sum_button;
    public static final int mathExpressionButton = R.id.math_expression_button;
    public static final int puzzle2248Button = R.id.puzzle2248_button;
    public static final int hexagonButton = R.id.hexagon_button;
    // games: the banner's container in the layouts with an ad
    public static final int adContainer = R.id.ad;
    // puzzle games: the board views, their hint button (rotate puzzle: rotateButton) and the hint picture
    public static final int puzzleView = R.id.puzzle;
    public static final int rotateView = R.id.puzzle;
    public static final int puzzle8View = R.id.puzzle;
    public static final int container = R.id.show;
    public static final int tipImage = R.id.Image1;
}
