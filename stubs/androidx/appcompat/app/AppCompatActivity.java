// Stand-in for androidx AppCompatActivity (androidx is not served by Maven Central): the platform Activity, with the
// fragment manager under the short names the code calls (A()) and the platform action bar as the support one.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() { return getActionBar(); }

    /** The fragment manager (platform FragmentManager). */
    public Manager A() { return new Manager(getFragmentManager()); }

    public static class Manager {
        private final FragmentManager manager;

        Manager(FragmentManager manager) { this.manager = manager; }

        /** beginTransaction */
        public Transaction p() { return new Transaction(manager.beginTransaction(), manager); }

        /** getBackStackEntryCount */
        public int p0() { return manager.getBackStackEntryCount(); }

        /** popBackStack */
        public void X0() { manager.popBackStack(); }
    }

    public static class Transaction {
        private final FragmentTransaction transaction;
        private final FragmentManager manager;

        Transaction(FragmentTransaction transaction, FragmentManager manager) { this.transaction = transaction; this.manager = manager; }

        /** replace */
        public Transaction o(int containerId, Fragment fragment, String tag) { transaction.replace(containerId, fragment, tag); return this; }

        /** addToBackStack */
        public Transaction f(String name) { transaction.addToBackStack(name); return this; }

        /** commit, run at once so the back stack count is current */
        public int h() { int id = transaction.commit(); manager.executePendingTransactions(); return id; }
    }
}
