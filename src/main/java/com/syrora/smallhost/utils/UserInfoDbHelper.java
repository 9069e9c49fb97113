/*
 * Opens the local user database and defines its three tables: saved logins, offline messages and
 * received messages. Creating a helper also records the requested version in the systemSet
 * preferences and in the static databaseVersion. Any version increase drops all three tables and
 * recreates them empty, so stored rows do not survive an upgrade.
 */
package com.syrora.smallhost.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserInfoDbHelper extends SQLiteOpenHelper {

    public static String databaseName = "userinfo.db";

    public static int databaseVersion = 1;
    public static String userTable = "User_table";
    public static String offLineMsgTable = "off_line_msg";

    public static String msgRcvTable = "msg_rcv_table";

    public UserInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
        super(context, name, null, version);

        // commit writes the version synchronously each time a helper is built, whether or not the
        // database exists yet.
        SharedPreferences sPreferences = context.getSharedPreferences(
                "systemSet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putInt("DataBaseVersion", version);
        editor.commit();
        databaseVersion = version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" makes each create a no-op when the table is already present.
        String sqlStr1 = "create table if not exists  " + userTable
                + " (_id integer primary key,username text, password text, insert_time INTEGER, issaved INTEGER)";
        db.execSQL(sqlStr1);

        sqlStr1 = "create table if not exists  "
                + offLineMsgTable
                + " (_id integer primary key,content text, type INTEGER, version text, title text, time text, contentType text, url text, fromusername text, tousername text, isRead INTEGER, createtime INTEGER, msgtype INTEGER)";

        db.execSQL(sqlStr1);

        sqlStr1 = "create table if not exists  "
                + msgRcvTable
                + " (_id integer primary key,username text, friendname text, disname text, friendtype INTEGER, createtime INTEGER, rcvtime INTEGER, cmd INTEGER, state INTEGER, isRead INTEGER)";
        db.execSQL(sqlStr1);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this when the stored version is below the one given to the
        // constructor; the tables are dropped rather than migrated.
        db.execSQL("drop table " + userTable);
        db.execSQL("drop table " + offLineMsgTable);
        db.execSQL("drop table " + msgRcvTable);

        onCreate(db);
    }

}
