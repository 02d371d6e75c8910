/*
 * Downloads a new APK of the app from a URL given in an APK_UPDATE start intent and shows progress
 * in a notification titled with the app name. On success it opens the installer for <package>.apk
 * in private storage; on failure it posts a failure notice and deletes the file through Tools.
 * doUpdate sets the static updating flag and builds the progress notification before it starts
 * DownloadTask. The task sets Application56.isUpdate while it works and clears it, along with
 * isDownForceClose, in a finally block. updating is cleared inside doNotifyComplete and
 * doNotifyFailure, so it stays true until the main-thread result handling runs.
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
import com.sylera.verticalclient.util.Tools;
import com.sylera.weibojianghu.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class UpdateService extends Service {

	private NotificationManager mManager;
	private Notification mNotification;
	private Context mContext;

	public final static String TAG = "UpdateService";

	public final static String APK_UPDATE = "apk_update";
	public final static String APK_URL = "apk_url";

	/**
	 * Public and static, so it can be read without a service instance; it is true from doUpdate
	 * until a result notice is posted.
	 */
	public static boolean updating = false;

	private boolean updateCanceled = false;

	/**
	 * Last published percent, reset at the start of each task so that a rerun counts from 0.
	 */
	private int oldPercent = 0;

	/**
	 * Returns null, so the service cannot be bound and is driven only by start intents.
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
		// Placeholder until initNotification builds the real notification with the progress
		// layout.
		mNotification = new Notification(
				android.R.drawable.stat_sys_download, mContext
						.getText(R.string.download_ing), System
						.currentTimeMillis());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals(UpdateService.APK_UPDATE)) {
				doUpdate(intent);
			}
		}
	}

	private void initNotification() {
		RemoteViews view = new RemoteViews(getPackageName(),
				R.layout.notification_downloading);
		// The title is always the app name rather than an intent extra.
		view.setTextViewText(R.id.txtName, mContext.getText(R.string.app_name));
		view.setImageViewResource(R.id.imgIcon,
				android.R.drawable.stat_sys_download);
		// Indeterminate until the first published percent makes it determinate.
		view.setProgressBar(R.id.barProgress, 100, 0, true);
		view.setTextViewText(R.id.txtProgress, "0%");
		mNotification = new Notification(
				android.R.drawable.stat_sys_download, mContext
						.getText(R.string.download_ing), System
						.currentTimeMillis());
		mNotification.icon = android.R.drawable.stat_sys_download;
		// FLAG_NO_CLEAR keeps the notice during the download; id 0 lets later notices replace it
		// in place.
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		Intent notificationIntent = new Intent(this, getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getService(
				UpdateService.this, 0, notificationIntent, 0);

		mNotification.contentView = view;
		mNotification.contentIntent = contentIntent;
		mManager.notify(0, mNotification);
	}

	private void doUpdate(Intent intent) {
		String url = intent.getStringExtra(UpdateService.APK_URL);
		// No URL means no flag, no notification and no task.
		if (url != null) {
			updating = true;
			initNotification();
			new DownloadTask().execute(url);
		}
	}

	private void doUpdateProgress(int percent) {

		// Depends on initNotification having set contentView; re-posting under id 0 refreshes the
		// bar.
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

		notification.setLatestEventInfo(this, mContext
				.getString(R.string.app_name), mContext
				.getString(R.string.download_complete), pIntent);
		// Cannot be removed by a clear-all, but is cancelled on tap.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_AUTO_CANCEL;
		mManager.notify(0, notification);
		// Cleared here on the main thread, and likewise in doNotifyFailure.
		updating = false;
	}

	private void doNotifyFailure() {
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(),
				0);
		Notification notification = new Notification(
				android.R.drawable.stat_sys_warning, mContext
						.getString(R.string.download_failure), System
						.currentTimeMillis());

		notification.setLatestEventInfo(this, mContext
				.getString(R.string.app_name), mContext
				.getString(R.string.download_failure), pIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mManager.notify(0, notification);
		updating = false;
	}

	private void doInstall() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Must match where openFileOutput wrote, which is getFilesDir().
		intent.setDataAndType(Uri.fromFile(new File(mContext.getFilesDir()
				.getPath()
				+ "/" + getPackageName() + ".apk")),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private class DownloadTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Set inside the outer try so the finally block resets it even when the download
				// throws or returns early.
				Application56.isUpdate = true;
				oldPercent = 0;
				BufferedInputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					URL url = new URL(params[0]);

					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(10000);
					// A read that stalls for 20 s throws a timeout, which the catch turns into -1.
					conn.setReadTimeout(20000);
					inputStream = new BufferedInputStream(conn.getInputStream());
					int fileSize = conn.getContentLength();

					String savePath = mContext.getPackageName() + ".apk";
					outputStream = mContext.openFileOutput(savePath,
							MODE_WORLD_READABLE);
					byte[] buffer = new byte[32 * 1024];
					int readCurrent;
					int readCount = 0;

					while ((readCurrent = inputStream.read(buffer)) > 0
							&& !updateCanceled) {
						outputStream.write(buffer, 0, readCurrent);
						readCount += readCurrent;
						// Example: for a 2,000,000-byte file, 65,536 bytes read gives 3 (3.27
						// truncated). Later reads are published only once the value is at least
						// one point above oldPercent. A missing length gives -1 and suppresses all
						// progress.
						int percent = (int) (readCount * 100.0f / fileSize);
						if (fileSize > 0 && (percent - oldPercent) >= 1) {
							oldPercent = percent;
							publishProgress(percent);
						}
					}

					inputStream.close();
					outputStream.close();
					return 1;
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
			} finally {
				// Runs for success and failure alike, before onPostExecute runs on the main
				// thread.
				Application56.isDownForceClose = false;
				Application56.isUpdate = false;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Success posts the completion notice before launching the installer; failure posts
			// the failure notice and deletes the partial APK.
			if (result == 1) {
				doNotifyComplete();
				doInstall();
			} else {
				doNotifyFailure();
				Tools.deleteAPK(mContext);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			doUpdateProgress(values[0]);
		}
	}

}
