/*
 * Keeps a short list of remembered logins in the user table, ordered by insert_time so the newest
 * comes first. saveUser is the main entry point: it updates an existing username's row and
 * refreshes its time, or inserts a new row. Once five rows are stored, it deletes the oldest
 * before inserting. The other methods read a stored password or issaved flag, list usernames,
 * delete one user, or close the database, each through the helper's writable database.
 */
package com.syrora.smallhost.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrora.smallhost.config.XHCApplication;

public class UserDao {
    private UserInfoDbHelper dbHelper = null;

    public UserDao(Context context, String dbName, SQLiteDatabase.CursorFactory factory,
                   int version) {
        // dbHelper is an instance field, so it is always null here and each UserDao builds its own
        // helper, opened on the application context rather than the one passed in.
        synchronized (context) {
            if (dbHelper == null) {
                dbHelper = new UserInfoDbHelper(XHCApplication.getContext(), dbName,
                        factory, version);
            }
        }
    }

    public long deleteUser(String username) {
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        // Returns the number of rows deleted, 0 when the username is absent.
        long flag = sqlitedb.delete(dbHelper.userTable, "username = ?",
                new String[]{String.valueOf(username)});
        return flag;
    }

    public long saveUser(String username, String passwd, int issaved) {
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        long flag = -1;
        boolean isHaveSame = false;
        // getUsernames returns names newest first, so the last element is the oldest entry.
        String[] usernames = getUsernames();

        for (int i = 0; i < usernames.length; i++) {
            if (username.equals(usernames[i])) {
                isHaveSame = true;
                break;
            }
        }

        long time = System.currentTimeMillis();

        int num = usernames.length;

        if (isHaveSame) {
            // An existing user gets its password, flag and time overwritten; the new time moves it
            // to the front of the newest-first order.
            flag = updateUser(username, passwd, issaved, time);
        }
        else {

            if (sqlitedb != null) {
                // keep at most five users: drop the oldest before inserting
                if (num >= 5) {

                    // Example: with five stored names, usernames[4] is the oldest; it is removed
                    // and the new row inserted, so the count stays at five.
                    flag = deleteUser(usernames[num - 1]);

                    if (flag != -1) {
                        ContentValues values = new ContentValues();

                        values.put("username", username);
                        values.put("password", passwd);
                        values.put("issaved", issaved);
                        values.put("insert_time", time);
                        flag = sqlitedb.insert(dbHelper.userTable, null,
                                values);

                    }

                }
                else {
                    ContentValues values = new ContentValues();

                    values.put("username", username);
                    values.put("password", passwd);
                    values.put("issaved", issaved);
                    values.put("insert_time", time);
                    flag = sqlitedb.insert(dbHelper.userTable, null, values);

                }

            }
        }
        // The result is the row count from update for an existing user or the new row id from
        // insert. It is -1 when insert fails or no database was obtained.
        return flag;
    }

    public long updateUser(String username, String passwd, int issaved,
                           long time) {
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();

        long flag;
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", passwd);
        values.put("issaved", issaved);
        values.put("insert_time", time);
        flag = sqlitedb.update(dbHelper.userTable, values, "username = ?",
                new String[]{String.valueOf(username)});
        return flag;
    }

    public String[] getUsernames() {
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        String[] usernames = null;
        if (sqlitedb != null) {
            String[] columns = new String[]{"insert_time", "username"};
            Cursor cursor = sqlitedb.query(dbHelper.userTable, columns, null,
                    null, null, null, " insert_time desc");
            // Rows come back ordered by insert_time descending; an empty table yields an empty
            // array rather than null.
            int num = cursor.getCount();
            usernames = new String[num];
            if (num > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < usernames.length; i++) {
                    usernames[i] = cursor.getString(cursor
                            .getColumnIndex("username"));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else {
            usernames = new String[0];
        }

        return usernames;
    }

    public String getPassword(String username) {
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        String sql = "select * from " + dbHelper.userTable
                + " where username = ?";
        Cursor cursor = sqlitedb.rawQuery(sql, new String[]{String.valueOf(username)});
        String password = "";
        // Returns "" when no row matches; if several rows share the username, the first one read
        // is used.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            password = cursor.getString(cursor.getColumnIndex("password"));
        }
        cursor.close();

        return password;
    }

    public void close() {
        // getWritableDatabase opens the database if it is not already open, so close may open it
        // just to close it.
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        if (sqlitedb != null) {
            sqlitedb.close();
        }
    }

    public int isSaved(String username) {
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        int issaved;
        String sql = "select * from " + dbHelper.userTable
                + " where username = ?";
        Cursor cursor = sqlitedb.rawQuery(sql, new String[]{String.valueOf(username)});

        // A missing user reads as 0.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            issaved = cursor.getInt(cursor.getColumnIndex("issaved"));
        }
        else {
            issaved = 0;
        }
        cursor.close();
        return issaved;
    }

}
