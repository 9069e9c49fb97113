package com.syrora.smallhost.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Opens the app's bundled SQLite databases (IR code library, device functions) by file name and
 * shares one connection per name, counting opens and closes. A database that is not yet in the
 * app's databases folder is first copied there from the assets of the same name.
 */
public class DatabaseManager {
	private static DatabaseManager instance;

	private final Context context;
	private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	private final HashMap<String, Integer> openCounts = new HashMap<String, Integer>();

	private DatabaseManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
	}

	public static void initializeInstance(Context context) {
		init(context);
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager.init(Context) was not called");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase(String dbName) {
		SQLiteDatabase db = databases.get(dbName);
		if (db == null || !db.isOpen()) {
			File file = context.getDatabasePath(dbName);
			boolean created = !file.exists() && !copyFromAssets(dbName, file);
			db = SQLiteDatabase.openDatabase(file.getPath(), null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			if (created) {
				runScript(db, dbName.replaceAll("\\.db$", "") + ".sql");
			}
			databases.put(dbName, db);
			openCounts.put(dbName, 0);
		}
		openCounts.put(dbName, openCounts.get(dbName) + 1);
		return db;
	}

	/**
	 * Closes the connection once every open of this name has been closed.
	 */
	public synchronized void closeDatabase(String dbName) {
		Integer count = openCounts.get(dbName);
		if (count == null) {
			return;
		}
		if (count <= 1) {
			SQLiteDatabase db = databases.remove(dbName);
			openCounts.remove(dbName);
			if (db != null && db.isOpen()) {
				db.close();
			}
		} else {
			openCounts.put(dbName, count - 1);
		}
	}

	/** Copies the database from the assets; false when there is no such asset. */
	private boolean copyFromAssets(String dbName, File file) {
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(dbName);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			// no such asset: the database is built from its script, or created empty
			Log.e("DatabaseManager", "no asset " + dbName + ": " + e.getMessage());
			file.delete();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new database from an SQL script in the assets (statements ending with ";" at the end
	 * of a line, "--" comment lines), when there is one.
	 */
	private void runScript(SQLiteDatabase db, String script) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(script), "UTF-8"));
			StringBuilder statement = new StringBuilder();
			String line;
			db.beginTransaction();
			try {
				while ((line = reader.readLine()) != null) {
					if (line.trim().startsWith("--")) {
						continue;
					}
					statement.append(line).append('\n');
					if (line.trim().endsWith(";")) {
						db.execSQL(statement.toString());
						statement.setLength(0);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (IOException e) {
			Log.e("DatabaseManager", "no asset " + script + ": " + e.getMessage());
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
