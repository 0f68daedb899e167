/*
 * Opens the SQLite file bbk.db at schema version 1 and creates the shoppingcar table on first
 * open; its columns share names with the GoodsSQL fields that the goods detail screen fills.
 */
package com.belvirix.bbk.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 购物车数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "bbk.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// When an insert omits them, ischeck defaults to 0 and number to 1.
		db.execSQL("create table shoppingcar(_ID integer primary key autoincrement, commodityid text, imagefull text, price real, ischeck integer default 0, userid text, name text, number integer default 1, properyStr text, shopid text, shopname text)");
	}

	/**
	 * With the version fixed at 1 this does not run; if the version is raised, existing tables are
	 * left unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
