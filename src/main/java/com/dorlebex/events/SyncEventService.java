/*
 * Runs in the background worker of an IntentService and handles two kinds of request, chosen by an
 * int extra: uploading pending log events in bulks, or reporting a recorded app install for one
 * package. For uploads, SyncManager says whether events are pending and supplies the next bulk,
 * ServerConnector sends the bulk's string form, and each successful send is marked back through
 * SyncManager. The upload loop shares isRunning, keepSyncing, syncStartTime and retriesLeft as
 * instance fields, and onDestroy clears keepSyncing to end a loop early. Install reports read one
 * InstallRecord from EventDatabase, forward it through SyncManager if it is recent enough, then
 * delete it.
 */
package com.dorlebex.events;

import android.app.IntentService;
import android.content.Intent;

import com.dorlebex.sdk.api.general.database.EventDatabase;
import com.dorlebex.sdk.api.general.utils.DorlebexLog;
import com.dorlebex.sdk.api.server_connect.ServerConnector;
import com.dorlebex.sdk.api.server_connect.ServerResponse;
import com.dorlebex.sdk.api.structure.InstallRecord;

public class SyncEventService extends IntentService {

    public static final String TAG = SyncEventService.class.getSimpleName();

    /**
     * Values of the SYNC_TYPE_KEY extra; only UPDATE_INSTALL_EVENT selects the install path, and
     * any other value falls through to the log sync.
     */
    public static final int SYNC_EVENTS = 1;
    public static final int UPDATE_INSTALL_EVENT = 2;
    public static final String SYNC_TYPE_KEY = "SYNC_TYPE_KEY";
    /**
     * Extra holding the package name whose install record handleInstallEvent looks up and then
     * deletes.
     */
    public static final String PACKAGE_NAME_KEY = "packageNameKey";

    // 2 day
    public static final int MAX_ACCEPTABLE_INSTALL_INTERVAL = 172800000;

    /**
     * Indicates if there's currently a running logEvent sync
     */
    private     boolean     isRunning = false;
    /**
     * Cleared by onDestroy and by a stop request; the upload loop checks it before each bulk, so
     * clearing it ends the run after the bulk in progress.
     */
    private     boolean     keepSyncing;
    /**
     * Wall-clock start of the current run, set once per run and read by isAllowedToRunTimeFrame.
     */
    private     long        syncStartTime;
    /**
     * Extra attempts allowed after a failed send: starting at 1, a first failure drops it to 0 and
     * the loop goes on, a second failure in a row ends the run, and any success sets it back to 1.
     * It is an instance field, so its value carries over between intents handled by the same
     * service instance.
     */
    private     int         retriesLeft = 1;

    /**
     * Creates a new syncEvent service.
     */
    public SyncEventService() {
        // The name labels the worker thread that IntentService runs onHandleIntent on.
        super("LogIntentService");
    }

    /**
     * Sync the log events.
     *
     * @param intent Ready to store log events on the server intent
     */
    private void syncLogEvents(Intent intent) {

        // A stop request resets the running state and starts no run
        if (intent != null && intent.hasExtra("STOP_SERVICE_EXTRA")) {
            isRunning = false;
            keepSyncing = false;
            return;
        }

        /**
         * Only let only one syncLogEvent operation run at the timeFrame.
         */
        if (!isRunning) {
            DorlebexLog.info(" ----------------------  ******************************  ----------------------");
            DorlebexLog.info(" -----------------  START SYNCHRONIZATION OF LOG EVENTS DATA  V4.0 ----------------------");
            DorlebexLog.info(" ----------------------  ******************************  ----------------------");

            // Set before the loop and cleared unconditionally at the end of the method, so a later
            // intent can start a new run once this one returns.
            isRunning = true;
            keepSyncing = true;
            syncStartTime = System.currentTimeMillis();
            DorlebexLog.debug("Log Events info:" + isRunning + " , " + keepSyncing);

            // The loop ends when nothing is pending, when the run passes its time window, or when
            // keepSyncing is cleared by onDestroy.
            while (SyncManager.getInstance().hasPendingEvents(this) && isAllowedToRunTimeFrame() && keepSyncing) {
                // Save events on the server..
                DorlebexLog.verbose(">>>> SyncEventService : sending logs");
                // nextBulk is asked again on every pass; a null bulk ends the run instead of being
                // skipped.
                final EventBulk bulk = SyncManager.getInstance().nextBulk(this);

                if (bulk != null) {
                    DorlebexLog.debug("Log Events Sync info : bulk value:" + bulk.toString());
                    String json = bulk.toString();
                    if (json != null) {
                        // The bulk's toString output is the payload sent to the server.
                        ServerResponse<Boolean> response = ServerConnector.getInstance(this).send(json);

                        // A null response and a non-success result both count as a failure against
                        // retriesLeft.
                        if (response != null && response.getResult().isSuccess()) {
                            // Successful!
                            SyncManager.getInstance().markBulkSent(this, bulk);
                            retriesLeft = 1; // Reset for next time
                        } else {
                            // Error...
                            if (retriesLeft > 0) {
                                // Try again..
                                DorlebexLog.debug(TAG, "Log Events Sync Info : Server response failed ! Trying again...");
                                // Only the counter changes here; the loop then checks
                                // hasPendingEvents and calls nextBulk again for the next attempt.
                                --retriesLeft;
                            } else {
                                // Out of retries
                                break;
                            }
                        }
                    } else {
                        DorlebexLog.error(TAG, "Log Events Sync Error : Couldnt create JSON representation of an Events BULK !");
                        // Ends the run without calling markBulkSent for this bulk.
                        break;
                    }
                } else {
                    DorlebexLog.error(TAG, "Log Events Sync Error : Events BULK object is NULL !");
                    break;
                }
            }
        }

        // Reached after a stop request, after the loop ends, or when a run was already marked
        // running, and in each case leaves isRunning false.
        isRunning = false;
    }

