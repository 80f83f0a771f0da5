/*
 * Lays out a PanelView of every PANEL_TYPE on a 2400 px square at xhdpi and checks its
 * RecyclerView of cards against one card's size. At xhdpi one dp is two pixels, so a 517 x 402 dp
 * card is 1034 x 804 px. waitForItems polls until the DorlebexServer's items reach the adapter, so
 * there is a card to measure.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlebex.sdk.api.server_connect.ServerConnector;
import com.dorlebex.server.DorlebexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each panel type is one 517 x 402 dp card plus margins across, at its own screen edge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PanelViewTest {

    /**
     * Idles the main looper until the server's items have reached the cards.
     */
    static void waitForItems(RecyclerView cards) throws InterruptedException {
        // The loop runs at most 250 rounds of a 20 ms sleep and a looper idle, about 5 s, and
        // stops at the first non-empty adapter.
        for (int i = 0; i < 250 && cards.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void panelFitsOneCardAtItsEdge() throws Exception {
        DorlebexServer server = new DorlebexServer(0);
        System.setProperty(ServerConnector.SERVER_URL_PROPERTY, server.url());
        Activity activity = Robolectric.setupActivity(Activity.class);
        int screen = 2400;
        // An EXACTLY spec of 2400 in both directions makes the panel fill the square.
        int spec = View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY);

        for (PANEL_TYPE type : PANEL_TYPE.values()) {
            PanelView panel = new PanelView(activity);
            // No handle position is given.
            panel.setPanelConfiguration(type, null);
            RecyclerView cards = (RecyclerView) panel.getChildAt(0);
            waitForItems(cards);
            panel.measure(spec, spec);
            panel.layout(0, 0, screen, screen);

            View card = cards.getChildAt(0);
            assertEquals(type + " card width", 1034, card.getWidth());
            assertEquals(type + " card height", 804, card.getHeight());
            boolean vertical = type == PANEL_TYPE.LEFT || type == PANEL_TYPE.RIGHT;
            // LEFT and RIGHT cards are 1034 + 4 × 6 = 1058 px wide and full height. TOP and BOTTOM
            // cards are full width and 804 + 3 × 6 = 822 px tall.
            assertEquals(type + " width", vertical ? 1034 + 4 * 6 : screen, cards.getWidth());
            assertEquals(type + " height", vertical ? screen : 804 + 3 * 6, cards.getHeight());
            // RIGHT starts at 2400 − 1058 = 1342 px and BOTTOM at a top of 2400 − 822 = 1578 px.
            // Every other type sits at 0.
            assertEquals(type + " left", type == PANEL_TYPE.RIGHT ? screen - cards.getWidth() : 0, cards.getLeft());
            assertEquals(type + " top", type == PANEL_TYPE.BOTTOM ? screen - cards.getHeight() : 0, cards.getTop());
        }
        server.stop();
    }
}
