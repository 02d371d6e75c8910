/*
 * Runs a one-at-a-time video download queue whose state lives only in the status column of the
 * download table, read and written through OfflineProvider. Public actions change statuses and
 * then call downloadNext. downloadNext starts the first "等待缓存" row only when no row is "缓存中...",
 * handing it to DownloadManagerAsync, whose callbacks call downloadNext again so the queue moves
 * on. "暂停 " with a trailing space marks automatic pauses apart from the user's "暂停", and only the
 * former is requeued by reOpenForwifiAuto.
 */
package com.sylera.verticalclient.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.sylera.verticalclient.activity.ActivityOffline;
import com.sylera.verticalclient.model.DownloadItem;
import com.sylera.verticalclient.net.DownloadManagerAsync;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

public class OfflineQueue {

	private Context mContext;

	/**
	 * Process-wide queue; its constructor also fetches the shared download manager with this
	 * queue's listener.
	 */
	private static OfflineQueue instance;

	private ContentResolver mContentResolver;

	private DownloadManagerAsync mDownloadManager;

	/**
	 * The "setting" preferences, read only for the ALIVE flag in notifyCacheComplete.
	 */
	private SharedPreferences mSettingPreference;

	private OfflineQueue(Context context) {
		super();
		mContext = context;
		mDownloadManager = DownloadManagerAsync.getInstance(mContext,
				new VideoDownloadListener());
		mSettingPreference = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		mContentResolver = context.getContentResolver();
	}

	/**
	 * Receives the download manager's callbacks; both paths move the queue on to the next waiting
	 * item.
	 */
	class VideoDownloadListener implements DownloadManagerAsync.DownloadListener {

		@Override
		public void onDownloadComplete() {
			// 下载完成，开始下一个任务
			downloadNext(false);

		}

		@Override
		public void onDownloadError(String fvid, String status) {
			ContentValues values = new ContentValues();
			// Uses the automatic pause value with its trailing space, so reOpenForwifiAuto later
			// puts the failed item back to waiting.
			values.put(DataHelper.DOWNLOAD_STATUS, "暂停 ");
			mContentResolver.update(OfflineProvider.OFFLINE_URI, values,
					DataHelper.DOWNLOAD_FVID + " = ?", new String[] { fvid });
			downloadNext(false);
		}

	}

	/**
	 * Only the first call's context is used; contexts passed later are ignored.
	 */
	public static OfflineQueue getInstance(Context vContext) {
		if (instance == null) {
			synchronized (OfflineQueue.class) {
				if (instance == null) {
					return instance = new OfflineQueue(vContext);
				}
			}
		}
		return instance;
	}

	// 添加到下载队列中，更新SQL title status filesize
	public void add2Queue(DownloadItem downloadItem) {
		// A new row always enters as waiting; downloadNext then starts it only if nothing else is
		// running.
		downloadItem.status = "等待缓存";
		// There is no check for an existing row with the same fvid, so adding twice stores two
		// rows, and later fvid-keyed updates change both.
		mContentResolver
				.insert(OfflineProvider.OFFLINE_URI, getContentValues(downloadItem));
		// 如果有可用的下载空间，就选择是否开始下载
		downloadNext(false);
	}

	// 重新开始下载
	public void restartDownload(String fvid) {
		ContentValues values = new ContentValues();
		values.put(DataHelper.DOWNLOAD_STATUS, "等待缓存");
		mContentResolver.update(OfflineProvider.OFFLINE_URI, values,
				DataHelper.DOWNLOAD_FVID + " = ?", new String[] { fvid });
		downloadNext(false);
	}

