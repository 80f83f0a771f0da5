package r3;

import bradezo.christmas.pack.R;

/** Layout ids of the screens. */
public class LayoutIds {
    public static final int startLayout = R.layout.start;
    // scratch, pumpkin and gomoku: the first of each pair holds the banner container
    public static final int scratchScreen = R.layout.scratch_screen;
    public static final int scratchAdBanner = R.layout.scratch_screen_no_ads;
    public static final int bannerPrimary = R.layout.pumpkin_screen;
    public static final int bannerSecondary = R.layout.pumpkin_screen_no_ads;
    public static final int chooseBook = R.layout.choose_book;
    public static final int gomokuMain = R.layout.gomoku_main;
    public static final int gomokuMainNoAds = R.layout.gomoku_main_no_ads;
    public static final int gomokuHelp = R.layout.gomoku_help;
}
