package r3;

import bradezo.christmas.pack.R;

/** Layout ids of the screens. */
public class LayoutIds {
    public static final int startLayout = R.layout.start;
    // mahjong: with the banner / without it (the empty ad strip then takes no height)
    public static final int mahjongAdLayout = R.layout.game_mahjong_admob;
    public static final int mahjongLayout = R.layout.game_mahjong_admob;
    // memory, match, repeat: with the banner / without it
    public static final int adBannerPrimary = R.layout.game_memory_admob;
    public static final int adBannerSecondary = R.layout.game_memory_mmedia;
    public static final int bannerLayoutId = R.layout.game_match_admob;
    public static final int bottomMargin = R.layout.game_match_mmedia;
    public static final int repeatBannerLayout = R.layout.game_repeat_admob;
    public static final int repeatLayout = R.layout.game_repeat_mmedia;
}
