package r3;

import bradezo.christmas.pack.R;

/** Colour ids of the board games. */
public class SumColors {
    public static final int gridColor = R.color.gomoku_grid;
    public static final int gridShadowColor = R.color.gomoku_grid_shadow;
}
