/*
 * Keeps an offline video download queue running and exposes it to clients through the
 * IOfflineService binder. On creation it takes the shared OfflineQueue, asks it to continue with
 * the next download, and registers a receiver that pauses or resumes downloads as connectivity
 * changes; onDestroy unregisters that receiver. An added item passes judgmentDownload, then a
 * free-space check, then a network check before it reaches the queue. Remove, pause, start and
 * next calls are passed straight to the queue.
 */
package com.sylera.verticalclient.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.sylera.verticalclient.activity.ActivityNoSpaceDialog;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.data.DataHandler;
import com.sylera.verticalclient.data.OfflineProvider;
import com.sylera.verticalclient.data.OfflineQueue;
import com.sylera.verticalclient.model.DownloadItem;
import com.sylera.verticalclient.util.MomoMedia;
import com.sylera.verticalclient.util.Tools;
import com.sylera.weibojianghu.R;

public class ServiceOffline extends Service {
	private OfflineQueue mOfflineQueue;
	private NetworkChangeReceiver mNetworkChangeReceiver;
	private SharedPreferences mSettingPreference;
	private OfflineService mOfflineService;

	@Override
	public void onCreate() {
		super.onCreate();
		mOfflineService = new OfflineService();
		// These preferences hold the "wifi" and "net2G3G" switches that NetworkChangeReceiver
		// reads.
		mSettingPreference = getSharedPreferences("setting", MODE_PRIVATE);
		mOfflineQueue = OfflineQueue.getInstance(this);
		mOfflineQueue.downloadNext(true);
		registBroadcast();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mNetworkChangeReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mOfflineService;
	}

	/**
	 * Binder calls arrive on binder threads; offlineAdd locks on the class object so that two adds
	 * of the same fvid cannot both pass the duplicate check.
	 */
	class OfflineService extends IOfflineService.Stub {

		@Override
		public void offlineAdd(String fvid, String title, String picUrl,
				String size) throws RemoteException {
			synchronized (OfflineService.class) {
				if (judgmentDownload(fvid, title)) {
					DownloadItem downloadItem = new DownloadItem();
					downloadItem.status = "等待缓存";
					downloadItem.completeSize = 0;
					downloadItem.fvid = fvid;
					try {
						// An unparsable size becomes 0, so only the 56 MiB free-space margin then
						// matters.
						downloadItem.filesize = Long.parseLong(size);
					} catch (NumberFormatException e) {
						downloadItem.filesize = 0;
					}
					downloadItem.pic = picUrl;
					downloadItem.title = title;

					long sdLeftSpace = Tools.readSDCard("Byte");
					// The file must fit and also leave at least 56 MiB (58,720,256 units, the same
					// unit as filesize) free. For example, a 100 MiB file with 150 MiB free leaves
					// 50 MiB, so the no-space dialog opens instead.
					if (downloadItem.filesize <= sdLeftSpace
							&& (sdLeftSpace - downloadItem.filesize) >= 56 * 1024 * 1024) {
						int apnType = Tools
								.getAPNType(ServiceOffline.this);
						// The item is queued only on mobile data or Wi-Fi; otherwise only the
						// network-error toast is shown and nothing is added.
						if (apnType == Tools.MOBILE || apnType == Tools.WIFI) {
							mOfflineQueue.add2Queue(downloadItem);
						}
						Toast.makeText(
								ServiceOffline.this,
								getResources().getString(
										apnType == Tools.MOBILE || apnType == Tools.WIFI ? R.string.serviceoffline_success
												: R.string.network_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Application56.mInterupt = true;
						Intent intent = new Intent(ServiceOffline.this,
								ActivityNoSpaceDialog.class);
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// a service context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ServiceOffline.this.startActivity(intent);
					}
				}

			}
		}

		@Override
		public void offlineRemove(String fvid) throws RemoteException {
			// The file is deleted before the space-update broadcast goes out, and the queue entry
			// is removed last.
			Tools.deleteVideoFile(fvid);
			Intent intent = new Intent();
			intent.setAction("com.wbjh.offline_action_update_space");
			sendBroadcast(intent);
			mOfflineQueue.removeFromQueue(fvid);
		}

		@Override
		public void offlinePause(String fvid) throws RemoteException {
			mOfflineQueue.pauseDownload(fvid);
		}

		@Override
		public void offlineStart(String fvid) throws RemoteException {
			mOfflineQueue.restartDownload(fvid);
		}

		@Override
		public void offlineDownloadNext(boolean isRestart)
				throws RemoteException {
			mOfflineQueue.downloadNext(isRestart);
		}

	}

	/**
	 * Catches both connectivity and Wi-Fi state changes; the receiver is registered here and must
	 * be unregistered in onDestroy.
	 */
	private void registBroadcast() {
		mNetworkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(mNetworkChangeReceiver, filter);
	}

	public class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On each connectivity change: Wi-Fi with the "wifi" setting on (default true) reopens
			// downloads, mobile data with "net2G3G" on (default true) pauses all of them, and no
			// connection pauses all of them. With "net2G3G" off, downloads keep running on mobile
			// data.
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (mSettingPreference.getBoolean("wifi", true)) {
					if (Tools.getAPNType(context) == Tools.WIFI) {
						mOfflineQueue.reOpenForwifiAuto();
					}
				}
				if (Tools.getAPNType(context) == Tools.MOBILE
						&& mSettingPreference.getBoolean("net2G3G", true)) {
					mOfflineQueue.pauseAllDownloading_3gapi();
				}
				if (Tools.getAPNType(context) == Tools.NOTCONNECT) {
					mOfflineQueue.pauseAllDownloading_3gapi();
				}
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

			}

		}
	}

	/**
	 * Returns false, after telling the user, when there is no SD card, or when the video file
	 * exists or its record has nothing downloaded. A record with partial progress but no file is
	 * deleted so that the caller can add a fresh one.
	 */
	private boolean judgmentDownload(String fvid, String title) {
		boolean isSDCardExists = Tools.isSDCardExists();
		if (!isSDCardExists) {
			// The media player is released once the no-SD sound finishes playing.
			MomoMedia.getInstance(this).play(R.raw.no_sd);
			MomoMedia.getInstance(this).getMediaPlayer()
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							MomoMedia.getInstance(ServiceOffline.this)
									.release();
						}
					});
			Toast.makeText(this,
					getResources().getString(R.string.serviceoffline_insertsdcard),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (DataHandler.isVideoDataExist(this, fvid)) {
			int completeSize = 0;
			Cursor cursor = getContentResolver()
					.query(OfflineProvider.OFFLINE_URI,
							new String[] { "completeSize" },
							"fvid = ?",
							new String[] { fvid }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				completeSize = cursor.getInt(cursor
						.getColumnIndex("completeSize"));
				cursor.close();
			}
			boolean videoExist = Tools.isVideoExist(fvid);
			// completeSize stays 0 when the query returns no row, so such a record is also treated
			// as existing.
			if (videoExist || completeSize == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.serviceoffline_exist), Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				getContentResolver().delete(OfflineProvider.OFFLINE_URI,
						"fvid = ?", new String[] { fvid });
			}
		}
		return true;
	}
}
