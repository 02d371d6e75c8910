/*
 * Downloads an APK from a URL passed in a start intent, saves it in app-private storage as
 * <package>.apk and shows progress in an ongoing notification, then either opens the package
 * installer or reports failure and deletes the file. onStart reads the title and action, and
 * doDownload sets Application56.isDownload, builds the progress notification and launches
 * DownloadTask. The task's progress callbacks rewrite that same notification, and onPostExecute
 * replaces it with a completion or failure notice under the same id 0. The isDownload flag stays
 * true until onPostExecute runs, whatever the outcome.
 */
package com.sylera.verticalclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.sylera.verticalclient.common.Application56;
import com.sylera.weibojianghu.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {

	private NotificationManager mManager;
	private Notification mNotification;
	private String mNotifyTitle;
	private Context mContext;

	/**
	 * Broadcast action sent by sendDownCompleteBroadcast just before the install screen is opened.
	 */
	public final static String ACTION_DOWNLOAD_COMPLETE = "com.wole.action.DOWNLOAD_COMPLETE";

	/**
	 * onStart only starts a download for this action; NOTIFY_TITLE and APK_URL are the extra keys
	 * read from the same intent.
	 */
	public final static String APK_DOWNLOAD = "apk_download";
	public final static String NOTIFY_TITLE = "notify_title";
	public final static String APK_URL = "apk_url";

	/**
	 * Result code doInBackground returns on success; any failure returns -1 instead.
	 */
	private static final Integer SUCCESS = 1;

	private boolean updateCanceled = false;

	/**
	 * Last percent pushed to the notification, so the loop publishes only when the value rises by
	 * at least one point; it is reset at the start of each task.
	 */
	private int oldPercent = 0;

	/**
	 * Returns null, so the service cannot be bound and is driven only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Placeholder notification; initNotification replaces it before any progress update reads
		// its content view.
		mNotification = new Notification(
				android.R.drawable.stat_sys_download, mContext
						.getText(R.string.download_ing), System
						.currentTimeMillis());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null && intent.getAction() != null) {
			// Read before the action check so every later notification uses this title; it is null
			// when the extra is absent.
			mNotifyTitle = intent.getStringExtra(DownloadService.NOTIFY_TITLE);
			if (intent.getAction().equals(DownloadService.APK_DOWNLOAD)) {
				doDownload(intent);
			}
		}
	}

	private void initNotification() {
		RemoteViews view = new RemoteViews(getPackageName(),
				R.layout.notification_downloading);
		view.setTextViewText(R.id.txtName, mNotifyTitle);
		view.setImageViewResource(R.id.imgIcon,
				android.R.drawable.stat_sys_download);
		// The bar starts indeterminate because the total size is not known yet; doUpdateProgress
		// switches it to determinate.
		view.setProgressBar(R.id.barProgress, 100, 0, true);
		view.setTextViewText(R.id.txtProgress, "0%");
		mNotification = new Notification(
				android.R.drawable.stat_sys_download, mContext
						.getText(R.string.download_ing), System
						.currentTimeMillis());
		mNotification.icon = android.R.drawable.stat_sys_download;
		// FLAG_NO_CLEAR keeps the progress notice from being swept away while the download runs.
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		Intent notificationIntent = new Intent(this, getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getService(
				DownloadService.this, 0, notificationIntent, 0);

		mNotification.contentView = view;
		mNotification.contentIntent = contentIntent;
		// Id 0 is shared with the completion and failure notices, so they replace this one in
		// place.
		mManager.notify(0, mNotification);
	}

	private void doDownload(Intent intent) {
		String url = intent.getStringExtra(DownloadService.APK_URL);
		// Without a URL nothing happens: no flag, no notification and no task.
		if (url != null) {
			Application56.isDownload = true;
			initNotification();
			new DownloadTask().execute(url);
		}
	}

	private void doUpdateProgress(int percent) {

		// Reuses the content view set in initNotification, so this must only run after it;
		// re-posting under id 0 refreshes the bar.
		RemoteViews view = mNotification.contentView;
		view.setProgressBar(R.id.barProgress, 100, percent, false);
		view.setTextViewText(R.id.txtProgress, percent + "%");

		mManager.notify(0, mNotification);
	}

	private void doNotifyComplete() {
		
		PendingIntent pIntent = PendingIntent.getService(this, 0, new Intent(),
				0);
		Notification notification = new Notification(
				R.drawable.stat_sys_install_complete, mContext
						.getString(R.string.download_complete), System
						.currentTimeMillis());

		notification.setLatestEventInfo(this, mNotifyTitle, mContext
				.getString(R.string.download_complete), pIntent);
		// Cannot be removed by a clear-all, but disappears once tapped.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_AUTO_CANCEL;
		mManager.notify(0, notification);
	}

	private void doNotifyFailure() {
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(),
				0);
		Notification notification = new Notification(
				android.R.drawable.stat_sys_warning, mContext
						.getString(R.string.download_failure), System
						.currentTimeMillis());

		notification.setLatestEventInfo(this, mNotifyTitle, mContext
				.getString(R.string.download_failure), pIntent);
		// Only auto-cancel is set here, so the failure notice can also be cleared normally.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mManager.notify(0, notification);
	}

	private void doInstall() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Same path DownloadTask wrote to, since openFileOutput stores files in getFilesDir().
		intent.setDataAndType(Uri.fromFile(new File(mContext.getFilesDir()
				.getPath()
				+ "/" + getPackageName() + ".apk")),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private boolean deleteAPK(Context context) {
		String rootPath = context.getFilesDir().getPath();
		File file = new File(rootPath + "/" + context.getPackageName() + ".apk");
		// Returns false when the file is missing, otherwise whether the delete succeeded.
		return file.exists() ? file.delete() : false;
	}

	private void sendDownCompleteBroadcast() {
		Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
		sendBroadcast(intent);
	}

	private class DownloadTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Runs on a background thread and copies the stream in 32 KiB chunks; any exception closes
		 * both streams and yields -1.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			oldPercent = 0;
			BufferedInputStream inputStream = null;
			FileOutputStream outputStream = null;
			try {
				URL url = new URL(params[0]);

				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000);
				inputStream = new BufferedInputStream(conn.getInputStream());
				int fileSize = conn.getContentLength();

				String savePath = mContext.getPackageName() + ".apk";
				// Opened world-readable under the same name that doInstall and deleteAPK build
				// from getFilesDir().
				outputStream = mContext.openFileOutput(savePath, MODE_WORLD_READABLE);
				byte[] buffer = new byte[32 * 1024];
				int readCurrent;
				int readCount = 0;

				while ((readCurrent = inputStream.read(buffer)) > 0 && !updateCanceled) {
					outputStream.write(buffer, 0, readCurrent);
					readCount += readCurrent;
					// Example: with a 1,000,000-byte body and full 32,768-byte reads, the first
					// read gives 3 and the second 6, and each is published because it rose by at
					// least 1. When the length is unknown, getContentLength returns -1 and the
					// fileSize check stops all progress updates.
					int percent = (int) (readCount * 100.0f / fileSize);
					if (fileSize > 0 && (percent - oldPercent) >= 1) {
						oldPercent = percent;
						publishProgress(percent);
					}
				}

				inputStream.close();
				outputStream.close();
				return SUCCESS;
			} catch (Exception e) {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}

				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}

				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == SUCCESS) {
				sendDownCompleteBroadcast();
				doNotifyComplete();
				doInstall();
			} else {
				doNotifyFailure();
				deleteAPK(mContext);
			}
			Application56.isDownload = false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			doUpdateProgress(values[0]);
		}
  
	}



}
