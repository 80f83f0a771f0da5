package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * Where the panel's open/close handle sits along its inner edge: at the start (left or top), the
 * centre or the end (right or bottom).
 */
public enum HANDLE_POSITION {
    START, CENTER, END
}