    /**
     * 15 * 60 * 1000 = 900,000 ms, the longest one sync run may last.
     */
    private static final int MAX_SYNC_RUN_TIME = 15 * 60 * 1000;


    public boolean isAllowedToRunTimeFrame() {
        // Example: a run started at time t and checked at t + 899,999 ms is still allowed, while
        // at t + 900,000 ms it is not.
        long timeFrame = System.currentTimeMillis() - syncStartTime;
        return (timeFrame < MAX_SYNC_RUN_TIME) ? true:false;
    }

    @Override
    public void onDestroy() {
        // Tells an upload loop, if one is running, to stop at its next condition check.
        keepSyncing = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        DorlebexLog.trace(TAG, ">>>> SyncEventService : onHandleIntent");
        // A null intent is ignored entirely.
        if (intent != null) {
            if (intent.hasExtra(SYNC_TYPE_KEY)) {
                // The default applies only if the key is present but not an int; any value other
                // than UPDATE_INSTALL_EVENT goes to the log sync.
                int syncType = intent.getIntExtra(SYNC_TYPE_KEY, SYNC_EVENTS);
                if (syncType == UPDATE_INSTALL_EVENT)
                {
                    handleInstallEvent(intent);
                }
                else
                {
                    syncLogEvents(intent);
                }
            }
            else
            {
                // Intents without a type, such as a stop request, take the log sync path, which
                // checks STOP_SERVICE_EXTRA first.
                syncLogEvents(intent);
            }
        }

    }

    private void handleInstallEvent(Intent intent)
    {
        DorlebexLog.info(" ----------------------  ******************************  ----------------------");
        DorlebexLog.info(" -----------------    START UPDATE CLICK ON INSTALL EVENT ---------------------");
        DorlebexLog.info(" ----------------------  ******************************  ----------------------");

        if (intent != null) {
            // check parameter..
            final String packageName = intent.getStringExtra(PACKAGE_NAME_KEY);
            // Without a package name nothing is looked up or removed.
            if (packageName != null) {
                // find event related to this package
                // check if this even is new enough
                // send it
                final EventDatabase eventDb = EventDatabase.getInstance(getApplicationContext());
                if (eventDb != null) {
                    final InstallRecord event = eventDb.dao().findInstall(packageName);
                    if (event != null) {
                        // -1 marks a missing or unparsable timestamp; it stays -1 when parseLong
                        // fails, and the record is then not sent.
                        long timeStamp = -1;
                        try {
                         timeStamp = Long.parseLong(event.getTimestamp());
                        } catch (NumberFormatException e) {

                        }

                        // event is only valid if less than two days passed
                        if (timeStamp != -1 && ((System.currentTimeMillis() - timeStamp) < MAX_ACCEPTABLE_INSTALL_INTERVAL) ) {
                            // Example: a timestamp one day old gives 86,400,000 ms, below
                            // 172,800,000 (2 × 24 × 60 × 60 × 1000), so the install is sent; a
                            // three-day-old one gives 259,200,000 and is not.
                            SyncManager.getInstance().sendInstallEvent(getApplicationContext(), event.getPackageName(), event.getAdvertiserId(), event.getPackageName(), event.getLocationInFeed());
                            DorlebexLog.info("!!!!!!!! SEND ANALYTICS EVENT OF APPLICATION INSTALLED !!!!!!! ");
                            DorlebexLog.info("getPackageName : " + event.getPackageName());
                            DorlebexLog.info("getTimeStamp : " + event.getTimestamp());
                            DorlebexLog.info("getItemType : " + event.getItemType());
                            DorlebexLog.info("getLocationInFeed : " + event.getLocationInFeed());
                            DorlebexLog.info("getApppName : " + event.getAppName());
                            DorlebexLog.info("getAdvertiser ID : " + event.getAdvertiserId());

                        }
                        // Runs whether or not the record was sent, so a record found here is
                        // deleted even when it is too old or its timestamp can't be parsed.
                        eventDb.dao().removeInstall(packageName);


                    }



                }

            }
        }

    }
}
