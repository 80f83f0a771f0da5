package com.dorlebex.sdk.api.dialogs.WebDialog;

/**
 * Hides the custom view of the web view's video enabled chrome client.
 */
/*package*/ class HideCustomViewRunnable implements Runnable {
    final VideoEnabledWebView.ChromeClientHolder chromeClientHolder;

    HideCustomViewRunnable(VideoEnabledWebView.ChromeClientHolder chromeClientHolder) {
        this.chromeClientHolder = chromeClientHolder;
    }

    @Override
    public void run() {
        // The chrome client may be unset, and then this runnable does nothing. The holder must not
        // be null.
        if (chromeClientHolder.webView.videoEnabledWebChromeClient != null) {
            chromeClientHolder.webView.videoEnabledWebChromeClient.onHideCustomView();
        }
    }
}
