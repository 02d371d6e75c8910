/*
 * Wraps one SQLite database, "56_database" at version 1, opened for writing as soon as the object
 * is built. DatabaseHelper creates three tables when the database is first made: search history
 * with an autoincrement id, a collect table keyed by flv_id, and a play history table. The public
 * methods pass straight to SQLiteDatabase with the table name given by the caller, and close
 * releases the handle.
 */
package com.sylera.verticalclient.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseLocaldata {

	private static final String DATABASE_NAME = "56_database";

	// table
	public static final String FLV_ID = "flv_id";
	public static final String HISTORY_ID = "history_id";
	private static final int DATABASE_VERSION = 1;
	
	// favorite table
	public static final String COLLECT_TABLE = "collect_table";
	public static final String PLAYHISTORY_TABLE = "playhistory_table";
	public static final String COLLECT_JSON = "collect_json";
	public static final String MID = "mid";
	public static final String HISTORY = "history";
	public static final String SEARCHHISTORY_TABLE = "SearchHistory_table";

	/**
	 * flv_id is the primary key, so inserting a second row with the same flv_id fails and insert
	 * returns -1.
	 */
	public static final String CREATE_COLLECT_TABLE =
			"create table " + COLLECT_TABLE + " ("
					+ FLV_ID + " varchar primary key , "
					+ COLLECT_JSON + " varchar );";
	
	//播放历史TABLE 用于自己库取数据快
	public static final String CREATE_PLAYHISTORY_TABLE =
			"create table " + PLAYHISTORY_TABLE + " ("
					+ FLV_ID + " varchar , "
					+ MID + " varchar , "
					+ "title varchar , "
					+ "playedtime INTEGER , "
					+ COLLECT_JSON + " varchar );";
	
	private SQLiteDatabase mDb = null;
	private DatabaseHelper helper = null;
	private Context context = null;

	public DataBaseLocaldata(Context context) {
		this.context = context;
		open();
	}

	public void open() throws SQLException {
		helper = new DatabaseHelper(context);
		mDb = helper.getWritableDatabase();
		helper.onOpen(mDb);
	}

	public void close() {
		mDb.close();
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, such as on a duplicate flv_id in the
	 * collect table.
	 */
	public long putCollectData(ContentValues cv, String strtable) {
		return mDb.insert(strtable, null, cv);
	}
	
	/**
	 * Every row and column of the table, in no set order.
	 */
	public Cursor getCollectData(String strtable) {
		return mDb.query(strtable, null, null, null, null, null, null);
	}
	
	public int deleteSearchData(String strtable, String whereClause) {
		// whereClause is raw, with no arguments. Passing null deletes every row.
		return mDb.delete(strtable, whereClause, null);
	}
	
	/**
	 * Runs the caller's SQL as is, with no bound arguments.
	 */
	public Cursor getSqlData(String sql) {
		return mDb.rawQuery(sql, null);
	}
	
	/**
	 * Each ? in where is bound, in order, to the entries of content; returns the number of rows
	 * changed.
	 */
	public int updateCollectData(ContentValues cv, String strtable,String where, String[] content){
		return mDb.update(strtable, cv, where, content);
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate (SQLiteDatabase db) {
			// onCreate runs only when the database file does not exist yet.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + SEARCHHISTORY_TABLE +
					" (id integer primary key autoincrement, history text);");
			db.execSQL(CREATE_COLLECT_TABLE);
			db.execSQL(CREATE_PLAYHISTORY_TABLE);
		}

		/**
		 * Does nothing, so a higher DATABASE_VERSION would keep the existing tables unchanged.
		 */
		@Override
		public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
