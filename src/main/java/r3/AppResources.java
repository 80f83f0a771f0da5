package r3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Shared state of the pack: preferences, sound switches, backgrounds, sound ids and picture lists.
 * Open fills it at launch; the menu and the games read it.
 */
public class AppResources {
    public static String prefsName;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    // music and sound effects switches of the menu
    public static boolean soundOn;
    public static boolean effectOn;

    public static int menuBackground, gameBackground, dialogBackground, buttonBackground, iconBackground, popupBackground;
    public static int startLayout, startRootId;
    public static Integer[] bannerImages;

    // menu tiles
    public static int memoryBackground, matchBackground, repeatBackground, mahjongBackground, jigsawBackground,
            rotateBackground, puzzleNBackground, shapeBackground, rotateOnlyBackground, dotBackground, scratchBackground,
            sokobanBackground, pumpkinBackground, attackBackground, gomokuBackground, wordYesNoBackground, wordBackground,
            countBackground, specificThingBackground, sumBackground, mathExpressionBackground, puzzle2248Background,
            hexagonBackground;

    public static int correctSound, winSound, clickSound, backgroundMusic, wrongSound, tapSound, introSound,
            questionSound, answerSound, flipSound, pickSound, paintSound, dropSound, swapSound, starSound, matchSound,
            tickSound, eraseSound, bellSound, slideSound, loseSound, whooshSound, bounceSound, chimeSound, jingleSound,
            levelUpSound, popSound, applauseSound, cheerSound;

    public static ArrayList<Integer> sounds;
    public static ArrayList<Integer> voices;
    public static ArrayList<Integer> ballImages, spareBallImages;
    public static ArrayList<Integer> puzzleImages, pictureImages, numberImages, redNumberImages, greenNumberImages;

    // win and game-over pictures, half the window wide
    public static Bitmap winImage;
    public static Bitmap gameOverImage;

    /** Creates the sound and voice lists that Open then fills. */
    public static void init(Context context) {
        sounds = new ArrayList<Integer>();
        voices = new ArrayList<Integer>();
    }

    // puzzle games: praise sounds played in turn on a win, and the hint dialog showing the picture
    public static int[] winSounds;
    public static int dialogLayout, dialogImageId;
    // memory and match: the back of a card
    public static int cardBackImage;
    // look of the word game's Next button after the last level
    public static int lastLevelBackground;
    // gomoku stones and board; pumpkin book buttons and the icons of a chosen figure: resize, turn left, turn right, to front, delete
    public static int gomokuPieceOne, gomokuPieceTwo, gomokuBoard;
    public static int pumpkinButtonBg, rotButtonBg, nosButtonBg, glazaButtonBg, resizeIcon, rotateLeftIcon, rotateRightIcon,
            frontIcon, deleteIcon;
}
