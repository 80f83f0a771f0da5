package n3;

/**
 * App-wide settings. Open fills them once at launch; the menu and the games read them.
 */
public class AppConfig {
    public static String packageName;
    public static float imageScale;
    public static float textScale;
    public static boolean premiumVersion;

    // one flag per menu tile; a tile whose flag is off is hidden
    public static boolean memoryEnabled, matchEnabled, repeatEnabled, mahjongEnabled, jigsawEnabled, rotateEnabled,
            puzzleNEnabled, shapeEnabled, rotateOnlyEnabled, dotEnabled, scratchEnabled, sokobanEnabled, pumpkinEnabled,
            attackEnabled, gomokuEnabled, wordYesNoEnabled, wordEnabled, countEnabled, specificThingEnabled, sumEnabled,
            mathExpressionEnabled, puzzle2248Enabled, hexagonEnabled;

    // size of a menu tile as a share of a third of the window width
    public static float widthScale;
    public static float heightScale;

    public static boolean exitRequested;

    /** True while a screen of the app is in front. */
    public static boolean foreground;
}
