/*
 * Names the pack's animation resources; light and appear reuse fade_in and zoom_in, so editing
 * either resource also changes those names.
 */
package r3;

import bradezo.christmas.pack.R;

/** Animation ids. */
public class AnimIds {
    public static final int zoomIn = R.anim.zoom_in;
    public static final int fadeIn = R.anim.fade_in;
    public static final int slideUp = R.anim.slide_up;
    public static final int spin = R.anim.spin;
    public static final int bounce = R.anim.bounce;
    public static final int shake = R.anim.shake;
    public static final int light = R.anim.fade_in;
    public static final int appear = R.anim.zoom_in;
}
