package r3;

import bradezo.christmas.pack.R;

/** Layout ids of the screens. */
public class LayoutIds {
    public static final int startLayout = R.layout.start;
    // mahjong: with the banner / without it (the empty ad strip then takes no height)
    public static final int mahjongAdLayout = R.layout.game_mahjong_admob;
    public static final int mahjongLayout = R.layout.game_mahjong_admob;
    // rotate puzzle (with and without a banner), rotate-only, sliding puzzle, the picture hint dialog
    public static final int rotatePuzzleAdLayout = R.layout.game_rotate_puzzle;
    public static final int rotatePuzzleLayout = R.layout.game_rotate_puzzle;
    public static final int rotateLayout = R.layout.game_rotate;
    public static final int puzzle8Layout = R.layout.game_puzzle8;
    public static final int showTip = R.layout.show_tip;
    // memory, match, repeat: with the banner / without it
    public static final int memoryAdLayout = R.layout.game_memory_admob;
    public static final int memoryLayout = R.layout.game_memory_mmedia;
    public static final int matchAdLayout = R.layout.game_match_admob;
    public static final int matchLayout = R.layout.game_match_mmedia;
    public static final int repeatBannerLayout = R.layout.game_repeat_admob;
    public static final int repeatLayout = R.layout.game_repeat_mmedia;
    // word games, sum, math expression
    public static final int activityWordMain = R.layout.activity_word_main;
    public static final int wordYesNo = R.layout.word_yes_no;
    public static final int activityWordSuccess = R.layout.activity_word_success;
    public static final int activitySum = R.layout.activity_sum;
    public static final int activityMathExpression = R.layout.activity_math_expression;
    // count, specific thing, 2248, hexagon
    public static final int countLayout = R.layout.game_count;
    public static final int specificThingLayout = R.layout.game_specific_thing;
    public static final int puzzle2248Layout = R.layout.game_puzzle2248;
    public static final int hexagonLayout = R.layout.game_hexagon;
    // scratch, pumpkin and gomoku: the first of each pair holds the banner container
    public static final int scratchScreen = R.layout.scratch_screen;
    public static final int scratchScreenNoAds = R.layout.scratch_screen_no_ads;
    public static final int pumpkinScreen = R.layout.pumpkin_screen;
    public static final int pumpkinScreenNoAds = R.layout.pumpkin_screen_no_ads;
    public static final int chooseBook = R.layout.choose_book;
    public static final int gomokuMain = R.layout.gomoku_main;
    public static final int gomokuMainNoAds = R.layout.gomoku_main_no_ads;
    public static final int gomokuHelp = R.layout.gomoku_help;
}
