/*
 * Checks the server for a newer app version and prompts the user to install it. checkUpdate
 * fetches JSON from ProtocolManager's update URL. needUpdate compares data.VersionCode with the
 * installed version code, reads updatelevel (1 forced, 2 normal) and, for automatic checks,
 * applies a one-week pause stored under "download_cancel_time". showUpdateDialog shows a
 * non-cancelable dialog whose download button starts UpdateService with the APK URL. Manual checks
 * (showInfo true) skip the one-week pause and show a no-update dialog when there is nothing to
 * install.
 */
package com.sylera.verticalclient.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.service.UpdateService;
import com.sylera.verticalclient.util.ClientInfo;
import com.sylera.verticalclient.util.MomoMedia;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.Trace;
import com.sylera.verticalclient.util.Utils;
import com.sylera.verticalclient.util.ViewUtils;
import com.sylera.weibojianghu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	private static final String TAG = "UpdateManager";

	public interface OnForceUpdateListener {
		public void onForceUpdate();
	}

	/**
	 * Set true when the first response arrives, even an empty or unparsable one.
	 */
	public static boolean updateHasChecked = false;

	/**
	 * 自动检查更新
	 */
	public static void checkUpdateAuto(Context context, OnForceUpdateListener listener, final CheckUpListener checkUpListener) {

		checkUpdate(context, false, listener, checkUpListener);

	}

	/**
	 * 手动检查更新
	 */
	public static void checkUpdateManual(Context context, OnForceUpdateListener listener, final CheckUpListener checkUpListener) {

		checkUpdate(context, true, listener, checkUpListener);

	}

	/**
	 * Values of updatelevel; with any other value needUpdate returns false even when the version
	 * is newer.
	 */
	private static final int UPDATE_FORCE = 1;
	private static final int UPDATE_NORMAL = 2;

	/**
	 * 检查更新
	 * 
	 * @param showInfo
	 *            false 自动检查 ；true 手动检查 ； 手动检查时需要显示提示信息 ，自动检查不会显示
	 */
	public static void checkUpdate(final Context context, final boolean showInfo, final OnForceUpdateListener listener,
			final CheckUpListener checkUpListener) {

		String url = ProtocolManager.getUpdateUrl(context);
		Trace.i("hao tag", "hao tag:" + url);
		ResourceManager.getJSONObject(context, url, false, new ResourceCallback() {
			@Override
			public void GetResourceCallback(Object result) {
				Trace.i(TAG, "result:" + result);
				// Called before the result is checked, so the listener runs even when the network
				// returned nothing.
				checkUpListener.afterCheck();
				updateHasChecked = true;
				if (result == null) {
					Trace.i(TAG, "network result null");
					return;
				}
				JSONObject updateInfo = null;
				try {
					updateInfo = new JSONObject(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (updateInfo != null) {

					JSONObject data = updateInfo.optJSONObject("data");

					boolean needUpdate = needUpdate(context, data, showInfo);

					// In a manual check, missing data or any false result (already updating, same
					// or older version, unknown level, recent cancel) shows the no-update dialog.
					if ((data == null || !needUpdate) && showInfo) {
						ViewUtils.showNoUpdateDialog(context);
						return;
					}

					if (needUpdate) {
						Trace.i(TAG, "needUpdate");
						showUpdateDialog(context, data, listener);
					}

				}
			}
		});

	}

	/**
	 * 是否需要更新
	 */
	private static boolean needUpdate(Context context, JSONObject data, boolean showInfo) {

		Trace.i(TAG, "check need update?");
		boolean needUpdate = false;
		if (data != null) {

			// No prompt is shown while UpdateService.updating is true.
			if (UpdateService.updating) {
				// 更新中
				Trace.i(TAG, "already updating");
				needUpdate = false;

			} else {
				int appVersion = ClientInfo.getAppVersionCode(context);
				int newVersion = data.optInt("VersionCode");

				// Equal version codes count as up to date.
				if (newVersion <= appVersion) {
					// 版本小的情况
					Trace.i(TAG, "server version is older");
					needUpdate = false;
				} else {
					if (updateType(data) == UPDATE_FORCE) {
						// 强制更新
						Trace.i(TAG, "update force");
						Application56.isDownForceClose = true;
						needUpdate = true;
					} else if (updateType(data) == UPDATE_NORMAL) {
						// 普通更新
						Trace.i(TAG, "update normal");
						// 检测时间
						Application56.isDownForceClose = false;
						if (showInfo) {
							needUpdate = true;
						} else {
							String lastTimeStr = Preference.getUserInfo(context, "download_cancel_time");
							if (null != lastTimeStr && !lastTimeStr.equals("")) {
								long lastTime = Long.valueOf(lastTimeStr);
								long currentTime = System.currentTimeMillis();
								Trace.i(TAG, "last time:" + lastTime + " currentTime:" + currentTime);
								// 取消后一个星期内不再提示
								needUpdate = currentTime > lastTime + 604800000L ? true : false;
							} else {
								needUpdate = true;
							}
						}

					}
				}

			}

		}
		return needUpdate;

	}

	private static int updateType(JSONObject data) {
		return data.optInt("updatelevel");
	}

	/**
	 * 显示更新提示框
	 */
	private static void showUpdateDialog(final Context context, final JSONObject data,
			final OnForceUpdateListener listener) {
		// Plays a notification sound; each button and the back-key path release the player.
		MomoMedia.getInstance(context).play(R.raw.new_version);
		final int updateType = updateType(data);
		String descriptions = data.optString("Descriptions");
		if (TextUtils.isEmpty(descriptions)) {
			descriptions = context.getResources().getString(R.string.update_confirm);
		}
		Trace.d(TAG, "description: "+descriptions);
		// The text is converted with Utils.ToDBC, then literal backslash-n pairs in the server
		// text become real line breaks.
		descriptions = Utils.ToDBC(descriptions);
		descriptions = descriptions.replace("\\n", "\n");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.warning);
		// A non-cancelable dialog ignores back and outside touches, so only the buttons or the key
		// listener below can close it.
		builder.setCancelable(false);
		builder.setMessage(descriptions);
		builder.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MomoMedia.getInstance(context).release();
				String url = data.optString("DownloadAddress");
				Intent intent = new Intent("apk_update");
				intent.setClass(context, UpdateService.class);
				intent.putExtra("apk_url", url);
				context.startService(intent);
				// For a forced update, the listener is told once the download service has been
				// started.
				if (updateType == UPDATE_FORCE) {
					listener.onForceUpdate();
				}
			}
		});
		Trace.d("offline", data.toString());
		if (updateType == UPDATE_NORMAL) {

			// "Later" stores the current time, which needUpdate uses to skip automatic prompts for
			// a week.
			builder.setNegativeButton(R.string.download_later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MomoMedia.getInstance(context).release();
					dialog.dismiss();
					Preference.setUserInfo(context, "download_cancel_time", String.valueOf(System
							.currentTimeMillis()));
				}
			});

		} else {
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back on key-down is consumed and treated as refusing a forced update, which
					// is reported through onForceUpdate.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						MomoMedia.getInstance(context).release();
						listener.onForceUpdate();
						return true;
					}
					return false;
				}
			});
		}
		builder.show();
	}

	/**
	 * 检测更新回调函数
	 */
	public interface CheckUpListener {
		void afterCheck();
	}
}
