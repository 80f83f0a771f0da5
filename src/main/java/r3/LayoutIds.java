package r3;

import bradezo.christmas.pack.R;

/** Layout ids of the screens. */
public class LayoutIds {
    public static final int startLayout = R.layout.start;
    // rotate puzzle (with and without a banner), rotate-only, sliding puzzle, the picture hint dialog
    public static final int adContainer = R.layout.game_rotate_puzzle;
    public static final int adBanner = R.layout.game_rotate_puzzle;
    public static final int rotateLayout = R.layout.game_rotate;
    public static final int puzzle8Layout = R.layout.game_puzzle8;
    public static final int showTip = R.layout.show_tip;
}
