// Stand-in for androidx ViewCompat (androidx is not served by Maven Central): animate(view) hands out the platform
// ViewPropertyAnimator, which has the rotationYBy(degrees) the code calls.
package androidx.core.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ViewCompat {
    public static ViewPropertyAnimator animate(View view) { return view.animate(); }
}
