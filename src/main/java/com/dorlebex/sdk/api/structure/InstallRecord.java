package com.dorlebex.sdk.api.structure;

/**
 * A click on a promoted item, kept until the clicked package is installed. The timestamp is the
 * click time in milliseconds, as a decimal string.
 */
public class InstallRecord {

    private final String packageName;
    private final String advertiserId;
    private final String appName;
    private final String itemType;
    private final int locationInFeed;
    private final String timestamp;

    public InstallRecord(String packageName, String advertiserId, String appName, String itemType,
                         int locationInFeed, String timestamp) {
        this.packageName = packageName;
        this.advertiserId = advertiserId;
        this.appName = appName;
        this.itemType = itemType;
        this.locationInFeed = locationInFeed;
        this.timestamp = timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getAppName() {
        return appName;
    }

    public String getItemType() {
        return itemType;
    }

    public int getLocationInFeed() {
        return locationInFeed;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
