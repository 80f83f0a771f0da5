package com.dorlebex.events;

import android.content.Context;
import android.content.Intent;

import com.dorlebex.sdk.api.general.database.EventDatabase;
import com.dorlebex.sdk.api.general.utils.DorlebexLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Logs events into the EventDatabase and hands them to SyncEventService in bulks.
 */
public class SyncManager {

    public static final String TAG = SyncManager.class.getSimpleName();

    /**
     * Most events sent in one call.
     */
    private static final int BULK_SIZE = 50;

    private static SyncManager instance;

    private SyncManager() {
    }

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * @return The intent that makes SyncEventService send the pending events.
     */
    public Intent syncIntent(Context context) {
        return new Intent(context, SyncEventService.class)
                .putExtra(SyncEventService.SYNC_TYPE_KEY, SyncEventService.SYNC_EVENTS);
    }

    /**
     * @return The intent that makes SyncEventService report the install of packageName.
     */
    public Intent installIntent(Context context, String packageName) {
        return new Intent(context, SyncEventService.class)
                .putExtra(SyncEventService.SYNC_TYPE_KEY, SyncEventService.UPDATE_INSTALL_EVENT)
                .putExtra(SyncEventService.PACKAGE_NAME_KEY, packageName);
    }

    public boolean hasPendingEvents(Context context) {
        return EventDatabase.getInstance(context).dao().countEvents() > 0;
    }

    /**
     * @return The oldest pending events, or null when none are pending.
     */
    public EventBulk nextBulk(Context context) {
        LinkedHashMap<Long, String> events = EventDatabase.getInstance(context).dao().oldestEvents(BULK_SIZE);
        return events.isEmpty() ? null : new EventBulk(events);
    }

    /**
     * Removes the events of a bulk the server accepted.
     */
    public void markBulkSent(Context context, EventBulk bulk) {
        EventDatabase.getInstance(context).dao().removeEvents(bulk.getIds());
    }

    /**
     * Keeps one event until the next sync.
     */
    public void logEvent(Context context, String category, String action, String label, String value) {
        try {
            JSONObject event = new JSONObject();
            event.put("category", category);
            event.put("action", action);
            event.put("label", label);
            event.put("value", value);
            event.put("time", System.currentTimeMillis());
            EventDatabase.getInstance(context).dao().insertEvent(event.toString());
        } catch (JSONException e) {
            DorlebexLog.error(TAG, "event not logged: " + e);
        }
    }

    /**
     * Logs the install of a clicked item and starts a sync, so that it goes out with the other
     * events and their retry.
     *
     * @param installedPackageName The package whose install was seen (the only caller passes
     *                             packageName again).
     */
    public void sendInstallEvent(Context context, String packageName, String advertiserId,
                                 String installedPackageName, int locationInFeed) {
        logEvent(context, "install", installedPackageName, advertiserId, String.valueOf(locationInFeed));
        context.startService(syncIntent(context));
    }
}
