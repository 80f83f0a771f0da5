package r3;

import bradezo.christmas.pack.R;

/** Layout ids of the screens. */
public class LayoutIds {
    public static final int startLayout = R.layout.start;
    // mahjong: with the banner / without it (the empty ad strip then takes no height)
    public static final int mahjongAdLayout = R.layout.game_mahjong_admob;
    public static final int mahjongLayout = R.layout.game_mahjong_admob;
}
