package r3;

import bradezo.christmas.pack.R;

/** Layout ids of the screens. */
public class LayoutIds {
    public static final int startLayout = R.layout.start;
}
