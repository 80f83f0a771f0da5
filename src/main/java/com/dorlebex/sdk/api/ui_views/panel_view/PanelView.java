package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.database.EventDatabase;
import com.dorlebex.sdk.api.general.utils.DorlebexLog;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.ViewUtils;
import com.dorlebex.sdk.api.server_connect.ServerConnector;
import com.dorlebex.sdk.api.server_connect.ServerResponse;
import com.dorlebex.sdk.api.structure.InstallRecord;
import com.dorlebex.sdk.api.structure.PanelItem;

import java.util.ArrayList;

/**
 * Horizontal / Vertical UI view that represents the panel UI
 * The views are aligned inside a RecyclerView to allow scrolling
 */
public class PanelView extends RelativeLayout {


    /**
     * Horizontal / Vertical recycler view to handle the panels display
     */
    private RecyclerView recyclerView;

    /**
     * Adapter for the recycler view
     */
    private PanelAdapter adapter;

    /**
     * Orientation of the panel
     */
    private PANEL_TYPE panelType;

    /**
     * panelType is still null here, so the adapter starts without a type and the recycler stays
     * WRAP_CONTENT until setPanelType.
     */
    public PanelView(Context context) {
        super(context);
        // init given handlers
        init();
    }

    /**
     * Init views
     */
    private void init() {
        setupRecyclerView();
    }

    private void applyLayoutParams() {

        // get screen density
        float density = ScreenUtils.density(getContext());

        // Must match the card size in PanelItemView, or the panel would not fit one card.
        int cardWidth = (int) (517.0F * density);
        int cardHeight = (int) (density * 402.0F);

        // define the used margin
        int margin = ViewUtils.dpToPx(getContext(), 3);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        // define different constants
        switch (panelType) {
            case LEFT:
                // Vertical panels are one card wide plus four margins; at density 2 (margin 6 px)
                // this is 1034 + 24 = 1058 px.
                params.width = cardWidth + 4 * margin;
                params.height = LayoutParams.MATCH_PARENT;
                // No padding on the inner side; the padding is kept toward the screen edge.
                recyclerView.setPadding(margin, margin, 0, margin);
                lm.setOrientation(LinearLayoutManager.VERTICAL);
                break;

            case TOP:
                params.width = LayoutParams.MATCH_PARENT;
                // Horizontal panels are one card tall plus three margins.
                params.height = cardHeight + 3 * margin;
                recyclerView.setPadding(margin, margin, margin, 0);
                lm.setOrientation(LinearLayoutManager.HORIZONTAL);
                break;

            case RIGHT:
                params.width = cardWidth + 4 * margin;
                params.height = LayoutParams.MATCH_PARENT;
                recyclerView.setPadding(0, margin, margin, margin);
                lm.setOrientation(LinearLayoutManager.VERTICAL);
                break;

            case BOTTOM:
                params.width = LayoutParams.MATCH_PARENT;
                params.height = cardHeight + 3 * margin;
                recyclerView.setPadding(margin, 0, margin, margin);
                lm.setOrientation(LinearLayoutManager.HORIZONTAL);
                break;
        }

        recyclerView.setLayoutParams(params);
        // Replaces the horizontal manager set in setupRecyclerView with one matching the panel
        // type.
        recyclerView.setLayoutManager(lm);
    }

    /**
     * Helper method to define the recycler view
     */
    public void setupRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setHasFixedSize(true);
        // Lets cards scroll through the padding area instead of being clipped at it.
        recyclerView.setClipToPadding(false);

        // define a linear layout manager
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);

        // set the adapter
        adapter = new PanelAdapter(getContext(), panelType);
        recyclerView.setAdapter(adapter);

        // set the recycler view
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        addView(recyclerView, params);
    }

    /**
     * Refresh the view
     */
    public void refresh() {
        adapter.refresh();
    }

    public void setContent(ArrayList<PanelItem> contentArrayList) {
        adapter.setItems(contentArrayList);
    }

    /**
     * Can be called again; each call updates the adapter and rebuilds the layout params and layout
     * manager.
     */
    public void setPanelType(PANEL_TYPE panelType) {
        this.panelType = panelType;
        adapter.setPanelType(this.panelType);

        // update the view params
        applyLayoutParams();
    }

    /**
     * Sets up the SDK's panel: its type, the cards at that screen edge, a handle at
     * handlePosition (none when null) that hides and shows the cards, the server's items, and a
     * tap that keeps an InstallRecord and opens the item's store page. Needs no Looper.
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {
        setPanelType(panelType);

        // edge rules in PANEL_TYPE order
        int[] edges = {ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM};
        ((LayoutParams) recyclerView.getLayoutParams()).addRule(edges[panelType.ordinal()]);

        if (handlePosition != null) {
            addHandle(handlePosition);
        }

        setPanelViewListener(new PanelViewListener() {
            @Override
            public void onItemClick(PanelItem item, int position) {
                EventDatabase.getInstance(getContext()).dao().insertInstall(new InstallRecord(item.getPackageName(),
                        item.getAdvertiserId(), item.getTitle(), item.getItemType(), position,
                        String.valueOf(System.currentTimeMillis())));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DorlebexLog.error("PanelView", "no store app for " + item.getPackageName());
                }
            }
        });

        loadContent();
    }

    /**
     * A small bar on the inner side of the cards; a tap hides or shows them.
     */
    private void addHandle(HANDLE_POSITION handlePosition) {
        if (recyclerView.getId() == NO_ID) {
            recyclerView.setId(ViewUtils.generateViewId());
        }
        boolean vertical = panelType == PANEL_TYPE.LEFT || panelType == PANEL_TYPE.RIGHT;
        int thickness = ViewUtils.dpToPx(getContext(), 16);
        int length = ViewUtils.dpToPx(getContext(), 48);
        LayoutParams params = vertical ? new LayoutParams(thickness, length) : new LayoutParams(length, thickness);

        // beside the cards in PANEL_TYPE order; at the screen edge while they are hidden
        int[] sides = {RIGHT_OF, BELOW, LEFT_OF, ABOVE};
        params.addRule(sides[panelType.ordinal()], recyclerView.getId());
        params.alignWithParent = true;
        if (handlePosition == HANDLE_POSITION.CENTER) {
            params.addRule(vertical ? CENTER_VERTICAL : CENTER_HORIZONTAL);
        } else if (handlePosition == HANDLE_POSITION.END) {
            params.addRule(vertical ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_RIGHT);
        }

        View handle = new View(getContext());
        handle.setBackgroundColor(Color.GRAY);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(recyclerView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        addView(handle, params);
    }

    /**
     * Reads the server's items on a worker thread and shows them on the UI thread. Without an
     * answer the panel stays empty.
     */
    private void loadContent() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ServerResponse<ArrayList<PanelItem>> response = ServerConnector.getInstance(getContext()).getContent();
                if (response.getResult().isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setContent(response.getData());
                        }
                    });
                }
            }
        }).start();
    }

    // ----------------------------------
    // Setters
    // ----------------------------------
    public void setPanelViewListener(PanelViewListener listener) {
        adapter.setListener(listener);
    }
}
