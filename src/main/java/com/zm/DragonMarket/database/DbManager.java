/*
 * Opens "market.db" at schema version 1 and keeps one writable handle for its query, insert and
 * update wrappers. The constructor calls getWritableDatabase, so the first construction on a
 * device runs onCreate on the caller's thread; that builds the three tables and sets
 * tablesCreated.
 */
package com.zm.DragonMarket.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: cart and transaction rows, the account, recharge records.
 */
class DbManager extends SQLiteOpenHelper {
	/** set when the tables have just been created */
	static boolean tablesCreated = false;
	private SQLiteDatabase db;

	DbManager(Context context) {
		super(context, "market.db", null, 1);
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table tab_transaction (_id integer primary key, goodsId integer, goodsName text,"
				+ " goodsTypeId integer, subTypeId integer, state integer, goodsUserId integer, buyUserId integer,"
				+ " paymentId integer, count integer, amount real, postTime text, updateTime integer, picts text,"
				+ " presales integer, goodsNo text)");
		db.execSQL("create table tab_account (_id integer primary key, state integer, role integer,"
				+ " accountName text, nickName text, gender integer, birthday integer, photoUrl text,"
				+ " totalMoney real, score integer)");
		// Only tab_recharge uses autoincrement, so its ids are never reused; the other two tables
		// use a plain integer primary key.
		db.execSQL("create table tab_recharge (_id integer primary key autoincrement, userId integer,"
				+ " accountName text, rechargeChannel integer, rechargeType integer, amount integer, state integer,"
				+ " sync integer, paymentId text, localNo text, thirdpartNo text, updateTime integer)");
		tablesCreated = true;
	}

	/**
	 * The version is fixed at 1 in the constructor, so SQLiteOpenHelper never calls this.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	Cursor query(String table, String[] columns, String where, String[] args, String orderBy) {
		return db.query(table, columns, where, args, null, null, orderBy);
	}

	long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 if SQLite rejects the row.
		return db.insert(table, null, values);
	}

	int update(String table, ContentValues values, String where, String[] args) {
		// Returns the number of rows changed; a null where updates every row.
		return db.update(table, values, where, args);
	}
}
