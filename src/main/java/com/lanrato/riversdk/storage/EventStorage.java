/*
 * Stores events per role in SQLite. insert() adds a row and then trims that role back to its
 * newest MAX_PER_ROLE rows, and query() returns one role's rows oldest first. Both methods are
 * synchronized on the instance and catch SQLiteException and log it. A failed insert loses the
 * event. A failed query returns the rows read before the error, possibly none.
 */
package com.lanrato.riversdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.tca.model.RecordEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded events in the SQLite database "riversdk_events.db": one row per event with its
 * role, type, name, value and time. Each role keeps its latest MAX_PER_ROLE events.
 */
public class EventStorage extends SQLiteOpenHelper {

    private static final String TAG = "EventStorage";
    private static final String DB_NAME = "riversdk_events.db";
    private static final String TABLE = "events";
    static final int MAX_PER_ROLE = 500;

    public EventStorage(Context context) {
        // Passes the application context on, falling back to the proxy's context when none is
        // given.
        super(context != null ? context.getApplicationContext() : RiverSDKApplicationProxy.getContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, role_id TEXT NOT NULL,"
                + " event_type TEXT, event_name TEXT NOT NULL, event_value TEXT, time INTEGER NOT NULL)");
        // The (role_id, _id) index serves the per-role trim subquery in insert() and the per-role
        // ordering in query().
        db.execSQL("CREATE INDEX events_role ON " + TABLE + " (role_id, _id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored event and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void insert(String roleId, String eventType, String eventName, String eventValue, long time) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("role_id", roleId);
            values.put("event_type", eventType);
            values.put("event_name", eventName);
            values.put("event_value", eventValue);
            values.put("time", time);
            db.insert(TABLE, null, values);
            // Keeps the role's 500 rows with the highest _id. AUTOINCREMENT ids only grow, so
            // these are the newest; for example, the 501st insert for a role deletes that role's
            // oldest row.
            db.delete(TABLE, "role_id = ? AND _id NOT IN (SELECT _id FROM " + TABLE
                    + " WHERE role_id = ? ORDER BY _id DESC LIMIT ?)", new String[]{roleId, roleId, String.valueOf(MAX_PER_ROLE)});
        } catch (SQLiteException e) {
            LogHelper.e(TAG, "insert " + eventName + " failed: " + e);
        }
    }

    public synchronized List<RecordEvent> query(String roleId) {
        List<RecordEvent> events = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"event_name", "event_value", "event_type", "time"},
                "role_id = ?", new String[]{roleId}, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                // Indices 0 to 3 follow the projection array above, so changing the column order
                // there means changing these reads too.
                events.add(new RecordEvent(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        } catch (SQLiteException e) {
            LogHelper.e(TAG, "query " + roleId + " failed: " + e);
        }
        return events;
    }
}
