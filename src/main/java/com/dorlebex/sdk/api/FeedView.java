package com.dorlebex.sdk.api;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelView;

/**
 * The feed of promoted items: a full-screen dialog holding a bottom panel of the server's items.
 * The dialog is made on the first show(), on the UI thread, so a FeedView can be built on a
 * thread without a Looper.
 */
public class FeedView {

    /**
     * Told when the feed opens and closes.
     */
    public interface OnFeedViewEventListener {
        void onViewOpened();

        void onViewClosed();
    }

    private final Context context;
    private Dialog dialog;
    private OnFeedViewEventListener listener;

    private FeedView(Context context) {
        this.context = context;
    }

    public void setOnFeedViewEventListener(OnFeedViewEventListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (dialog == null) {
            PanelView panelView = new PanelView(context);
            panelView.setPanelConfiguration(PANEL_TYPE.BOTTOM, null);
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(panelView);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (listener != null) {
                        listener.onViewClosed();
                    }
                }
            });
        }
        dialog.show();
        if (listener != null) {
            listener.onViewOpened();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a FeedView for an activity context.
     */
    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public FeedView build() {
            return new FeedView(context);
        }
    }
}
