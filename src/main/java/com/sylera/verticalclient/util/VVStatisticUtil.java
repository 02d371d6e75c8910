/*
 * Keeps a local table of pending play-statistic rows, each an insert time plus an flvid, and
 * reports them to the server one at a time. work starts a background loop that reads the first
 * row. runVideoPlayStatistic then deletes that row, fetches the video's info by flvid, and builds
 * a watch URL from it, and postStatistic sends the statistic request. Two static flags link the
 * loop and the request callbacks: mPostNext lets the loop take the next row, and mKeepSending ends
 * it. Any failed step puts the row back and stops the loop.
 */
package com.sylera.verticalclient.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sylera.verticalclient.data.DataHandler;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class VVStatisticUtil {

	// volatile: the sending thread waits on these while the main thread's callbacks set them
	private static volatile boolean mKeepSending = true;

	private static volatile boolean mPostNext = false;

	@SuppressWarnings("static-access")
	public static VVStatisticUtil getInstance() {
		return VVStatisticHolder.instance;
	}

	/**
	 * Reads the first row of vv_table without deleting it, taking column 0 as the time and column
	 * 1 as the flvid. It returns a pair of empty strings unless both values are non-empty, and the
	 * loop in work reads that as the end of the queue.
	 */
	@SuppressWarnings("deprecation")
	private static String[] popIdPair(Context context) {
		Cursor cursor = DataHandler.select(context, "vv_table");
		String time = "";
		String flvid = "";
		String[] idPair = new String[2];
		idPair[0] = "";
		idPair[1] = "";

		if (cursor != null && cursor.moveToFirst()) {
			if (!cursor.isNull(0)) {
				time = cursor.getString(0);
			}
			if (!cursor.isNull(1)) {
				flvid = cursor.getString(1);
			}
		}
		// The cursor is closed whether or not a row was found, because the null check above covers
		// a failed select.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		if (!"".equals(time) && !"".equals(flvid)) {
			idPair[0] = time;
			idPair[1] = flvid;
		}

		return idPair;
	}

	// 添加一个缓存记录
	public static void addRecord(Context context, String time, String flvid) {
		// Only an empty flvid stops the insert, so a row with an empty time can still be stored.
		if (!"".equals(flvid)) {
			ContentValues cv = new ContentValues();
			cv.put("insert_time", time);
			cv.put("flvid", flvid);
			DataHandler.put(context, "vv_table", cv);
		}
	}

	// 从缓存区删除一个ID
	private static void removeId(Context context, String insertTime) {
		// An empty insertTime deletes nothing, so a caller without a time key cannot clear the
		// table.
		if (!"".equals(insertTime)) {
			DataHandler.delete(context, "vv_table",
					"insert_time=?", new String[] { insertTime });
		}
	}

	/**
	 * Each call resets both flags and starts a new thread, so calling it while a loop is already
	 * running leaves two loops reading the same table.
	 */
	@SuppressWarnings("static-access")
	public void work(final Context context) {
		mKeepSending = true;
		mPostNext = true;
		new Thread(new Runnable() {
			public void run() {
				while (mKeepSending) {
					if (mPostNext) {
						String[] idPair = VVStatisticUtil.popIdPair(context);
						String time = idPair[0];
						String flvid = idPair[1];
						// An empty pair stops the loop, whether the table is empty or its first
						// row lacks a time or an flvid.
						if ("".equals(time) || "".equals(flvid)) {
							mKeepSending = false;
						} else {
							// The flag is cleared before the request goes out, so the loop keeps
							// spinning without reading until postStatistic's callback sets it
							// again.
							mPostNext = false;
							VVStatisticUtil.runVideoPlayStatistic(context, idPair[0], idPair[1]);
						}
					} else {
						// 等待上一条消息发送成功或彻底失败才能进行下一条记录发送
						continue;
					}
				}
			}
		}).start();
	}

	/**
	 * Uses the current time in milliseconds as the time key. That key is not in the table yet, so
	 * the delete in the three-argument overload normally matches nothing, and a failure stores the
	 * row under this new time.
	 */
	@SuppressWarnings("static-access")
	public static void runVideoPlayStatistic(final Context context, final String flvid) {
		runVideoPlayStatistic(context, System.currentTimeMillis() + "", flvid);
	}

	/**
	 * Any "result" other than the four listed strings counts as success, including a missing key,
	 * which optString returns as "".
	 */
	private static boolean checkData(Object json) {
		JSONObject returnJson = (JSONObject) json;
		if (returnJson.optString("result").equals("-2147483648")
				|| returnJson.optString("result").equals("-404")
				|| returnJson.optString("result").equals("-400")
				|| returnJson.optString("result").equals("-1"))
			return false;
		else
			return true;
	}

	/**
	 * Takes the first of two network steps, and its callback either hands off to postStatistic or
	 * puts the row back.
	 */
	@SuppressWarnings("static-access")
	public static void runVideoPlayStatistic(final Context context, final String time,
			final String flvid) {
		// The record is deleted before sending. Every failure path re-adds it under the same time,
		// so it stays queued for a later retry.
		removeId(context, time);
		String url = "http://vxml.videosite.example/mobile/" + flvid + "/?src=3gapi";
		ResourceManager.getJSONObject(context, url, false, new ResourceCallback() {

			@Override
			public void GetResourceCallback(Object json) {
				JSONObject returnJson = (JSONObject) json;
				// On this failure path mPostNext is left false, so the loop in work ends only
				// because mKeepSending is now false.
				if (!checkData(json) || returnJson.optJSONObject("info") == null) {
					addRecord(context, time, flvid);
					mKeepSending = false;
				} else {
					JSONObject info = returnJson.optJSONObject("info");
					String vid = info.optString("vid");
					String cid = info.optString("cid");
					String textid = info.optString("textid");

					try {
						String fullPathUrl = getWatchUrl(vid, textid);
						if (fullPathUrl == null) {
							addRecord(context, time, flvid);
							mKeepSending = false;
						} else {
							postStatistic(context, vid, cid, fullPathUrl, time, flvid);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * Returns null when vid does not parse as an integer, and the caller treats that as a failure.
	 * Example: vid "100" gives 100 % 88 = 12, and 12 + 11 = 23, so the path segment is "u23".
	 */
	private static String getWatchUrl(String vid, String textid) {
		String fullPathUrl = null;
		try {
			int dir = (Integer.valueOf(vid) % 88 + 11);
			fullPathUrl = String.format("http://www.videosite.example/u%s/v_%s.html", "" + dir, textid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fullPathUrl;
	}

	/**
	 * The watch URL is URL-encoded as UTF-8 before it goes into the query, while the device info
	 * string is appended as it is. The request is posted with a null body.
	 */
	@SuppressWarnings("static-access")
	private static void postStatistic(final Context context, String vid, String cid,
			String fullPathUrl, final String time, final String flvid)
			throws UnsupportedEncodingException {
		String deviceInfo = ClientInfo.getClientInfoVV(context);
		String url = String
				.format("http://stat.videosite.example/stat.gif?statid=androidphone_app&site_ind_user=0&all_ind_user=0&isunion=0&unionid=&siteid=&alexa=0&cp=0&channelid=&cid=%s&pid=&r=&l=%s&%s",
						cid, URLEncoder.encode(fullPathUrl, "utf-8"), deviceInfo);

		ResourceManager.postData(context, url, null, new ResourceCallback() {

			@Override
			public void GetResourceCallback(Object json) {
				JSONObject returnJson = (JSONObject) json;
				String code = returnJson.optString("code56");
				// Success means a non-empty "code56" that starts with "2", for example "200". Any
				// other value, including a missing key, re-adds the row and stops the loop.
				if (!"".equals(code) && code.startsWith("2")) {
					removeId(context, time);
				} else {
					mKeepSending = false;
					addRecord(context, time, flvid);
				}
				// This is set on both outcomes, so the loop either pops the next row or exits on
				// mKeepSending.
				mPostNext = true;
			}
		});
	}

	/**
	 * The holder is a nested class, so the single instance is created the first time getInstance
	 * reads this field.
	 */
	private static class VVStatisticHolder {
		public static VVStatisticUtil instance = new VVStatisticUtil();
	}
}
