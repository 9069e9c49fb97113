/*
 * Process-wide singleton over one SQLite file with two key/value tables, remote and air_state,
 * where each row holds a fastjson string under its id. init must run before getInstance, which
 * throws otherwise. Reads parse the stored JSON back into the entity, and writes replace any row
 * with the same id, so each id holds only its latest saved copy.
 */
package com.ixtetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.ixtetro.remote.entity.AirRemoteState;
import com.ixtetro.remote.entity.Remote;

/**
 * Local store of the remotes downloaded from the IR code library, and of the last known state of
 * each air conditioner remote. Both are kept as JSON by remote id. IxtetroService.init opens it.
 */
public class DataBaseManager {
    private static final String DB_NAME = "ixtetro_remote.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which here leaves the existing tables
     * unchanged.
     */
    private static final int DB_VERSION = 1;

    private static DataBaseManager instance;

    private final SQLiteOpenHelper helper;

    private DataBaseManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE remote (id TEXT PRIMARY KEY, data TEXT NOT NULL)");
                db.execSQL("CREATE TABLE air_state (remote_id TEXT PRIMARY KEY, data TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Only the first call creates the store; later calls are ignored, whatever context they pass.
     * The application context is kept when there is one, so the helper does not hold on to the
     * caller's own context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new DataBaseManager(app != null ? app : context);
        }
    }

    public static synchronized DataBaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("IR code library not started: call IxtetroService.init first");
        }
        return instance;
    }

    /** The stored remote with this id, or null. */
    public Remote getRemoteById(String id) {
        String data = read("SELECT data FROM remote WHERE id = ?", id);
        return data == null ? null : JSON.parseObject(data, Remote.class);
    }

    public void saveOrUpdateRemote(Remote remote) {
        write("remote", "id", remote.getId(), JSON.toJSONString(remote));
    }

    /** The stored state of this air conditioner remote, or null if none was kept yet. */
    public AirRemoteState getAirRemoteState(String remoteId) {
        String data = read("SELECT data FROM air_state WHERE remote_id = ?", remoteId);
        return data == null ? null : JSON.parseObject(data, AirRemoteState.class);
    }

    public void saveAirRemoteState(String remoteId, AirRemoteState state) {
        write("air_state", "remote_id", remoteId, JSON.toJSONString(state));
    }

    /**
     * synchronized together with write, so reads and writes through this instance run one at a
     * time; a null id returns null without touching the database.
     */
    private synchronized String read(String sql, String id) {
        if (id == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{id});
        try {
            // Ids are primary keys, so at most one row matches, and no matching row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private synchronized void write(String table, String idColumn, String id, String data) {
        ContentValues values = new ContentValues();
        values.put(idColumn, id);
        values.put("data", data);
        // CONFLICT_REPLACE makes the insert an upsert: saving an id that already exists deletes
        // the old row and inserts the new one.
        helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
