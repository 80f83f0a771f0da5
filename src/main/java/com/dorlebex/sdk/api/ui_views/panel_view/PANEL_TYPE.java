package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * The screen edge a panel sits at. LEFT and RIGHT panels scroll vertically, TOP and BOTTOM
 * panels horizontally.
 */
public enum PANEL_TYPE {
    LEFT, TOP, RIGHT, BOTTOM
}
