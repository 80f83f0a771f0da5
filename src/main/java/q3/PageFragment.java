package q3;

import android.app.Fragment;

/**
 * A page that BaseActivity.showFragment puts into the activity's container.
 */
public abstract class PageFragment extends Fragment {
}
