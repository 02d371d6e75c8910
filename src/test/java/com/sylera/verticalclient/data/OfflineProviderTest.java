/*
 * Runs one row through OfflineProvider's insert, update, query and delete using the application's
 * ContentResolver. The row is addressed both by the table URI with a fvid selection and by the row
 * URI that insert returns.
 */
package com.sylera.verticalclient.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sylera.verticalclient.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class OfflineProviderTest {

	@Test
	public void insertQueryUpdateDelete() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(DataHelper.DOWNLOAD_FVID, "f1");
		values.put(DataHelper.DOWNLOAD_TITLE, "第一期");
		values.put(DataHelper.DOWNLOAD_STATUS, "等待缓存");
		Uri row = resolver.insert(OfflineProvider.OFFLINE_URI, values);
		// The row URI ends in the new id, which the query later matches against DOWNLOAD_ID.
		long id = ContentUris.parseId(row);

		values.clear();
		values.put(DataHelper.DOWNLOAD_STATUS, "缓存完成");
		// Updating through the row URI touches exactly that one row.
		assertEquals(1, resolver.update(row, values, null, null));

		Cursor cursor = resolver.query(OfflineProvider.OFFLINE_URI, null, "fvid = ?", new String[] { "f1" }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(id, cursor.getLong(cursor.getColumnIndex(DataHelper.DOWNLOAD_ID)));
		assertEquals("缓存完成", cursor.getString(cursor.getColumnIndex(DataHelper.DOWNLOAD_STATUS)));
		cursor.close();

		assertEquals(1, resolver.delete(OfflineProvider.OFFLINE_URI, "fvid = ?", new String[] { "f1" }));
		cursor = resolver.query(row, null, null, null, null);
		// After the delete, the same row URI yields an empty cursor.
		assertFalse(cursor.moveToFirst());
		cursor.close();
	}
}
