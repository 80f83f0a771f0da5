package r3;

import bradezo.christmas.pack.R;

/** Layout ids of the screens. */
public class LayoutIds {
    public static final int startLayout = R.layout.start;
    // count, specific thing, 2248, hexagon
    public static final int countLayout = R.layout.game_count;
    public static final int specificThingLayout = R.layout.game_specific_thing;
    public static final int puzzle2248Layout = R.layout.game_puzzle2248;
    public static final int hexagonLayout = R.layout.game_hexagon;
}
