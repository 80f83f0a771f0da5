package com.dorlebex.sdk.api.structure;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * A promoted item of the server's content, shown as one card of a panel.
 */
public class PanelItem {

    private String title;
    private String imageUrl;
    private String iconUrl;
    private int backgroundColor;
    private int textColor;
    private String packageName;
    private String advertiserId;
    private String itemType;

    /**
     * Reads one item of the server's content. Colours are "#RRGGBB"; missing ones are white
     * background and #484848 text.
     *
     * @throws IllegalArgumentException for a colour that cannot be parsed
     */
    public static PanelItem fromJson(JSONObject json) {
        PanelItem item = new PanelItem();
        item.title = json.optString("title");
        item.imageUrl = json.optString("image_url");
        item.iconUrl = json.optString("icon_url");
        item.backgroundColor = Color.parseColor(json.optString("background_color", "#FFFFFF"));
        item.textColor = Color.parseColor(json.optString("text_color", "#484848"));
        item.packageName = json.optString("package_name");
        item.advertiserId = json.optString("advertiser_id");
        item.itemType = json.optString("item_type");
        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getItemType() {
        return itemType;
    }
}
