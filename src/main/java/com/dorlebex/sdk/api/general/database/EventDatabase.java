/*
 * Keeps the queued event bodies and the install records of clicked items in one SQLite file,
 * behind a single process-wide helper. getInstance opens it on the application context, and dao()
 * gives the inner Dao. The Dao reaches the tables through this helper's getReadableDatabase and
 * getWritableDatabase, so every Dao call uses the same database. Events get an autoincrement id
 * that orders them oldest first. Installs are keyed by package name, so a newer record replaces an
 * older one.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.sdk.api.structure.InstallRecord;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * SQLite store of the logged events waiting to be sent, and of the install records of clicked
 * items.
 */
public class EventDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dorlebex_events.db";
    /**
     * onUpgrade does nothing, so raising this number would leave existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private static EventDatabase instance;

    private final Dao dao = new Dao();

    private EventDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The store is opened once, on the application context.
     */
    public static synchronized EventDatabase getInstance(Context context) {
        if (instance == null) {
            // Taking the application context keeps the singleton from holding an activity; later
            // calls ignore the context they pass.
            instance = new EventDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public Dao dao() {
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL)");
        db.execSQL("CREATE TABLE installs (package_name TEXT PRIMARY KEY, advertiser_id TEXT, app_name TEXT,"
                + " item_type TEXT, location_in_feed INTEGER, timestamp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }

    /**
     * Reads and writes the two tables.
     */
    public class Dao {

        /**
         * Keeps one event (its JSON body) until it is sent.
         */
        public void insertEvent(String body) {
            ContentValues values = new ContentValues();
            values.put("body", body);
            getWritableDatabase().insert("events", null, values);
        }

        public long countEvents() {
            return DatabaseUtils.queryNumEntries(getReadableDatabase(), "events");
        }

        /**
         * @return Up to limit events, oldest first, as id to body.
         */
        public LinkedHashMap<Long, String> oldestEvents(int limit) {
            LinkedHashMap<Long, String> events = new LinkedHashMap<Long, String>();
            // Ordering by id with the limit passed as a string returns the lowest ids first; for
            // example, limit 50 on 120 rows gives the 50 earliest inserted, and the LinkedHashMap
            // keeps that order.
            Cursor cursor = getReadableDatabase().query("events", new String[]{"id", "body"},
                    null, null, null, null, "id", String.valueOf(limit));
            try {
                while (cursor.moveToNext()) {
                    events.put(cursor.getLong(0), cursor.getString(1));
                }
            } finally {
                // The finally block closes the cursor even if reading a row throws.
                cursor.close();
            }
            return events;
        }

        public void removeEvents(Collection<Long> ids) {
            SQLiteDatabase db = getWritableDatabase();
            // Each id is deleted with its own statement, outside a transaction, and an id that is
            // already gone deletes nothing.
            for (Long id : ids) {
                db.delete("events", "id = ?", new String[]{String.valueOf(id)});
            }
        }

        /**
         * Keeps the record of a click, replacing an older one for the same package.
         */
        public void insertInstall(InstallRecord record) {
            ContentValues values = new ContentValues();
            values.put("package_name", record.getPackageName());
            values.put("advertiser_id", record.getAdvertiserId());
            values.put("app_name", record.getAppName());
            values.put("item_type", record.getItemType());
            values.put("location_in_feed", record.getLocationInFeed());
            values.put("timestamp", record.getTimestamp());
            // CONFLICT_REPLACE on the package_name primary key makes a second click on the same
            // package overwrite the first record rather than fail.
            getWritableDatabase().insertWithOnConflict("installs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /**
         * @return The record of a click on packageName, or null.
         */
        public InstallRecord findInstall(String packageName) {
            Cursor cursor = getReadableDatabase().query("installs",
                    new String[]{"package_name", "advertiser_id", "app_name", "item_type", "location_in_feed", "timestamp"},
                    "package_name = ?", new String[]{packageName}, null, null, null);
            try {
                // An empty cursor means no click was recorded for that package, so the method
                // returns null.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // The column indexes follow the order of the projection above, so changing one
                // list without the other would mix up the fields.
                return new InstallRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5));
            } finally {
                cursor.close();
            }
        }

        public void removeInstall(String packageName) {
            getWritableDatabase().delete("installs", "package_name = ?", new String[]{packageName});
        }
    }
}
