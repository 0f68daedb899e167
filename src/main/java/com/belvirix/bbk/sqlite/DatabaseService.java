/*
 * Stores shopping-cart rows in SQLite through DatabaseHelper, one row per commodity and user pair.
 * insert checks isExist first and adds nothing for a pair already present, reporting that with
 * false; the other calls address rows by _ID.
 */
package com.belvirix.bbk.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvirix.bbk.bean.GoodsSQL;

public class DatabaseService {

	private DatabaseHelper helper;

	public DatabaseService(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * isExist opens and closes its own database handle before a writable one is taken here.
	 */
	public boolean insert(GoodsSQL goodsSQL) {
		if (!isExist(goodsSQL.commodityid, goodsSQL.userid)) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL(
					"insert into shoppingcar(commodityid,imagefull,price,ischeck,userid,name,number,properyStr,shopid,shopname) values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { goodsSQL.commodityid, goodsSQL.imagefull, goodsSQL.price, goodsSQL.ischeck,
							goodsSQL.userid, goodsSQL.name, goodsSQL.number,goodsSQL.properyStr, goodsSQL.shopid, goodsSQL.shopname });
			db.close();
			return true;
		}
		return false;
	}

	public void delete(Integer id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from shoppingcar where _ID=?", new Object[] { id });
		db.close();
	}

	/**
	 * The cursor is returned open and the database is left open for it, so the caller owns the
	 * cursor and must close it when done.
	 */
	public Cursor getData(String userid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from shoppingcar where userid = ?", new String[] { userid });
		return cursor;
	}

	public void setCheck(int isCheck, int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL("update shoppingcar set ischeck=? where _ID=?", new Object[] { isCheck, id });
		db.close();
	}

	public void setNumber(int number, int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL("update shoppingcar set number=? where _ID=?", new Object[] { number, id });
		db.close();
	}

	public boolean isExist(String goodsid, String userid) {
		boolean isOK = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _ID from shoppingcar where commodityid = ? and userid = ?",
				new String[] { goodsid, userid });
		// Any matching row makes the pair count as present; only the first is looked at.
		if (cursor.moveToFirst()) {
			isOK = true;
		}
		cursor.close();
		db.close();
		return isOK;
	}
}
