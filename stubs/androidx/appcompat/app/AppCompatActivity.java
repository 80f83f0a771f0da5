// Stand-in for androidx AppCompatActivity (androidx is not served by Maven Central): the platform Activity, with the
// platform fragment manager and action bar as the support ones.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() { return getActionBar(); }

    public FragmentManager getSupportFragmentManager() { return getFragmentManager(); }
}
