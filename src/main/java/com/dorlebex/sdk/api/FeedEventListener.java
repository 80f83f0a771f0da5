package com.dorlebex.sdk.api;

import com.dorlebex.events.SyncManager;

/**
 * Logs the opening and closing of the feed button's feed as an event, under the category,
 * action and label set with DorlebexUnityBridge.setFeedViewEventListeners. Nothing is logged
 * while no category is set.
 */
class FeedEventListener implements FeedView.OnFeedViewEventListener {

    private final DorlebexUnityBridge bridge;
    private final String source;

    FeedEventListener(DorlebexUnityBridge bridge) {
        this(bridge, "FeedButton");
    }

    FeedEventListener(DorlebexUnityBridge bridge, String source) {
        this.bridge = bridge;
        this.source = source;
    }

    @Override
    public void onViewOpened() {
        log(source + " opened");
    }

    @Override
    public void onViewClosed() {
        log(source + " closed");
    }

    private void log(String value) {
        if (bridge.feedEventCategory != null) {
            SyncManager.getInstance().logEvent(bridge.context, bridge.feedEventCategory,
                    bridge.feedEventAction, bridge.feedEventLabel, value);
        }
    }
}
