/*
 * Hosts the sum game as a full-screen, portrait-locked activity whose content is a fragment placed
 * in the container returned by getContainerId. onCreate applies window settings, inflates the
 * layout, hands any intent to handleIntent and shows the initial scene, then queues a check on the
 * content frame.
 */
package com.bradezo.gamespack.sum_game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bradezo.framework_library.activity.core.BaseActivity;

import n3.ActivityHelper;

import o4.SceneFactory;

import q3.PageFragment;

import r3.LayoutIds;
import r3.ViewIds;

public class SumActivity extends BaseActivity {

    private FrameLayout contentFrame;

    @Override
    public int getContainerId() {
        return ViewIds.fragmentContainer;
    }

    public int getLayoutId() {
        return LayoutIds.activitySum;
    }

    public PageFragment createInitialScene() {
        return SceneFactory.newInstance(null);
    }

    public void handleIntent(Intent intent) {
    }

    public void hideSystemUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Immersive fullscreen with a stable layout hides the status bar while letting content
        // extend under it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    private void onReady() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The no-title feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getLayoutId());

        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        // Only a fresh start adds the first scene; on recreation the fragment manager restores the
        // existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            PageFragment fragment = createInitialScene();
            if (fragment != null) {
                showFragment(fragment);
            }
        }

        contentFrame = findViewById(ViewIds.contentFrame);
        // Posting waits until the frame is laid out; onReady runs only when both ActivityHelper
        // flags are set, intervalPassed being refreshed by WordSuccess.
        contentFrame.post(() -> {
            if (ActivityHelper.intervalPassed && ActivityHelper.adsEnabled) {
                onReady();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
