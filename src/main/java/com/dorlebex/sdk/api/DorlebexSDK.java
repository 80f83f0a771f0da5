package com.dorlebex.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlebex.events.SyncManager;
import com.dorlebex.events.SyncReciever;

/**
 * Entry point of the SDK, called once from the application's onCreate.
 */
public final class DorlebexSDK {

    private static String publisherId;
    private static String securityToken;

    private DorlebexSDK() {
    }

    /**
     * Keeps the publisher's credentials, watches for installs of clicked items and starts a sync
     * of the pending events.
     */
    public static void initialize(Context context, String publisherId, String securityToken) {
        DorlebexSDK.publisherId = publisherId;
        DorlebexSDK.securityToken = securityToken;
        Context appContext = context.getApplicationContext();

        // registered at run time: since API 26 a manifest receiver no longer gets PACKAGE_ADDED
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String packageName = intent.getData().getSchemeSpecificPart();
                context.startService(SyncManager.getInstance().installIntent(context, packageName));
            }
        }, filter);

        appContext.sendBroadcast(new Intent(appContext, SyncReciever.class));
    }

    public static String getPublisherId() {
        return publisherId;
    }

    public static String getSecurityToken() {
        return securityToken;
    }
}
