package r3;

import bradezo.christmas.pack.R;

/** Bool resource ids. */
public class BoolIds {
    public static final int tablet = R.bool.isTablet;
}
