/*
 * Names the colour resources for boards that the sum game and gomoku paint on a canvas. Each id
 * must be turned into a colour value through Resources before it is given to a Paint.
 */
package r3;

import bradezo.christmas.pack.R;

/** Colour resource ids of the boards drawn on a canvas. */
public class SumColors {
    // sum game
    public static final int positiveTile = R.color.sum_positive_tile;
    public static final int negativeTile = R.color.sum_negative_tile;
    public static final int tileText = R.color.sum_tile_text;
    public static final int selectedTile = R.color.sum_selected_tile;
    public static final int selectedText = R.color.sum_selected_text;
    public static final int path = R.color.sum_path;
    public static final int sumText = R.color.sum_text;
    // gomoku
    public static final int gridColor = R.color.gomoku_grid;
    public static final int gridShadowColor = R.color.gomoku_grid_shadow;
}
