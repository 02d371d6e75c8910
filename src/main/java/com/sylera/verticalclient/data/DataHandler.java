/*
 * Static helpers that query, insert into and delete from the shared DataHelper database.
 * getCollectData, delete and put first pass the table name through checkTableNameInDictionary.
 * That method asks sqlite_master once and remembers each missing name in a static map shared by
 * all callers, so a name found absent is not looked up again. select and isVideoDataExist query
 * directly without that check.
 */
package com.sylera.verticalclient.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylera.verticalclient.util.Trace;

import java.util.Hashtable;

public class DataHandler {
	/**
	 * Keyed by a running counter, not by name; only the values, which are table names found to be
	 * absent, are ever read, through contains.
	 */
	private static Hashtable<Integer, String> dictionary = new Hashtable<Integer, String>();
	/**
	 * Next key for dictionary; advanced once for each newly recorded missing table.
	 */
	public static int index = 0;

	public DataHandler() {
	}

	/**
	 * 查询调用的方法
	 * 
	 * @param vContext
	 * @param tableName
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @return 表不存在时返回 null
	 */
	public static Cursor getCollectData(Context vContext, String tableName,
			String[] columns, String selection, String[] selectionArgs) {
		DataHelper dh = DataHelper.getInstance(vContext);
		SQLiteDatabase db = dh.getWritableDatabase();
		Cursor cursor = null;
		Boolean isTableExits = checkTableNameInDictionary(db, tableName);
		if (isTableExits) // 如果表不存入哈希表，在校验方法中处理
		{
			cursor = db.query(tableName, // The table to query
					columns, // The columns to return
					selection, // The columns for the where clause
					selectionArgs, // The values for the where clause
					null, // don't group the rows
					null, // don't filter by row groups
					null, // no sort order
					null);// no limit
		}
		// Null when the table is missing; otherwise the caller owns the cursor and must close it.
		return cursor;
	}

	public static Cursor select(Context vContext, String tableName) {
		DataHelper dh = DataHelper.getInstance(vContext);
		SQLiteDatabase db = dh.getWritableDatabase();
		String query = "select * from " + tableName;
		return db.rawQuery(query, null);

	}

	/**
	 * 删除表中的数据
	 */
	public static void delete(Context vContext, String tableName,
			String whereClause, String[] whereArgs) {
		DataHelper dh = DataHelper.getInstance(vContext);
		SQLiteDatabase db = dh.getWritableDatabase();
		// 检查表
		try {
			Boolean isTableExits = checkTableNameInDictionary(db, tableName);
			if (isTableExits) {
				db.delete(tableName, whereClause, whereArgs);
			} else {
				// Caught just below, so a missing table is only logged and the caller sees no
				// error.
				throw new IllegalStateException("Not exits such table !");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Trace.i("delete in datahandler,error");
		}

	}

	/**
	 * 向表中插入一条数据
	 */
	public static void put(Context vContext, String tableName,
			ContentValues values) {
		DataHelper dh = DataHelper.getInstance(vContext);
		SQLiteDatabase db = dh.getWritableDatabase();
		// 检查表
		Boolean isTableExits = checkTableNameInDictionary(db, tableName);
		if (isTableExits) {
			db.insert(tableName, null, values);
		} else {
			// Unlike delete, this exception reaches the caller.
			throw new IllegalStateException("Not exits such table !");
		}

	}

	// 视频是否下载
	public static boolean isVideoDataExist(Context vContext, String flvid) {
		DataHelper dh = DataHelper.getInstance(vContext);
		SQLiteDatabase db = dh.getWritableDatabase();
		// SQLite column names ignore case, so FVID matches the fvid column created by DataHelper.
		String query = "SELECT * FROM " + DataHelper.DOWNLOAD_TABLE
				+ " WHERE FVID = ?";
		Cursor cursor = db.rawQuery(query, new String[] { flvid });
		int num = cursor.getCount();
		cursor.close();
		if (num > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查询表是否存在，不存在的表名记入哈希表，之后直接返回 false
	 * 
	 * @param db
	 * @param tableName
	 * @return
	 */
	private static Boolean checkTableNameInDictionary(SQLiteDatabase db,
			String tableName) {
		Boolean isTableExits = false;
		// Hashtable.contains checks values, which here are table names; once a name is stored this
		// returns false without querying, even if that table is created later.
		if (dictionary.contains(tableName)) {
			isTableExits = false;
		} else {
			isTableExits = isTableExits(db, tableName);
			if (!isTableExits) {
				dictionary.put(index++, tableName);
			}
		}
		return isTableExits;
	}

	private static boolean isTableExits(SQLiteDatabase db, String tablename) {
		boolean iscreated = false;
		String sql = "select count(*) from sqlite_master where type='table' and name=?";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { tablename });

			// count(*) always yields exactly one row, so moveToFirst lands on it; a count of 0
			// means no table of that name.
			c.moveToFirst();
			int xcount = c.getInt(0);
			if (xcount != 0) {
				iscreated = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return iscreated;
	}
}
