/*
 * Turns any broadcast it receives into a sync run: SyncManager builds the service intent and the
 * receiver starts the service with it, without reading the broadcast's own intent.
 */
package com.dorlebex.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.sdk.api.general.utils.DorlebexLog;

public class SyncReciever extends BroadcastReceiver {
    private final String TAG = SyncReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        DorlebexLog.verbose(">>>> SyncReciever : onReceive");
        Intent syncEventsIntent = SyncManager.getInstance().syncIntent(context);
        context.startService(syncEventsIntent);
    }
}
