// Stand-in for the androidx view-animator helper the code calls as a1_2.e(view).e(degrees) (androidx is not served by
// Maven Central): the platform ViewPropertyAnimator turning the view about its vertical axis.
package androidx.core.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

public final class a1_2 {
    private final ViewPropertyAnimator animator;

    private a1_2(View view) { animator = view.animate(); }

    /** animate(view) */
    public static a1_2 e(View view) { return new a1_2(view); }

    /** rotationYBy(degrees) */
    public a1_2 e(float degrees) { animator.rotationYBy(degrees); return this; }
}
