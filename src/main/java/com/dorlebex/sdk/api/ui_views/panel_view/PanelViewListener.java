package com.dorlebex.sdk.api.ui_views.panel_view;

import com.dorlebex.sdk.api.structure.PanelItem;

/**
 * Receives the clicked item together with its position.
 */
public interface PanelViewListener {
    /**
     * Called when a panel item is clicked
     */
    void onItemClick(PanelItem item, int position);
}
