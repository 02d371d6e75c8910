/*
 * Exposes the download table through a content provider, so callers such as OfflineQueue can read
 * and change it by URI and observers are told of writes. A static UriMatcher sorts each URI into
 * the whole table or one row by id. Item URIs turn the id into an _id clause placed in front of
 * any caller selection. Database handles come from the shared DataHelper in onCreate. insert,
 * delete and update each run under the provider's lock and call notifyChange on the URI they were
 * given.
 */
package com.sylera.verticalclient.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class OfflineProvider extends ContentProvider {

	/**
	 * Match codes 1 and 2; any other URI gets NO_MATCH (-1) and falls to the default branches,
	 * which throw.
	 */
	private static final int OFFLINE_COLLECTION = 0x01;
	private static final int OFFLINE_ITEM = 0x01 << 1;

	private static final String AUTHORITY = "com.sylera.weibojianghu.offline";

	private static final String DOWNLOAD_TABLE_NAME = DataHelper.DOWNLOAD_TABLE;

	public static final Uri OFFLINE_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + DOWNLOAD_TABLE_NAME);

	private static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/" + AUTHORITY;

	private static final String CONTENT_COLLECTION_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/" + AUTHORITY;

	private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		mUriMatcher.addURI(AUTHORITY, DOWNLOAD_TABLE_NAME, OFFLINE_COLLECTION);
		// # matches only digits, so .../download_table/7 is an item URI but .../download_table/abc
		// matches nothing.
		mUriMatcher.addURI(AUTHORITY, DOWNLOAD_TABLE_NAME + "/#", OFFLINE_ITEM);
	}

	private SQLiteDatabase mWritableDatabase;
	private SQLiteDatabase mReadableDatabase;

	private ContentResolver mContentResolver;

	public OfflineProvider() {
	}

	@Override
	public boolean onCreate() {
		DataHelper dataHelper = DataHelper.getInstance(getContext());
		// Must follow getInstance above, since the static getWriteDatabase reads the instance that
		// call creates.
		mWritableDatabase = DataHelper.getWriteDatabase();
		mReadableDatabase = dataHelper.getReadDatabase();
		mContentResolver = getContext().getContentResolver();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		final int type = mUriMatcher.match(uri);
		switch (type) {

		case OFFLINE_COLLECTION: {
			return CONTENT_COLLECTION_TYPE;
		}
		case OFFLINE_ITEM: {
			return CONTENT_ITEM_TYPE;
		}
		default:
			throw new IllegalArgumentException("Unknow Uri : " + uri);
		}

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		final int type = mUriMatcher.match(uri);
		switch (type) {
		case OFFLINE_COLLECTION: {
			// No notification URI is set on the returned cursor, so it does not refresh by itself
			// after writes.
			cursor = mReadableDatabase.query(DOWNLOAD_TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		}
		case OFFLINE_ITEM: {
			final long id = ContentUris.parseId(uri);
			// For .../download_table/7 with selection "status = ?", this becomes "_id = 7 AND
			// status = ?"; selectionArgs still bind only the caller's placeholders, since the id
			// is written inline.
			selection = (selection == null) ? BaseColumns._ID + " = " + id
					: BaseColumns._ID + " = " + id + " AND " + selection;
			cursor = mReadableDatabase.query(DOWNLOAD_TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		}
		default:
			throw new IllegalArgumentException("Unknow Uri : " + uri);
		}

		return cursor;

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes synchronize on the provider instance, so two writes through this provider do not
		// interleave; query does not take the lock.
		synchronized (this) {
			final int type = mUriMatcher.match(uri);
			switch (type) {
			case OFFLINE_COLLECTION: {
				// Passing _id as the null-column hack lets an empty ContentValues still insert a
				// row. A failed insert returns -1, which is appended to the URI as it is.
				final long id = mWritableDatabase.insert(DOWNLOAD_TABLE_NAME,
						BaseColumns._ID, values);
				mContentResolver.notifyChange(uri, null);
				return ContentUris.withAppendedId(uri, id);
			}
			default:
				throw new IllegalArgumentException("Unknow Uri : " + uri);
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		synchronized (this) {
			final int type = mUriMatcher.match(uri);
			int count;
			switch (type) {
			case OFFLINE_COLLECTION: {
				// With a null selection every row is deleted, and the number of removed rows is
				// returned.
				count = mWritableDatabase.delete(DOWNLOAD_TABLE_NAME,
						selection, selectionArgs);
				mContentResolver.notifyChange(uri, null);
				break;
			}
			case OFFLINE_ITEM: {
				final long id = ContentUris.parseId(uri);
				selection = (selection == null) ? BaseColumns._ID + " = " + id
						: BaseColumns._ID + " = " + id + " AND " + selection;
				count = mWritableDatabase.delete(DOWNLOAD_TABLE_NAME,
						selection, selectionArgs);
				mContentResolver.notifyChange(uri, null);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknow Uri : " + uri);
			}
			return count;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		synchronized (this) {
			final int type = mUriMatcher.match(uri);
			int count;
			switch (type) {
			case OFFLINE_COLLECTION: {
				// Updates can span several rows; OfflineQueue matches on fvid through this
				// collection branch rather than using item URIs.
				count = mWritableDatabase.update(DOWNLOAD_TABLE_NAME, values,
						selection, selectionArgs);
				mContentResolver.notifyChange(uri, null);
				break;
			}
			case OFFLINE_ITEM: {
				final long id = ContentUris.parseId(uri);
				selection = (selection == null) ? BaseColumns._ID + " = " + id
						: BaseColumns._ID + " = " + id + " AND " + selection;
				count = mWritableDatabase.update(DOWNLOAD_TABLE_NAME, values,
						selection, selectionArgs);
				mContentResolver.notifyChange(uri, null);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknow Uri : " + uri);
			}
			return count;
		}

	}
}
