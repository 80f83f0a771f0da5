package com.bradezo.framework_library.activity.core;

import android.app.Dialog;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import r3.StringIds;

import q3.PageFragment;

/**
 * Base activity that hosts PageFragment pages in one container and asks before closing the app
 * from the last page.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Simple name of the concrete subclass, not of BaseActivity.
     */
    protected final String tag = this.getClass().getSimpleName();

    /**
     * Ask for approving exit
     */
    private void showExitDialog() {
        // Confirming dismisses the dialog and finishes the activity. Cancelling, pressing back or
        // touching outside only closes the dialog.
        Dialog alert = new AlertDialog.Builder(this)
                .setMessage(StringIds.exitPrompt)
                .setPositiveButton(StringIds.exitConfirm,
                        (di, id) -> {
                            di.dismiss();
                            finish();
                        } )
                .setNegativeButton(StringIds.exitCancel,
                        (di, id) -> {
                            di.dismiss();
                        } )
                .create();
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Displays fragment on the container from parameters
     */
    public void showFragment(PageFragment fragment) {
        // A null fragment is ignored.
        if (fragment != null) {
            // The fragment's simple class name is used as both its tag and its entry name, so two
            // instances of one class share the same name.
            getSupportFragmentManager().beginTransaction()
                    .replace(getContainerId(),
                            fragment,
                            fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    /**
     * Handles 'back' button
     */
    public void handleBack() {
        // With more than one entry the previous page comes back. Otherwise the exit prompt is
        // shown.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) { // Manages the back stack while doing 'back'
            getSupportFragmentManager().popBackStack();
        } else { // Shows closing dialog on the start page While doing 'back' too
            showExitDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the back stack holds exactly one entry. Any other key
        // or count falls through to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode &&
                getSupportFragmentManager().getBackStackEntryCount() == 1) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Id of the view that showFragment places pages into.
     */
    protected abstract int getContainerId();

}
