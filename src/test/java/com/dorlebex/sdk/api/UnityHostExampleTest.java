/*
 * Runs the calls a host game makes on DorlebexUnityBridge from its activity, against a
 * DorlebexServer that supplies the panel's items. It adds the feed button, opens and closes the
 * feed, and adds a bottom panel. Then it waits for cards, prints and checks what a player would
 * see, taps the first card, and reads the install record kept and the activity started. The server
 * URL is set as a system property before anything is built.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlebex.sdk.api.general.database.EventDatabase;
import com.dorlebex.sdk.api.server_connect.ServerConnector;
import com.dorlebex.sdk.api.structure.InstallRecord;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.server.DorlebexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Example: the part a Unity game plays. From its activity it calls the bridge to add the feed
 * button, open and close the feed and add a panel; the panel's items come from the stand-in SDK
 * server. Run: mvn -q -o test -Dtest=UnityHostExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExampleTest {

    @Test
    public void unityCallSequence() throws Exception {
        DorlebexServer server = new DorlebexServer(0);
        System.setProperty(ServerConnector.SERVER_URL_PROPERTY, server.url());
        Activity unityActivity = Robolectric.setupActivity(Activity.class);

        // Unity's part
        DorlebexUnityBridge bridge = new DorlebexUnityBridge(unityActivity);
        bridge.addFeedButton(40, 60);
        bridge.showFeedView();
        // The showing state is read while the feed is open, before it is dismissed.
        boolean feedOpened = bridge.feedView.isShowing();
        bridge.dismissFeedView();
        bridge.addPanelView(PANEL_TYPE.BOTTOM, HANDLE_POSITION.CENTER);

        // what the player sees
        RecyclerView cards = (RecyclerView) bridge.panelView.getChildAt(0);
        // Items come from the server off the main thread. Each round sleeps 20 ms of real time and
        // advances the looper 20 ms, for at most 250 rounds (about 5 s), until a card is laid out.
        for (int i = 0; i < 250 && cards.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View button = bridge.feedButton;
        System.out.println("feed button at (" + button.getLeft() + ", " + button.getTop() + "), "
                + button.getWidth() + " px");
        System.out.println("feed opened " + feedOpened + ", closed " + !bridge.feedView.isShowing());
        System.out.println("panel: " + cards.getAdapter().getItemCount() + " items, cards from y " + cards.getTop()
                + " to " + cards.getBottom() + " of " + bridge.panelView.getHeight());
        // The button's left and top equal the x and y passed to addFeedButton.
        assertEquals(40, button.getLeft());
        assertEquals(60, button.getTop());
        assertTrue(feedOpened);
        assertFalse(bridge.feedView.isShowing());
        // The server supplies three items.
        assertEquals(3, cards.getAdapter().getItemCount());
        // The cards' bottom equals the panel's height, so a bottom panel's cards reach its lower
        // edge.
        assertEquals(bridge.panelView.getHeight(), cards.getBottom());

        // the player taps the first card
        cards.getChildAt(0).performClick();
        InstallRecord click = EventDatabase.getInstance(unityActivity).dao().findInstall("com.example.snowracer");
        Intent store = shadowOf(unityActivity).getNextStartedActivity();
        System.out.println("tap kept " + click.getAppName() + " at " + click.getLocationInFeed() + ", opened " + store.getData());
        // The first card has feed location 0.
        assertEquals(0, click.getLocationInFeed());
        assertEquals("market://details?id=com.example.snowracer", store.getDataString());
        server.stop();
    }
}
