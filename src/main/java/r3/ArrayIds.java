package r3;

import bradezo.christmas.pack.R;

/** String-array ids of the dialogs. */
public class ArrayIds {
    public static final int gridSizes = R.array.grid_sizes;
}