	// 检测手机空间
	private void startDownload(DownloadItem downloadItem) {
		// When space is short, the row leaves the running state and this call starts nothing; the
		// next downloadNext call then finds nothing running and moves to the following waiting
		// row.
		if (!Tools.hasSufficientSpace(downloadItem.filesize)) {
			downloadItem.status = "暂停(空间不足)";
			ContentValues values = new ContentValues();
			values.put(DataHelper.DOWNLOAD_STATUS, "暂停(空间不足)");
			mContentResolver.update(OfflineProvider.OFFLINE_URI, values,
					DataHelper.DOWNLOAD_FVID + " = ?",
					new String[] { downloadItem.fvid });

		} else {
			// The target path is the save directory followed by the fvid and ".mp4", for example
			// fvid abc123 gives savePath + "abc123.mp4"; the item also carries completeSize read
			// from the row.
			mDownloadManager.bpDownload(downloadItem, Tools.getSavePath()
					+ downloadItem.fvid + ".mp4");

		}

	}

	public void exitOffline() {

	}

	// 从下载队列中删除
	public void removeFromQueue(String fvid) {

		// Deletes every row with this fvid; if one was running, downloadNext no longer counts it
		// and starts the next waiting row.
		mContentResolver.delete(OfflineProvider.OFFLINE_URI,
				DataHelper.DOWNLOAD_FVID + " = ?", new String[] { fvid });

		downloadNext(false);

	}

	public void pauseDownload(String fvid) {

		ContentValues values = new ContentValues();
		values.put(DataHelper.DOWNLOAD_STATUS, "暂停");
		// A manual pause uses "暂停" with no trailing space, so reOpenForwifiAuto leaves it paused.
		mContentResolver.update(OfflineProvider.OFFLINE_URI, values,
				DataHelper.DOWNLOAD_FVID + " = ?", new String[] { fvid });

		downloadNext(false);

	}

	public void downloadNext(boolean isrestart) {

		// Proceeds on Wi-Fi or mobile data, or when isrestart is true whatever the network; with
		// no connection and isrestart false nothing happens. Every call in this class passes
		// false.
		if ((Tools.getAPNType(mContext) == Tools.WIFI)
				|| (Tools.getAPNType(mContext) == Tools.MOBILE) || isrestart) {

			Cursor cursor = mContentResolver.query(OfflineProvider.OFFLINE_URI,
					new String[] { DataHelper.DOWNLOAD_ID,
							DataHelper.DOWNLOAD_FVID, DataHelper.DOWNLOAD_TITLE,
							DataHelper.DOWNLOAD_FILESIZE,
							DataHelper.DOWNLOAD_STATUS,
							DataHelper.DOWNLOAD_VIDEO_URL,
							DataHelper.DOWNLOAD_COMPLETE_SIZE,
							DataHelper.DOWNLOAD_PIC },
					DataHelper.DOWNLOAD_STATUS + " = ?",
					new String[] { "缓存中..." }, null);

			int running = cursor == null ? 0 : cursor.getCount();
			if (cursor != null) {
				cursor.close();
			}
			// Any row still marked "缓存中..." blocks a new download until its status changes.
			if (running == 0) {
				cursor = mContentResolver
						.query(OfflineProvider.OFFLINE_URI,
								new String[] { DataHelper.DOWNLOAD_ID,
										DataHelper.DOWNLOAD_FVID,
										DataHelper.DOWNLOAD_TITLE,
										DataHelper.DOWNLOAD_FILESIZE,
										DataHelper.DOWNLOAD_STATUS,
										DataHelper.DOWNLOAD_VIDEO_URL,
										DataHelper.DOWNLOAD_COMPLETE_SIZE,
										DataHelper.DOWNLOAD_PIC },
								DataHelper.DOWNLOAD_STATUS + " = ?",
								new String[] { "等待缓存" }, null);
				// 如果有等待缓存的任务，设置为缓存中并开始下载
				if (cursor != null && cursor.getCount() != 0) {
					DownloadItem downloadItem = new DownloadItem();
					// With no sort order, the first waiting row in the table's default order is
					// chosen.
					cursor.moveToFirst();
					downloadItem.fvid = cursor.getString(cursor
							.getColumnIndexOrThrow(DataHelper.DOWNLOAD_FVID));
					// The row is marked running before startDownload, so any later downloadNext
					// call sees a running row and waits.
					ContentValues values = new ContentValues();
					values.put(DataHelper.DOWNLOAD_STATUS, "缓存中...");
					mContentResolver.update(OfflineProvider.OFFLINE_URI,
							values, DataHelper.DOWNLOAD_FVID + " = ?",
							new String[] { downloadItem.fvid });
					downloadItem.title = cursor.getString(cursor
							.getColumnIndexOrThrow(DataHelper.DOWNLOAD_TITLE));
					Trace.d("offline", "没有正在下载的任务，开始下载 ："
							+ downloadItem.title);
					downloadItem.filesize = cursor.getInt(cursor
							.getColumnIndexOrThrow(DataHelper.DOWNLOAD_FILESIZE));
					downloadItem.status = "缓存中...";
					downloadItem.videoUrl = cursor.getString(cursor
							.getColumnIndexOrThrow(DataHelper.DOWNLOAD_VIDEO_URL));
					downloadItem.completeSize = cursor.getInt(cursor
							.getColumnIndexOrThrow(DataHelper.DOWNLOAD_COMPLETE_SIZE));
					// Closed before startDownload, which may hand the item to the download
					// manager.
					cursor.close();
					startDownload(downloadItem);
				} else {
					if (cursor != null) {
						cursor.close();
					}

					// Reached when no row is running or waiting, for example when the list is
					// empty or the last waiting item has been taken.
					notifyCacheComplete();
					Trace.d("offline", "没有正在下载的任务，也没有正在等待的任务");
				}

			}
		}
		// 如果有正在下载的任务，不做任何操作，等待下载回调
	}

