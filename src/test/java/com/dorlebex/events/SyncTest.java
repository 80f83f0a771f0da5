/*
 * Checks SyncManager's event sending, its retry and its install reporting against a DorlebexServer
 * whose URL goes into ServerConnector's system property. Work reaches the server through services
 * the app starts. runStartedServices takes each started service intent in turn and runs it in a
 * SyncEventService built by Robolectric. So each test logs events or inserts records, sends a
 * broadcast or calls onCreate, and then drains that queue. The server's received list collects one
 * request body per send, and eventsStatus sets the reply code for event sends.
 */
package com.dorlebex.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorlebex.sdk.api.general.database.EventDatabase;
import com.dorlebex.sdk.api.server_connect.ServerConnector;
import com.dorlebex.sdk.api.structure.InstallRecord;
import com.dorlebex.server.DorlebexServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up sync, retry and install attribution against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private DorlebexServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown.
        server = new DorlebexServer(0);
        System.setProperty(ServerConnector.SERVER_URL_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // the sync of the app's own start, which also sends what earlier tests left
        runStartedServices();
        // Clearing after the start-up sync makes each test's request counts start at zero.
        server.received.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the services the app started, in order, as Android would.
     */
    private void runStartedServices() {
        // Idling first lets broadcast receivers run and start their services before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each intent is handled on the test thread in the order started. Services started
            // during handling join the queue and are picked up by the same loop.
            Robolectric.buildIntentService(SyncEventService.class, intent).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void appStartSendsPendingEvents() throws Exception {
        // Both events are logged before the app starts, so both go out together.
        SyncManager.getInstance().logEvent(app, "game", "start", "menu", null);
        SyncManager.getInstance().logEvent(app, "game", "end", "menu", "12");

        app.onCreate();
        runStartedServices();

        // One request whose body is a JSON array holding the two events.
        assertEquals(1, server.received.size());
        assertEquals(2, new JSONArray(server.received.get(0)).length());
        assertFalse(SyncManager.getInstance().hasPendingEvents(app));
    }

    @Test
    public void failedSendIsRetriedOnceThenKeptForNextSync() {
        SyncManager.getInstance().logEvent(app, "game", "start", "menu", null);
        // With replies of 500, one broadcast gives two requests, the first send and one retry, and
        // the events stay pending.
        server.eventsStatus = 500;
        app.sendBroadcast(new Intent(app, SyncReciever.class));
        runStartedServices();
        assertEquals(2, server.received.size());
        assertTrue(SyncManager.getInstance().hasPendingEvents(app));

        server.eventsStatus = 200;
        app.sendBroadcast(new Intent(app, SyncReciever.class));
        runStartedServices();
        // Once replies are 200, the next broadcast's single request succeeds and clears the
        // pending events.
        assertEquals(3, server.received.size());
        assertFalse(SyncManager.getInstance().hasPendingEvents(app));
    }

    @Test
    public void installWithinTwoDaysIsReportedOlderIsDropped() {
        EventDatabase.Dao dao = EventDatabase.getInstance(app).dao();
        long now = System.currentTimeMillis();
        // One record is stamped one hour (3600000 ms) before now, the other three days (3 ×
        // 86400000 ms) before.
        dao.insertInstall(new InstallRecord("com.example.fresh", "adv-1", "Fresh", "app", 2, String.valueOf(now - 3600000L)));
        dao.insertInstall(new InstallRecord("com.example.old", "adv-2", "Old", "app", 0, String.valueOf(now - 3 * 86400000L)));

        // PACKAGE_ADDED broadcasts carry package: URIs naming the installed app.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.old")));
        runStartedServices();

        // Only the fresh install is sent, in a single request.
        assertEquals(1, server.received.size());
        assertTrue(server.received.get(0).contains("com.example.fresh"));
        assertFalse(server.received.get(0).contains("com.example.old"));
        // Both records are deleted, the reported one and the dropped one alike.
        assertNull(dao.findInstall("com.example.fresh"));
        assertNull(dao.findInstall("com.example.old"));
    }
}
