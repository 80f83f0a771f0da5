/*
 * Gives short constant names, grouped by screen, to the view ids that the menu and each game look
 * up in their layouts. Many names share one id: puzzle serves seven boards, and share serves both
 * the scratch save button and the pumpkin share button. This works because findViewById searches
 * only the hierarchy it is called on, so each screen finds the view in the layout it inflated.
 */
package r3;

import bradezo.christmas.pack.R;

/** View ids the screens look up. */
public class ViewIds {
    // menu
    public static final int mainLayout = R.id.RootView;
    /**
     * The scroll view and its scroll-down button, then the two sound switches, come before the
     * game buttons.
     */
    public static final int scrollView = R.id.scroll_view;
    public static final int scrollDownButton = R.id.scroll_down_button;
    public static final int soundButton = R.id.sound;
    public static final int effectButton = R.id.effect_button;
    /**
     * Each of the 23 game buttons has a DrawableIds tile and an AppResources background with the
     * same name stem, in the same order.
     */
    public static final int memoryButton = R.id.memory_button;
    public static final int matchButton = R.id.match_button;
    public static final int repeatButton = R.id.repeat_button;
    public static final int mahjongButton = R.id.mahjong_button;
    /**
     * The jigsaw and rotate buttons look up the puzzle_button and rotate_puzzle_button ids.
     */
    public static final int jigsawButton = R.id.puzzle_button;
    public static final int rotateButton = R.id.rotate_puzzle_button;
    public static final int puzzleNButton = R.id.puzzle_n_button;
    public static final int shapeButton = R.id.shape_button;
    public static final int rotateOnlyButton = R.id.rotate_only_button;
    public static final int dotButton = R.id.dot_button;
    public static final int scratchButton = R.id.scratch_button;
    /**
     * The sokoban button id is spelled socoban, as its drawable is.
     */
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
    // mahjong
    public static final int boardView = R.id.PlayArea;
    /**
     * Field names and id names differ here: shuffle, undo and hint look up restart, back and redo.
     */
    public static final int shuffleButton = R.id.restart;
    public static final int undoButton = R.id.back;
    public static final int hintButton = R.id.redo;
    // puzzle games: the board views, their hint button (rotate puzzle: rotateButton) and the hint picture
    public static final int puzzleView = R.id.puzzle;
    /**
     * rotateView and puzzle8View resolve only while the current layout holds a view with the
     * puzzle id.
     */
    public static final int rotateView = R.id.puzzle;
    public static final int puzzle8View = R.id.puzzle;
    public static final int showButton = R.id.show;
    public static final int tipImage = R.id.Image1;
    // game boards
    public static final int memoryView = R.id.puzzle;
    public static final int matchView = R.id.puzzle;
    public static final int repeatView = R.id.puzzle;
    // word games
    public static final int wordImage = R.id.word_image;
    public static final int answerPanel = R.id.answer_panel;
    public static final int answerRow = R.id.answer_row;
    public static final int letterPanel = R.id.letter_panel;
    public static final int nextButton = R.id.next;
    public static final int picture = R.id.picture;
    public static final int wordText = R.id.word_text;
    /**
     * yesNoLayout through noButton belong to the yes/no word game. The specific-thing game has its
     * own yes and no ids further down, so the two sets cannot be swapped.
     */
    public static final int yesNoLayout = R.id.yes_no_layout;
    public static final int remainingLayout = R.id.remaining_layout;
    public static final int progressBar = R.id.progress_bar;
    public static final int labelLayout = R.id.label_layout;
    public static final int controlLayout = R.id.control_layout;
    public static final int yesButton = R.id.yes_button;
    public static final int noButton = R.id.no_button;
    // sum
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int contentFrame = R.id.content_frame;
    // math expression
    public static final int menuLayout = R.id.menu_layout;
    public static final int gameLayout = R.id.game_layout;
    public static final int threeButton = R.id.three_button;
    public static final int fourButton = R.id.four_button;
    public static final int fiveButton = R.id.five_button;
    public static final int exitButton = R.id.exit_button;
    // count, specific thing, 2248, hexagon
    public static final int countView = R.id.count_view;
    /**
     * thingImage and thingPicture are distinct ids. So are the three thing buttons and the again
     * buttons of 2248 and hexagon.
     */
    public static final int thingImage = R.id.thing_image;
    public static final int thingInfo = R.id.thing_info;
    public static final int thingPicture = R.id.thing_picture;
    public static final int thingYesButton = R.id.thing_yes;
    public static final int thingNoButton = R.id.thing_no;
    public static final int thingAgainButton = R.id.thing_again;
    public static final int puzzle2248View = R.id.puzzle2248_view;
    public static final int puzzle2248AgainButton = R.id.puzzle2248_again;
    public static final int hexagonView = R.id.hexagon_view;
    public static final int hexagonColors = R.id.hexagon_colors;
    public static final int hexagonAgainButton = R.id.hexagon_again;
    // scratch
    public static final int scratchView = R.id.puzzle;
    /**
     * Scratch button ids follow the layout's names: new_pic for hide; mode, mode2 and mode3 for
     * brush, gray and colour; and share for save.
     */
    public static final int hideButton = R.id.new_pic;
    public static final int brushButton = R.id.mode;
    public static final int grayButton = R.id.mode2;
    public static final int colorButton = R.id.mode3;
    public static final int saveButton = R.id.share;
    // pumpkin (its pumpkin book button is pumpkinButton) and its book chooser
    public static final int pumpkinView = R.id.pumpkin_view;
    public static final int rotButton = R.id.rot_button;
    public static final int nosButton = R.id.nos_button;
    public static final int glazaButton = R.id.glaza_button;
    /**
     * shareButton and saveButton are one id, and each screen finds only the matching view in its
     * own layout.
     */
    public static final int shareButton = R.id.share;
    public static final int gridView = R.id.gridview;
    // gomoku
    public static final int gomokuView = R.id.gomoku_view;
    public static final int newGameButton = R.id.new_game_button;
    public static final int sizeButton = R.id.size_button;
    public static final int helpButton = R.id.help_button;
    public static final int helpText = R.id.help_text;
}
