/*
 * Gives the pack's drawables named constants, grouped by screen: menu backgrounds and switch
 * icons, the menu tiles, card and word-game pieces, scratch and pumpkin buttons, and gomoku
 * pictures. Each value is read from R, so a removed or renamed drawable stops compilation at the
 * constant that names it. Some names share one drawable, so replacing that picture changes every
 * screen that uses any of those names.
 */
package r3;

import bradezo.christmas.pack.R;

/** Drawable ids of backgrounds, icons and menu tiles. */
public class DrawableIds {
    public static final int menuBackground = R.drawable.background;
    public static final int gameBackground = R.drawable.game_background;
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int buttonBackground = R.drawable.button_background;
    public static final int iconBackground = R.drawable.icon_background;
    /**
     * On and off icons for the music and effect switches come in pairs, so each switch needs both
     * pictures.
     */
    public static final int soundOnIcon = R.drawable.sound_on;
    public static final int soundOffIcon = R.drawable.sound_off;
    public static final int effectOnIcon = R.drawable.effect_on;
    public static final int effectOffIcon = R.drawable.effect_off;
    public static final int scrollDownIcon = R.drawable.scroll_down;
    /**
     * Result pictures: winImage is the drawable win and gameOverImage is the drawable fail.
     */
    public static final int winImage = R.drawable.win;
    public static final int gameOverImage = R.drawable.fail;
    // menu tiles
    public static final int memoryTile = R.drawable.button_memory;
    /**
     * With memoryTile, the 23 tiles follow the order of the menu buttons in ViewIds and the
     * background fields in AppResources, and each shares its name stem with them.
     */
    public static final int matchTile = R.drawable.button_match;
    public static final int repeatTile = R.drawable.button_repeat;
    public static final int mahjongTile = R.drawable.button_mahjong;
    /**
     * Field and resource names differ here: jigsaw maps to button_puzzle, rotate to
     * button_rotate_puzzle and sokoban to button_socoban.
     */
    public static final int jigsawTile = R.drawable.button_puzzle;
    public static final int rotateTile = R.drawable.button_rotate_puzzle;
    public static final int puzzleNTile = R.drawable.button_puzzle_n;
    public static final int shapeTile = R.drawable.button_shape;
    public static final int rotateOnlyTile = R.drawable.button_rotate_only;
    public static final int dotTile = R.drawable.button_dot;
    public static final int scratchTile = R.drawable.button_scratch;
    public static final int sokobanTile = R.drawable.button_socoban;
    public static final int pumpkinTile = R.drawable.button_pumpkin;
    public static final int attackTile = R.drawable.button_attack;
    public static final int gomokuTile = R.drawable.button_gomoku;
    public static final int wordYesNoTile = R.drawable.button_word_yes_no;
    public static final int wordTile = R.drawable.button_word;
    public static final int countTile = R.drawable.button_count;
    public static final int specificThingTile = R.drawable.button_specific_thing;
    public static final int sumTile = R.drawable.button_sum;
    public static final int mathExpressionTile = R.drawable.button_math_expression;
    public static final int puzzle2248Tile = R.drawable.button_puzzle2248;
    public static final int hexagonTile = R.drawable.button_hexagon;
    // memory, match, repeat
    public static final int cardBack = R.drawable.card_back;
    /**
     * Right and wrong frames for the card boards come from the ramka_correct and ramka_incorrect
     * drawables.
     */
    public static final int correctFrame = R.drawable.ramka_correct;
    public static final int incorrectFrame = R.drawable.ramka_incorrect;
    // word spelling: letter tiles and answer slots, the restart look of the last level
    public static final int letterTile = R.drawable.letter_tile;
    public static final int filledSlot = R.drawable.filled_slot;
    public static final int spaceSlot = R.drawable.space_slot;
    /**
     * lastLevel points at the drawable named repeat rather than at one of its own.
     */
    public static final int lastLevel = R.drawable.repeat;
    // scratch buttons
    public static final int brushSmall = R.drawable.pencil1;
    public static final int brushMedium = R.drawable.pencil2;
    public static final int brushLarge = R.drawable.pencil3;
    /**
     * The three picture modes use one family of drawables: images, images_grey and images_color.
     */
    public static final int hideMode = R.drawable.images;
    public static final int grayMode = R.drawable.images_grey;
    public static final int colorMode = R.drawable.images_color;
    public static final int share = R.drawable.share;
    // pumpkin buttons and the icons of a chosen figure
    public static final int shareButtonBg = R.drawable.share;
    /**
     * One book picture per pumpkin screen button: pumpkin, rot, nos and glaza, matching the button
     * ids in ViewIds.
     */
    public static final int pumpkinBook = R.drawable.book_pumpkin;
    public static final int rotBook = R.drawable.book_rot;
    public static final int nosBook = R.drawable.book_nos;
    public static final int glazaBook = R.drawable.book_glaza;
    /**
     * The five figure icons match the AppResources fields resizeIcon to deleteIcon by name.
     */
    public static final int resizeIcon = R.drawable.pumpkin_resize;
    public static final int rotateLeftIcon = R.drawable.pumpkin_turn_left;
    public static final int rotateRightIcon = R.drawable.pumpkin_turn_right;
    public static final int frontIcon = R.drawable.pumpkin_front;
    public static final int deleteIcon = R.drawable.pumpkin_delete;
    // gomoku
    public static final int gomokuPieceOne = R.drawable.gomoku_piece_one;
    public static final int gomokuPieceTwo = R.drawable.gomoku_piece_two;
    public static final int gomokuBoard = R.drawable.gomoku_board;
}