	/**
	 * Moves the running row and every waiting row to the automatic pause value and sets the
	 * manager's cancel flag. It does not call downloadNext, so nothing starts until
	 * reOpenForwifiAuto or another action runs.
	 */
	public void pauseAllDownloading_3gapi() {

		// 把所有正在下载和等待下载的任务设置为暂停
		Cursor downloadingCursor = mContentResolver
				.query(OfflineProvider.OFFLINE_URI,
						new String[] { DataHelper.DOWNLOAD_ID,
								DataHelper.DOWNLOAD_FVID,
								DataHelper.DOWNLOAD_TITLE,
								DataHelper.DOWNLOAD_FILESIZE,
								DataHelper.DOWNLOAD_STATUS,
								DataHelper.DOWNLOAD_VIDEO_URL,
								DataHelper.DOWNLOAD_COMPLETE_SIZE,
								DataHelper.DOWNLOAD_PIC },
						DataHelper.DOWNLOAD_STATUS + " = ?",
						new String[] { "缓存中..." }, null);
		if (downloadingCursor != null) {
			if (mDownloadManager != null) {

				mDownloadManager.setCancel(true);
			}
			// Only the first running row is changed; downloadNext starts a new row only when none
			// is running.
			if (downloadingCursor.moveToFirst()) {

				String flvid = downloadingCursor
						.getString(downloadingCursor
								.getColumnIndexOrThrow(DataHelper.DOWNLOAD_FVID));
				ContentValues values = new ContentValues();
				values.put(DataHelper.DOWNLOAD_STATUS, "暂停 ");
				mContentResolver.update(OfflineProvider.OFFLINE_URI, values,
						DataHelper.DOWNLOAD_FVID + " = ?",
						new String[] { flvid });
			}
			downloadingCursor.close();
		}

		Cursor cursor = mContentResolver
				.query(OfflineProvider.OFFLINE_URI,
						new String[] { DataHelper.DOWNLOAD_ID,
								DataHelper.DOWNLOAD_FVID,
								DataHelper.DOWNLOAD_TITLE,
								DataHelper.DOWNLOAD_FILESIZE,
								DataHelper.DOWNLOAD_STATUS,
								DataHelper.DOWNLOAD_VIDEO_URL,
								DataHelper.DOWNLOAD_COMPLETE_SIZE,
								DataHelper.DOWNLOAD_PIC },
						DataHelper.DOWNLOAD_STATUS + " = ?",
						new String[] { "等待缓存" }, null);
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String flvid = cursor
						.getString(cursor
								.getColumnIndexOrThrow(DataHelper.DOWNLOAD_FVID));
				ContentValues values = new ContentValues();
				values.put(DataHelper.DOWNLOAD_STATUS, "暂停 ");
				mContentResolver.update(OfflineProvider.OFFLINE_URI, values,
						DataHelper.DOWNLOAD_FVID + " = ?", new String[] { flvid });
				cursor.moveToNext();
			}
			cursor.close();
		}

	}

	// 恢复自动缓存的时候，把自动暂停（"暂停 "）的任务设置为等待缓存
	public void reOpenForwifiAuto() {
		// Cleared before downloadNext below starts a download, undoing setCancel(true) from
		// pauseAllDownloading_3gapi.
		mDownloadManager.setCancel(false);
		// Matches only "暂停 " with the trailing space: rows paused by the user or for low space
		// stay as they are.
		Cursor cursor = mContentResolver.query(OfflineProvider.OFFLINE_URI,
				new String[] { DataHelper.DOWNLOAD_ID,
						DataHelper.DOWNLOAD_FVID, DataHelper.DOWNLOAD_TITLE,
						DataHelper.DOWNLOAD_FILESIZE,
						DataHelper.DOWNLOAD_STATUS,
						DataHelper.DOWNLOAD_VIDEO_URL,
						DataHelper.DOWNLOAD_COMPLETE_SIZE,
						DataHelper.DOWNLOAD_PIC }, DataHelper.DOWNLOAD_STATUS
						+ " = ?", new String[] { "暂停 " }, null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String fvid = cursor
						.getString(cursor
								.getColumnIndexOrThrow(DataHelper.DOWNLOAD_FVID));
				ContentValues values = new ContentValues();
				values.put(DataHelper.DOWNLOAD_STATUS, "等待缓存");
				mContentResolver.update(OfflineProvider.OFFLINE_URI, values,
						DataHelper.DOWNLOAD_FVID + " = ?", new String[] { fvid });
				cursor.moveToNext();
			}
			cursor.close();
			// Called only when the query returned a cursor, even if that cursor held no rows.
			downloadNext(false);
		}

	}

	/**
	 * Maps each DownloadItem field stored in the table except _id, which SQLite assigns on insert.
	 */
	private ContentValues getContentValues(DownloadItem downloadItem) {
		ContentValues values = new ContentValues();
		values.put(DataHelper.DOWNLOAD_COMPLETE_SIZE, downloadItem.completeSize);
		values.put(DataHelper.DOWNLOAD_FILESIZE, downloadItem.filesize);
		values.put(DataHelper.DOWNLOAD_FVID, downloadItem.fvid);
		values.put(DataHelper.DOWNLOAD_PIC, downloadItem.pic);
		values.put(DataHelper.DOWNLOAD_STATUS, downloadItem.status);
		values.put(DataHelper.DOWNLOAD_TITLE, downloadItem.title);
		values.put(DataHelper.DOWNLOAD_VIDEO_URL, downloadItem.videoUrl);
		return values;
	}

	// 缓存完成时通知
	private void notifyCacheComplete() {
		boolean alive = mSettingPreference.getBoolean("ALIVE", false);
		String caching = Preference.getPreferenceInfo("app_info", mContext,
				"caching");
		// Posts only when ALIVE in "setting" is false and the caching value under app_info is the
		// string "true".
		if (!alive && caching.equals("true")) {
			NotificationManager nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(
					android.R.drawable.stat_sys_download_done, mContext
							.getResources().getString(
									R.string.activityoffline_notification_complete), System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;
			Intent i = new Intent(mContext, ActivityOffline.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// R.string.app_name serves as both request code and notification id, so each new
			// completion notice replaces the last one, and FLAG_UPDATE_CURRENT updates the
			// existing PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(mContext, mContext.getResources().getString(
					R.string.activityoffline_notification_title), mContext
					.getResources().getString(
							R.string.activityoffline_notification_complete_content),
					contentIntent);
			nm.notify(R.string.app_name, n);

		}

	}
}
