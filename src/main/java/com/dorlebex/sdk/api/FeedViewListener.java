package com.dorlebex.sdk.api;

/**
 * Logs the opening and closing of the feed shown by DorlebexUnityBridge.showFeedView.
 */
class FeedViewListener extends FeedEventListener {

    FeedViewListener(DorlebexUnityBridge bridge) {
        super(bridge, "FeedView");
    }
}
