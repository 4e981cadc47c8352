/*
 * Opens the SDK database through a static helper cached per context. Callers obtain the writable
 * database only from getDb, and onCreate builds both tables the first time the file is opened at
 * version 1.
 */
package com.talvetro.gc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local database. "tokens" keeps one encrypted row per login (game package, player id,
 * access token, token secret). "products" caches the owned products of each player; PaymentAPI
 * reads its rows by column position, so the column order below is fixed.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dgc.db";
	private static final int DB_VERSION = 1;

	private static SQLiteHelper sHelper;
	private static Context sContext;

	private SQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * @return the writable database, opened once per application context
	 */
	public static synchronized SQLiteDatabase getDb(Context context) {
		// The helper is keyed on the application context, which outlives any single activity. If
		// getApplicationContext returns null, the given context is used directly.
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// A call with a different context replaces the cached helper, so the next
		// getWritableDatabase opens through the new one.
		if (sHelper == null || sContext != app) {
			sHelper = new SQLiteHelper(app);
			sContext = app;
		}
		return sHelper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tokens (game_pkg TEXT, player_id TEXT, access_token TEXT, token_secret TEXT)");
		// _id uses AUTOINCREMENT, so SQLite never reuses the id of a deleted product row.
		db.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT, _identifier TEXT,"
				+ " _icon TEXT, _price REAL, _owned INTEGER, _num INTEGER, _player_id TEXT, _consumable INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
