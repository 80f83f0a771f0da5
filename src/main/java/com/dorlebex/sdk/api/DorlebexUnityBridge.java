/*
 * Keeps one shared bridge that places SDK views over an Activity's content and lets the host show,
 * hide and dismiss them. A FrameLayout container is attached once to the window's decor view, and
 * the feed button and panel view are added to it as children, while the feed view is shown and
 * dismissed on its own. Changes to the view tree are posted with runOnUiThread, and the context
 * must be an Activity, since these calls cast it. Views are created lazily and kept in fields, so
 * a second add or show call reuses the existing object.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelView;

public final class DorlebexUnityBridge {

    /**
     * Set by the first getInstance call and never replaced, so it keeps the context from that
     * first call.
     */
    private static DorlebexUnityBridge     instance;

    /**
     * Cast to Activity by every UI call and used to build each view.
     */
    Context                             context;
    /**
     * Created in the constructor and never replaced; it is the parent of the feed button and panel
     * view, and initLayout places it in the decor view.
     */
    FrameLayout                         container;

    FeedButton                          feedButton;
    FeedView                            feedView;
    PanelView                           panelView;

    /**
     * Set together by setFeedViewEventListeners; the FeedEventListener and FeedViewListener
     * instances are given this bridge.
     */
    String feedEventCategory;
    String feedEventAction;
    String feedEventLabel;

    boolean feedButtonHidden = false;

    /**
     * Public, so bridges can also be built apart from getInstance, each with its own container.
     */
    public DorlebexUnityBridge(Context context) {
        this.context = context;
        container = new FrameLayout(this.context);
    }

    /**
     * Repeat calls add nothing while the container already has a parent, so each add method can
     * call this freely.
     */
    private void initLayout(){

        /**
         * All layout tweaks must be run on the UI thread.
         */
        ((Activity) context).runOnUiThread(new Runnable() {

            @SuppressWarnings("deprecation")
            public void run() {
                if (((Activity) context).getWindow() != null) {
                    // Start Adding From Here
                    ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                    if (container.getParent() == null) {
                        decorView.addView(container);
                    }
                }
            }
        });
    }

    /**
     * Compares by identity against the container's direct children only; views nested deeper are
     * not found.
     */
    final boolean containsView(View v) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) == v) {
                    return true;
                }
            }
        } 

        return false;
    }  

    /**
     * A context passed after the first call is ignored.
     */
    public static DorlebexUnityBridge getInstance(Context context){

        if (instance == null) {
            instance = new DorlebexUnityBridge(context);
        }
        return instance;
    }

    /**
     * Add the Feed Button to the applications layout.
     */
    public void addFeedButton(final int posX, final int posY){
        // -1 tells the three-argument overload to use FeedButton's default size.
        addFeedButton(posX, posY, -1);
    }

    /**
     * Add the Feed Button to the applications layout.
     */
    public void addFeedButton(final int posX, final int posY, final int size){
        // Queued before the button's runnable, so on the UI thread the container is attached
        // before the button is added to it.
        initLayout();

        // Only the first call creates and places a button; later calls, even with other positions
        // or sizes, change nothing.
        if (feedButton == null){
            if (size == -1) {
                feedButton = new FeedButton(context);
            }
            else {
                feedButton = new FeedButton(context, size);
            }

            // The listener goes on the button's own feed view, which is separate from the feedView
            // field used by showFeedView.
            feedButton.getFeedView().setOnFeedViewEventListener(
                    new FeedEventListener(this));

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @SuppressWarnings("deprecation")
                    public void run() {
                        if (((Activity) context).getWindow() != null) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                            );

                            // addView assigns these params, so the cast on the next line gets a
                            // FrameLayout.LayoutParams back.
                            container.addView(feedButton, params);
                            FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) feedButton.getLayoutParams();

                            // Layout params
                            buttonParams.leftMargin = posX;
                            // posX and posY become left and top margins in pixels, measured from
                            // the container's top-left corner.
                            buttonParams.topMargin = posY;
                            feedButton.setLayoutParams(buttonParams);
                        }
                    }
                });
            }

        }

    }

    /**
     * Add the Panel View to the applications layout.
     */
    public void addPanelView(final PANEL_TYPE panelType, final HANDLE_POSITION handlePosition){
        // Queued before the panel's runnable, so the container is attached before the panel is
        // added.
        initLayout();

        // Type and handle position are applied once at creation; later calls with other values are
        // ignored.
        if (panelView == null){
            panelView = new PanelView(context);

            panelView.setPanelConfiguration(panelType, handlePosition);

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @SuppressWarnings("deprecation")
                    public void run() {

                        if (((Activity) context).getWindow() != null) {
                            // MATCH_PARENT makes the panel fill the whole container.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                            );

                            container.addView(panelView, params);

                        }
                    }
                });
            }

        }

    }

    /**
     * Change the visibility of the feed button
     */
    public void changeFeedButtonVisibility(final boolean visible){

        ((Activity) context).runOnUiThread(new Runnable() {

            @SuppressWarnings("deprecation")
            public void run() {
                if (((Activity) context).getWindow() != null) {
                    // A call before addFeedButton does nothing because feedButton is still null.
                    if (feedButton != null){
                        if (visible) {
                            feedButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            // GONE, unlike INVISIBLE, also frees the button's layout space.
                            feedButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Change the visibility of the panel view
     */
    public void changePanelVisibility(final boolean visible){

        ((Activity) context).runOnUiThread(new Runnable() {

            @SuppressWarnings("deprecation")
            public void run() {
                if (((Activity) context).getWindow() != null) {
                    // A call before addPanelView does nothing because panelView is still null.
                    if (panelView != null){
                        if (visible) {
                            panelView.setVisibility(PanelView.VISIBLE);
                        }
                        else {
                            panelView.setVisibility(PanelView.GONE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Dismiss the feed view programmatically
     */
    public void dismissFeedView(){
        ((Activity) context).runOnUiThread(new Runnable() {

            @SuppressWarnings("deprecation")
            public void run() {
                if (((Activity) context).getWindow() != null) {
                    // Does nothing if showFeedView was never called or the view is not showing.
                    if (feedView != null && feedView.isShowing()) {
                        feedView.dismiss();
                    }
                }
            }
        });
    }

    /**
     * @return The default size of the Feedbutton.
     */
    public int getFeedButtonDefaultSize(Context ctx){
        // Uses the given ctx, not the bridge's context, and does not need a button to exist.
        return FeedButton.getDefaultButtonSize(ctx);
    }

    /**
     * Set the strings used by the feed view event listeners.
     *
     * @param category The first listener string.
     * @param action The second listener string.
     * @param label The third listener string.
     */
    public void setFeedViewEventListeners(String category, String action, String label){
        this.feedEventCategory = category;
        this.feedEventAction = action;
        this.feedEventLabel = label;
    }

    /**
     * Manually load a FeedView and show it.
     */

    public void showFeedView(){

        // Built on the calling thread and only once; later calls show the same instance again.
        if(feedView == null){
            feedView = new FeedView.Builder(context).build();

            feedView.setOnFeedViewEventListener(new FeedViewListener(this));
        }

        ((Activity) context).runOnUiThread(new Runnable() {

            @SuppressWarnings("deprecation")
            public void run() {
                if (((Activity) context).getWindow() != null) {
                    // The isShowing check keeps repeated calls from showing it twice.
                    if (feedView != null && !feedView.isShowing()) {
                        feedView.show();
                    }
                }
            }
        });
    }


}
