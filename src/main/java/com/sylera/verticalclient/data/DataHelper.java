/*
 * Defines the schema of the app's single SQLite database and opens it: a download table keyed by
 * an autoincrement _id and a view-record table keyed by insert time. getInstance creates one
 * shared helper on first call, and the other classes reach the database through it. The static
 * getWriteDatabase works only after that first call.
 */
package com.sylera.verticalclient.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "db.android56";
	public static final int DATABASE_VERSION = 2;
	public static final String DOWNLOAD_TABLE = "download_table";
	public static final String VV_INSERT_TIME = "insert_time";
	public static final String VV_FLVID = "flvid";
	public static final String VV_TABLE = "vv_table";

	public static final String DOWNLOAD_FVID = "fvid";
	public static final String DOWNLOAD_TITLE = "title";
	public static final String DOWNLOAD_PIC = "pic";
	public static final String DOWNLOAD_FILESIZE = "filesize";
	public static final String DOWNLOAD_ID = "_id";
	public static final String DOWNLOAD_STATUS = "status";
	public static final String DOWNLOAD_VIDEO_URL = "videoUrl";
	public static final String DOWNLOAD_COMPLETE_SIZE = "completeSize";

	/**
	 * Set once by getInstance and kept for the process; built from the context passed on the first
	 * call.
	 */
	private static DataHelper instance;

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static DataHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DataHelper.class) {
				if (instance == null) {
					instance = new DataHelper(context, DATABASE_NAME, null,
							DATABASE_VERSION);
				}
			}
		}
		return instance;
	}

	/**
	 * 获得可写入和读取的数据库实例
	 * 
	 * @return
	 */
	public static SQLiteDatabase getWriteDatabase() {
		// Reads the static instance, so it throws NullPointerException if getInstance has not run
		// yet.
		return instance.getWritableDatabase();
	}

	public SQLiteDatabase getReadDatabase() {
		return getReadableDatabase();
	}

	private DataHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表的语句
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(DOWNLOAD_TABLE + " (");
		// _id matches BaseColumns._ID, which OfflineProvider uses to address single rows.
		builder.append(DOWNLOAD_ID + " integer primary key autoincrement, ");
		builder.append(DOWNLOAD_FVID + " text, ");
		builder.append(DOWNLOAD_TITLE + " text, ");
		builder.append(DOWNLOAD_FILESIZE + " integer, ");
		builder.append(DOWNLOAD_STATUS + " text, ");
		builder.append(DOWNLOAD_VIDEO_URL + " text, ");
		builder.append(DOWNLOAD_COMPLETE_SIZE + " integer, ");
		builder.append(DOWNLOAD_PIC + " text");
		builder.append(");");
		db.execSQL(builder.toString());
		builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(VV_TABLE + " (");
		// insert_time is the primary key, so two rows with the same time string cannot both be
		// stored.
		builder.append(VV_INSERT_TIME + " text primary key, ");
		builder.append(VV_FLVID + " text");
		builder.append(");");
		db.execSQL(builder.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables and their rows before recreating them; for example, going
		// from version 1 to 2 empties the download list.
		db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + VV_TABLE);
		onCreate(db);
	}

	/**
	 * An empty override replaces SQLiteOpenHelper's default, which throws on downgrade, so a newer
	 * database file is opened unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
