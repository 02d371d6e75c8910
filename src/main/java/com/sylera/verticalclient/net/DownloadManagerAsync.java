/*
 * Downloads a video for the offline queue in resumable chunks, tracking progress in the
 * OfflineProvider row keyed by fvid. bpDownload fetches the video's metadata and getModel picks a
 * qvga or qqvga file URL. doDownload then starts a DownloadAsyTask, which sends a ranged GET from
 * completeSize, writes into a RandomAccessFile at savePath and stores the new completeSize after
 * every chunk. The row's status column also controls the task: it keeps writing only while status
 * reads "缓存中...". When an exception occurs, a retry message goes to mHandler, which runs
 * bpDownload again after three seconds.
 */
package com.sylera.verticalclient.net;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sylera.verticalclient.data.OfflineProvider;
import com.sylera.verticalclient.data.OfflineQueue;
import com.sylera.verticalclient.model.DownloadItem;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.verticalclient.util.ViewUtils;
import com.sylera.weibojianghu.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DownloadManagerAsync {

	/**
	 * Message code for a delayed retry; mHandler turns it back into a bpDownload call.
	 */
	private static final int FILE_DOWNLOAD_RETRY = 1;

	/**
	 * The most recent task; doDownload flags it as manually cancelled before replacing it, so an
	 * older task stops at its next chunk.
	 */
	private DownloadAsyTask mAsyTask;

	private DownloadManagerAsync(Context context, DownloadListener downloadListener) {
		mContext = context;
		mDownloadListener = downloadListener;
		mContentResolver = mContext.getContentResolver();
	}

	private Context mContext;
	private DownloadListener mDownloadListener;

	private static DownloadManagerAsync instance;

	/**
	 * The instance is created once, but every call overwrites its context and listener, so the
	 * latest caller receives callbacks, including those from a task that is already running.
	 */
	public static DownloadManagerAsync getInstance(Context context, DownloadListener downloadListener) {
		if (instance == null) {
			instance = new DownloadManagerAsync(context, downloadListener);
		}
		instance.mContext = context;
		instance.mDownloadListener = downloadListener;
		return instance;
	}

	private boolean mCancel = false;
	private boolean mPause = false;

	public interface DownloadListener {
		/**
		 * 下载完成
		 */
		public void onDownloadComplete();

		/**
		 * 下载错误
		 * 
		 * @param errorInfo
		 */
		public void onDownloadError(String tvid, String errorInfo);

	}

	public void setPause(boolean isPause) {
		mPause = isPause;
	}

	public void setCancel(boolean isCancel) {
		mCancel = isCancel;
	}

	private DownloadItem item;
	/**
	 * Destination path, set on each bpDownload call and read by the running task when it opens the
	 * file.
	 */
	private String savePath;

	/**
	 * If the destination file no longer exists, resets the row's completeSize to 0 so the next
	 * ranged request starts from the first byte.
	 */
	private void checkFile(DownloadItem downloadItem, String savePath) {
		File saveFile = new File(savePath);
		if (!saveFile.exists()) {
			ContentValues values = new ContentValues();
			values.put("completeSize", 0);
			mContentResolver.update(OfflineProvider.OFFLINE_URI, values, "fvid = ?",
					new String[] { downloadItem.fvid });
		}
	}

	private ContentResolver mContentResolver;

	/**
	 * Returns silently on a null item or fvid; otherwise fetches fresh metadata asynchronously and
	 * continues in the callback, so the download begins only after the response arrives.
	 */
	public void bpDownload(DownloadItem downloadItem, String path) {
		if (downloadItem == null) {
			return;
		}
		if (downloadItem.fvid == null) {
			return;
		}
		savePath = path;

		String url = "http://vxml.56.com/mobile/" + downloadItem.fvid + "/?src=3gapi";
		ResourceManager.getJSONObject(mContext, url, false, new ResourceCallback() {
			@Override
			public void GetResourceCallback(Object result) {
				JSONObject data = null;
				try {
					data = new JSONObject(result.toString());
					// Any status other than 1 ends the callback with no pause, toast or download.
					if (data.optInt("status") != 1) {
						return;
					}
					data = data.optJSONObject("info");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If parsing failed, data is still null and a blank item is checked instead, which
				// leads to the pause branch whenever its videoUrl is empty.
				DownloadItem item = data == null ? new DownloadItem() : getModel(data);
				if (TextUtils.isEmpty(item.videoUrl)) {
					// 获取的视频url为null
					OfflineQueue.getInstance(mContext).pauseDownload(downloadItem.fvid);
					ViewUtils.showSingleToast(mContext, mContext.getResources().getString(
							R.string.resource_not_find));
				} else {
					// Only the URL is copied; the caller's completeSize and filesize stay as they
					// are, so the download resumes where it stopped.
					downloadItem.videoUrl = item.videoUrl;
					Trace.d("offline",
							"下载前根据数据库fvid去网络重新获取videoUrl后获取的视频路径：" + item.videoUrl);
					doDownload(downloadItem, savePath);
				}
			}
		});
	}

	private void doDownload(DownloadItem item, String savePath) {
		if (mAsyTask != null) {
			mAsyTask.setManulCancel(true);
		}
		mAsyTask = new DownloadAsyTask();
		mAsyTask.execute(item);
	}

	/**
	 * Retry messages carry the item and savePath in their data bundle; replaying bpDownload
	 * fetches a fresh URL before downloading again.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILE_DOWNLOAD_RETRY:
				Bundle bundle = msg.getData();
				DownloadItem item = (DownloadItem) bundle.getSerializable("downloadItem");
				String savePath = bundle.getString("savePath");
				bpDownload(item, savePath);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Scans rfiles and keeps the last qqvga and the last qvga entry. With default_format_qqvga
	 * set, only qqvga is accepted; otherwise qvga is preferred and qqvga is the fallback. Example:
	 * qvga 5000000 and qqvga 2000000 with the setting off gives filesize 5000000 and the qvga URL.
	 * If no entry is accepted, videoUrl stays unset.
	 */
	private DownloadItem getModel(JSONObject data) {
		DownloadItem item = new DownloadItem();
		item.fvid = data.optString("vid");
		item.completeSize = 0L;
		JSONArray files_array = data.optJSONArray("rfiles");
		SharedPreferences sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean qqvgaOnly = sp.getBoolean("default_format_qqvga", false);
		long qqvgaFileSize = 0L;
		long qvgaFileSize = 0L;
		String qvgaUrl = null, qqvgaUrl = null;

		int fileCount = files_array.length();
		for (int i = 0; i < fileCount; i++) {
			JSONObject fileData = files_array.optJSONObject(i);
			String type = fileData.optString("type");
			if (type.equals("qqvga")) {
				// A missing filesize comes back from optString as "", which Long.parseLong rejects
				// with NumberFormatException.
				qqvgaFileSize = Long.parseLong(fileData.optString("filesize"));
				qqvgaUrl = fileData.optString("url");

			}
			if (type.equals("qvga")) {
				qvgaFileSize = Long.parseLong(fileData.optString("filesize"));
				qvgaUrl = fileData.optString("url");
			}
		}
		if (qqvgaOnly) {
			// 手机只能播放qqvga格式
			if (qqvgaUrl != null) {
				item.filesize = qqvgaFileSize;
				item.videoUrl = qqvgaUrl;
				Trace.d("offline", "当前手机只能播放QQVGA格式，qqvgaUrl:" + qqvgaUrl);
			}

		} else {
			// 手机优先选取qvga
			if (qvgaUrl != null) {
				item.filesize = qvgaFileSize;
				item.videoUrl = qvgaUrl;
				Trace.d("offline", "当前取的格式为 qvgaUrl:" + qvgaUrl);
			} else if (qqvgaUrl != null) {
				item.filesize = qqvgaFileSize;
				item.videoUrl = qqvgaUrl;
				Trace.d("offline", "当前取的格式为 qqvgaUrl:" + qqvgaUrl);
			}
		}
		item.pic = data.optString("img");
		item.status = "等待缓存";
		item.title = data.optString("Subject");
		return item;
	}

	class DownloadAsyTask extends AsyncTask<DownloadItem, Integer, Boolean> {

		/**
		 * Set only by doDownload when a newer task takes over; checked once per chunk.
		 */
		private boolean isManulCancel = false; // 手动cancel

		private void setManulCancel(boolean isManulCancel) {
			this.isManulCancel = isManulCancel;
		}

		@Override
		protected Boolean doInBackground(DownloadItem... params) {
			HttpURLConnection connection = null;
			RandomAccessFile rfile = null;
			InputStream is = null;
			Cursor cursor = null;
			DownloadItem item = null;
			try {
				item = params[0];
				URL url = new URL(item.videoUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestMethod("GET");
				// Asks the server for bytes from completeSize onward, which is what lets an
				// interrupted file resume.
				connection.setRequestProperty("Range", "bytes=" + item.completeSize + "-");
				int contentLength = connection.getContentLength();
				// On a ranged reply the length is the remainder, so it is taken as the full size
				// only when starting from 0; it is then saved to the row as filesize.
				if (item.completeSize == 0 && item.filesize != contentLength) {
					item.filesize = contentLength;
					String where = "fvid = ?";
					String[] whereArgs = { item.fvid };
					ContentValues contentValues = new ContentValues();
					contentValues.put("filesize", item.filesize);
					mContentResolver.update(OfflineProvider.OFFLINE_URI, contentValues,
							where, whereArgs);
				}
				// Mode "rwd" writes file content to the device synchronously. A new, empty file is
				// preallocated to filesize; an existing one is positioned at completeSize.
				rfile = new RandomAccessFile(savePath, "rwd");
				if (rfile.length() == 0L) {
					rfile.setLength(item.filesize);
				} else {
					rfile.seek(item.completeSize);
				}
				is = connection.getInputStream();
				int readCount = 0;
				int len = 0;
				byte[] buf;
				// The chunk size is 200 KB on Wi-Fi and 100 KB otherwise; len is the fill target
				// for each chunk.
				if (Tools.getAPNType(mContext) == Tools.WIFI) {
					buf = new byte[1024 * 200];
					len = buf.length;
				} else {
					buf = new byte[1024 * 100];
					len = buf.length;
				}
				String status = "";
				while ((readCount = is.read(buf)) != -1) {
					// 剩余空间是否小于56M
					long memory = Tools.readSDCard("Byte");
					// 56 MB is 58,720,256 bytes; below that, every row in "缓存中..." or "等待缓存"
					// becomes "暂停 " and the task returns false.
					long minMemory = 1024 * 1024 * 56;
					if (memory < minMemory) {
						String where = "status = ? ";
						String[] whereArgs = { "缓存中..." };
						ContentValues contentValues = new ContentValues();
						contentValues.put("status", "暂停 ");
						mContext.getContentResolver().update(OfflineProvider.OFFLINE_URI, contentValues,
								where, whereArgs);
						String where2 = "status = ? ";
						String[] whereArgs2 = { "等待缓存" };
						ContentValues contentValues2 = new ContentValues();
						contentValues2.put("status", "暂停 ");
						mContext.getContentResolver().update(OfflineProvider.OFFLINE_URI,
								contentValues2, where2, whereArgs2);
						return false;
					}
					int total = 0;
					total += readCount;
					// Keeps reading until the buffer is full or the stream ends. Example: with 100
					// KB, a first read of 8 KB is topped up to 102,400 bytes, so only the last
					// chunk can be short.
					while (total < len && (readCount = is.read(buf, total, len - total)) != -1) {
						total += readCount;
					}
					Trace.d("offline", Thread.currentThread().getName() + "  .."
							+ item.fvid);
					// Re-reading the status each chunk lets other code stop the task by changing
					// the row; a missing row gives an empty status, which also ends the loop.
					cursor = mContentResolver.query(OfflineProvider.OFFLINE_URI, new String[] { "status" },
							"fvid = ?", new String[] { item.fvid }, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						status = cursor.getString(cursor.getColumnIndex("status"));
						cursor.close();
					} else {
						status = "";
					}
					// The break comes before the write, so the chunk just read is discarded and
					// the stored completeSize still matches the bytes on disk.
					if (!status.equals("缓存中...") || isManulCancel) {
						break;
					}
					rfile.write(buf, 0, total);
					// Progress is saved after each write, so a later resume starts exactly after
					// the last chunk written.
					item.completeSize += total;
					String where = "fvid = ?";
					String[] whereArgs = { item.fvid };
					ContentValues contentValues = new ContentValues();
					contentValues.put("completeSize", item.completeSize);
					mContentResolver.update(OfflineProvider.OFFLINE_URI, contentValues,
							where, whereArgs);
				}
				// Reached with status still "缓存中..." only when the stream ran out. The stored
				// completeSize and filesize are compared, and if they are equal the row is marked
				// "缓存完成" and the listener is notified.
				if (status.equals("缓存中...")) {
					cursor = mContentResolver.query(OfflineProvider.OFFLINE_URI, new String[] { "completeSize",
							"filesize" }, "fvid = ?", new String[] { item.fvid }, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						int completeSize = cursor.getInt(cursor.getColumnIndexOrThrow("completeSize"));
						int totalSize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
						if (completeSize == totalSize) {
							// 表示缓存完成
							ContentValues values = new ContentValues();
							values.put("status", "缓存完成");
							mContentResolver.update(OfflineProvider.OFFLINE_URI, values,
									"fvid = ?", new String[] { item.fvid });
							mDownloadListener.onDownloadComplete();
						}
						cursor.close();
					} else {
						ContentValues values = new ContentValues();
						values.put("status", "缓存完成");
						mContentResolver.update(OfflineProvider.OFFLINE_URI, values, "fvid = ?",
								new String[] { item.fvid });
						mDownloadListener.onDownloadComplete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// With under 100 KB free, reports "暂停(空间不足)" and gives up without retrying.
				long kbMemory = Tools.readSDCard("KB");
				if (kbMemory < 100) {
					mDownloadListener.onDownloadError(item.fvid, "暂停(空间不足)");
					return null;
				}
				if (item == null) {
					return false;
				}
				// Schedules a retry in 3000 ms while retryCount, read before it is incremented, is
				// below 3; after that, reports error "暂停 ".
				if (item.retryCount++ < 3) {
					// 出现异常错的时候进行重试
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("downloadItem", item);
					mBundle.putString("savePath", savePath);
					Message msg = mHandler.obtainMessage(FILE_DOWNLOAD_RETRY, mBundle);
					msg.setData(mBundle);
					mHandler.sendMessageDelayed(msg, 3000L);
				} else {
					mDownloadListener.onDownloadError(item.fvid, "暂停 ");
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (cursor != null) {
						cursor.close();
					}
					if (rfile != null) {
						rfile.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

}
