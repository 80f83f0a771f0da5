/*
 * Calls each DorlebexUnityBridge method twice on a plain Robolectric activity and uses the
 * bridge's package-visible fields to check that the second call reuses the first view. The
 * bridge's container hangs off the window's decor view and holds the feed button and the panel.
 * The feed view is a dialog that is shown and dismissed.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bridge makes each view on its first call only, and adds its overlay once.
 */
@RunWith(RobolectricTestRunner.class)
public class DorlebexUnityBridgeTest {

    @Test
    public void onlyTheFirstCallMakesEachView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DorlebexUnityBridge bridge = new DorlebexUnityBridge(activity);

        bridge.addFeedButton(10, 20);
        FeedButton button = bridge.feedButton;
        // The second call, with other coordinates and an extra argument, leaves the button at 10,
        // 20.
        bridge.addFeedButton(30, 40, 99);
        bridge.addPanelView(PANEL_TYPE.LEFT, HANDLE_POSITION.START);
        PanelView panel = bridge.panelView;
        // A second panel call with RIGHT and a null handle changes nothing.
        bridge.addPanelView(PANEL_TYPE.RIGHT, null);

        assertSame(activity.getWindow().getDecorView(), bridge.container.getParent());
        // Two children, the feed button and the panel, not one per call.
        assertEquals(2, bridge.container.getChildCount());
        assertSame(button, bridge.feedButton);
        assertSame(panel, bridge.panelView);
        // The button's margins hold the x and y of the first call.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);

        bridge.showFeedView();
        FeedView feed = bridge.feedView;
        bridge.showFeedView();
        assertSame(feed, bridge.feedView);
        assertTrue(feed.isShowing());
        // Showing twice still leaves a single shown dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        bridge.dismissFeedView();
        // A second dismiss of an already closed feed must not throw.
        bridge.dismissFeedView();
        assertFalse(feed.isShowing());
    }
}
