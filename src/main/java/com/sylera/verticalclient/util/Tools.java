/*
 * Static helpers for the client: scheduling the repeating push-message broadcast, reading network
 * and external-storage state, checking server JSON envelopes, building request signatures and
 * tokens, formatting sizes, dates and episode titles, and querying the offline-download provider.
 * The class keeps no state beyond its constants, and its methods can be called in any order.
 * Several methods build on others: hasSufficientSpace reads readSDCard, isVideoOfflined checks
 * isVideoExist, getDirFileSize and getAllDownloadSizes finish with FormetFileSize, and parseTime
 * pads through handleTime. The JSON checkers all read the same envelope keys (result, result56 and
 * data) and differ only in where they expect the data array.
 */
package com.sylera.verticalclient.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.data.OfflineProvider;
import com.sylera.verticalclient.service.DownloadService;
import com.sylera.verticalclient.service.StartupEventReceiver;
import com.sylera.weibojianghu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	/**
	 * Divisor for each unit step in readSDCard and FormetFileSize.
	 */
	private final static int _1K = 1024;

	/**
	 * Return values of getAPNType; NOTCONNECT is returned when there is no active network.
	 */
	public static final int MOBILE = 2;
	public static final int NOTCONNECT = -1;
	public static final int WIFI = 1;
	/**
	 * Return values of getNetWorkType, which yields INVALID, 2G, 3G or WIFI.
	 */
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;
	public static String fromId = "9100701";
	public static String TAG = "APHONE_CLIENT";

	/**
	 * Registers an RTC alarm that broadcasts the PUSH_MESSAGE action 10 s from now and then every
	 * PUSH_DURATION ms. Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so
	 * calling this again replaces the earlier alarm instead of adding a second one.
	 */
	public static void setFetchPushMessageAlarmManager(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent broadcastintent = new Intent(
				"com.sylera.verticalclient.service.PUSH_MESSAGE");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				broadcastintent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.setRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + 10000L,
				StartupEventReceiver.PUSH_DURATION, pendingIntent);
	}

	/**
	 * Joins every map value in the map's iteration order, then appends a fixed suffix unless the
	 * joined text is empty, so an empty map returns an empty string. Keys are only logged. A null
	 * key or value throws NullPointerException at toString.
	 */
	public String getSignature(HashMap<String, Object> map) {
		Set<Map.Entry<String, Object>> st = map.entrySet();
		Iterator<Map.Entry<String, Object>> it = st.iterator();
		String signatureString = "";
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			Trace.i("getSignature:", "getSignature:key:" + key.toString()
					+ "value:" + value.toString());
			signatureString = signatureString + value.toString();
		}
		if (!("").equals(signatureString)) {
			signatureString += "%^&DFgerGF&";
		}

		Trace.i("getSignature2:", "getSignature2:" + signatureString);
		return signatureString;
	}

	/**
	 * True only when free external-storage bytes strictly exceed size; an unmounted card reports
	 * 0, so any non-negative size then gives false.
	 */
	public static boolean hasSufficientSpace(long size) {
		long availSize = readSDCard("Byte");
		return (availSize > size);
	}

	/**
	 * Compares the default display's current width and height; a square display counts as
	 * landscape.
	 */
	public static boolean isPortrait(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		return (width < height);
	}

	public static String toUnicode(String str) {
		String us = "";
		for (int i = 0; i < str.length(); i++) {
			int intAc = (int) str.charAt(i);
			us = us + "\\u" + String.format("%04x", intAc);
		}
		return us;
	}

	/**
	 * Returns 1 when result is non-empty or result56 equals the sentinel string; otherwise it
	 * returns 10001 for a null object, 10002 when data is not an array, and 10003 when it is.
	 * Because && binds tighter than ||, {"data":[]} reads result and result56 as "" and gives
	 * 10003.
	 */
	public static int isBriefArrayDataAccessWithErrorCode(JSONObject jsonObject) {
		int result = 1;
		if (jsonObject == null || jsonObject.optString("result").equals("")
				&& !jsonObject.optString("result56").equals("-2147483648")) {
			if (jsonObject != null) {
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				if (jsonArray == null)
					result = 10002;
				else
					result = 10003;
			} else {
				result = 10001;
			}
		}

		return result;
	}

	/**
	 * True only when result is empty, result56 differs from the sentinel string and data is a
	 * non-empty JSON array; a null object or any other shape gives false.
	 */
	public static boolean isBriefDataAccess(JSONObject jsonObject) {
		boolean result = false;
		if (jsonObject != null && jsonObject.optString("result").equals("")) {
			if (!jsonObject.optString("result56").equals("-2147483648")) {
				JSONArray objJsonArray = jsonObject.optJSONArray("data");
				if (objJsonArray != null)
					if (objJsonArray.length() == 0)
						result = false;
					else
						result = true;
				else
					result = false;
			}
		}

		return result;
	}

	/**
	 * Same decision as isBriefArrayDataAccessWithErrorCode, except that data must be an object
	 * holding its own data array: a missing outer object or inner array gives 10002, and a present
	 * inner array gives 10003.
	 */
	public static int isDataAccessWithErrorCode(JSONObject jsonObject) {
		int result = 1;
		if (jsonObject == null || jsonObject.optString("result").equals("")
				&& !jsonObject.optString("result56").equals("-2147483648")) {
			if (jsonObject != null) {
				JSONObject objJsonObject = jsonObject
						.optJSONObject("data");
				if (objJsonObject == null) {
					result = 10002;
				} else {
					JSONArray objJsonArray = objJsonObject
							.optJSONArray("data");
					if (objJsonArray == null) {
						result = 10002;
					} else {
						result = 10003;
					}
				}
			} else {
				result = 10001;
			}
		}

		return result;
	}

	/**
	 * Nested form of isBriefDataAccess: true when result is empty, result56 differs from the
	 * sentinel string and data.data is an array. Unlike the brief form, an empty inner array still
	 * passes.
	 */
	public static boolean isDataAccess(JSONObject jsonObject) {
		boolean result = false;
		if (jsonObject != null && jsonObject.optString("result").equals("")) {
			if (!jsonObject.optString("result56").equals("-2147483648")) {
				JSONObject objJsonObject = jsonObject
						.optJSONObject("data");
				if (objJsonObject != null) {
					JSONArray objJsonArray = objJsonObject
							.optJSONArray("data");
					if (objJsonArray != null)
						result = true;
					else
						result = false;
				} else {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the external storage path plus /56/ with a trailing slash, creating that last
	 * directory with mkdir if it is absent.
	 */
	public static String getSavePath() {
		File sdCardDir = Environment.getExternalStorageDirectory();
		String filePath = sdCardDir.getPath() + "/56";
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		filePath += "/";
		return filePath;
	}

	/**
	 * Builds the MD5 of the UTF-8 bytes as 32 lowercase hex chars; a byte below 0x10 gets a
	 * leading zero, so 0x0a is written as "0a".
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (Exception e) {
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString().toLowerCase();
	}

	/**
	 * Runs chmod 755 on the path as a separate process and does not wait for it, so the mode may
	 * not be set yet when this returns; the catch handles only a failure to start the process.
	 */
	public static void getAccess(String pathName) {
		try {
			String command = "chmod 755 " + pathName;
			Trace.i("zyl", "command = " + command);
			Runtime.getRuntime().exec(new String[] { "chmod", "755", pathName });
		} catch (IOException e) {
			Trace.i("zyl", "chmod fail!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Deletes <package name>.apk in the app's internal files directory; returns false when the
	 * file is absent or cannot be deleted.
	 */
	public static boolean deleteAPK(Context context) {
		boolean flag = false;
		String filePath = context.getFilesDir().getPath();
		File apkFile = new File(filePath + "/" + context.getPackageName() + ".apk");
		if (apkFile.exists()) {
			flag = apkFile.delete();
		}

		return flag;

	}

	/**
	 * Splits each entry at its first '=' and puts key and value into the given map, which is
	 * changed in place and returned. "a=b=c" maps a to "b=c"; an entry without '=' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Map<String, Object> list2Map(ArrayList<String> params,
			Map<String, Object> map) {
		for (String temp : params) {
			String[] pair = temp.split("=", 2);
			map.put(pair[0], pair[1]);
		}
		return map;
	}

	/**
	 * Sorts params in place, so the caller's list order changes. Sorting compares whole
	 * "key=value" strings. It then joins key=value with each value cut to its first 50 chars and
	 * appends secret_key, so ["b=2","a=1"] with key k gives "a=1b=2k".
	 */
	public static String generateSigStr(ArrayList<String> params,
			String secret_key) {
		Collections.sort(params);
		String sigTemp = "";
		for (String param : params) {
			String[] temp = param.split("=", 2);
			String key = temp[0];
			String value = temp[1];
			if (value.length() >= 50) {
				value = value.substring(0, 50);
			}
			sigTemp += (key + "=" + value);
		}
		sigTemp += secret_key;
		return sigTemp;
	}

	/**
	 * Also sorts params in place, then joins key and value without '=' and without cutting them.
	 * It hashes that text, appends '.' plus secret_key to the hex digest, and hashes again; for
	 * example ["a=1"] hashes "a1" first.
	 */
	public static String generateToken(ArrayList<String> params,
			String secret_key) {

		Collections.sort(params);
		String sigTemp = "";
		for (String param : params) {
			String[] temp = param.split("=", 2);
			String key = temp[0];
			String value = temp[1];
			sigTemp += (key + value);
		}

		String md5Str = getMD5Str(sigTemp);
		md5Str += "." + secret_key;
		md5Str = getMD5Str(md5Str);
		return md5Str;
	}

	/**
	 * Returns NONE when the connectivity service or active network is missing or unavailable, WIFI
	 * for a Wi-Fi network, and CELLULAR for every other network type.
	 */
	public static NetType getNetType(Context context) {
		ConnectivityManager conManger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Trace.i("Tools", "conManger:" + conManger);

		if (conManger == null) {
			return NetType.NONE;
		}

		NetworkInfo networkInfo = conManger.getActiveNetworkInfo();
		if ((networkInfo == null) || !networkInfo.isAvailable()) {
			return NetType.NONE;
		}

		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetType.WIFI;
		}

		return NetType.CELLULAR;
	}

	/**
	 * Maps each NetType to its label; a null type throws NullPointerException at the switch.
	 */
	public static String getNetTypeName(NetType type) {
		String name = null;
		switch (type) {
		case NONE:
			name = "net_type";
			break;
		case WIFI:
			name = "wifi";
			break;
		case CELLULAR:
			name = "cellular";
			break;
		default:
			break;
		}

		return name;
	}

	/**
	 * Returns 1 when the parsed result field equals the sentinel string, and 2 for any other value
	 * or for text that is not a JSON object.
	 */
	public static int getNetResponseMsg(String json) {
		try {
			JSONObject jsonNetwork = new JSONObject(json);
			jsonNetwork.optString("msg");
			String result = jsonNetwork.optString("result");
			if ("-2147483648".equals(result)) {

				return 1;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * Makes a grayscale view by wrapping the same Bitmap in a new BitmapDrawable with a
	 * zero-saturation color filter, so the pixels are shared with the original. The input must be
	 * a BitmapDrawable or the cast throws ClassCastException.
	 */
	public static Drawable grayDrawable(Resources resources, Drawable drawable) {
		BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);

		BitmapDrawable grayDrawable = new BitmapDrawable(resources,
				bitmapDrawable.getBitmap());

		// Copies bounds so the gray drawable draws in the same rectangle as the original.
		grayDrawable.setBounds(bitmapDrawable.getBounds());

		ColorMatrix cm = new ColorMatrix();

		cm.setSaturation(0);

		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);

		grayDrawable.setColorFilter(cf);

		return grayDrawable;

	}

	/**
	 * 获取字符串长度
	 * 
	 * @param value
	 * @return
	 */
	public static int getWordCount(String value) {
		// Counts code points 0-255 as one and others as two, so "ab中" gives 4. The loop steps by
		// char, so a surrogate pair is counted at both of its indices and adds 4.
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			int ascii = Character.codePointAt(value, i);
			if (ascii >= 0 && ascii <= 255)
				length++;
			else
				length += 2;
		}
		return length;
	}

	/*
	 * 获取网络接入方式
	 */

	public static int getAPNType(Context context) {
		// Returns NOTCONNECT with no active network, WIFI for Wi-Fi and MOBILE for every other
		// type; the extra info is only logged.
		int netType = NOTCONNECT;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = WIFI;
		} else {
			String extraInfo = networkInfo.getExtraInfo();
			Trace.i(TAG, "networkInfo.getExtraInfo() is " + extraInfo);
			netType = MOBILE;
		}
		return netType;
	}

	/*
	 * 获取网络接入方式
	 */
	public static int getNetWorkType(Context context) {
		// Only a connected network is classified, and a type name other than WIFI or MOBILE stays
		// INVALID. For mobile, a non-empty default proxy host always means 2G; otherwise the radio
		// type decides between 3G and 2G.
		int netWorkType = NETWORKTYPE_INVALID;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				netWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				if (TextUtils.isEmpty(proxyHost)) {
					if (isFastMobileNetwork(context)) {
						netWorkType = NETWORKTYPE_3G;
					} else {
						netWorkType = NETWORKTYPE_2G;
					}
				} else {
					netWorkType = NETWORKTYPE_2G;
				}
			}
		}
		return netWorkType;
	}

	/**
	 * Treats EVDO, the HSPA family, UMTS, eHRPD and LTE as fast, and 1xRTT, CDMA, EDGE, GPRS and
	 * iDEN as slow; any radio type not listed reaches default and counts as slow.
	 */
	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 
	 * 描述：根据手机分辨率从dp(card-pixels) 转成为px(像素) px=dp*(dpi/160)
	 * 
	 * 
	 */

	public static int dip2px(int dip) {
		// Adds 0.5 before the int cast to round dp times density to the nearest pixel; for example
		// 3 dp at density 1.5 is 4.5 + 0.5, which gives 5.
		float scale = Application56.getDensity();
		return (int) (dip * scale + 0.5f);

	}

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	public static void hideKeyBoard(Activity activity) {
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The focused view is the target of the request, so nothing happens without one; SHOW_IMPLICIT
	 * marks the request as not explicitly made by the user.
	 */
	public static void showKeyBoard(Activity activity) {
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(activity.getCurrentFocus(),
					InputMethodManager.SHOW_IMPLICIT);
		}

	}

	/**
	 * SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 读取SD卡的可用大小，unit可以为Byte KB MB和GB
	 * 
	 * @param unit
	 * @return
	 */
	public static long readSDCard(String unit) {
		// Returns 0 when storage is not mounted, when the directory is missing, or when unit is
		// not Byte, KB, MB or GB (case-insensitive). Each larger unit divides by 1024 again with
		// integer division, so 1.5 MB free asked in MB gives 1.
		String status = Environment.getExternalStorageState();
		long size = 0;
		long count = 0;
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			if (sdcardDir.exists()) {
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getAvailableBlocks();
				if (unit.equalsIgnoreCase("Byte")) {
					// blockSize is a long, so the product is computed in long arithmetic.
					size = blockSize * blockCount;
					count = size;
				} else if (unit.equalsIgnoreCase("KB")) {
					size = blockSize * blockCount / _1K;
					count = size;
				} else if (unit.equalsIgnoreCase("MB")) {
					size = blockSize * blockCount / _1K / _1K;
					count = size;
				} else if (unit.equalsIgnoreCase("GB")) {
					size = blockSize * blockCount / _1K / _1K / _1K;
					count = size;
				}
			}
		}
		return count;
	}

	/**
	 * 表头SD卡总容量
	 * 
	 * @return
	 */
	public static long getSDCardTotalSize() {
		// Total external-storage bytes as block count times block size; unlike readSDCard, it does
		// not check the mount state first.
		long blockCount = 0;
		// 获取SD卡的路径
		File root = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(root.getAbsolutePath());
		blockCount = statFs.getBlockCount();
		int blockSize = statFs.getBlockSize();
		return blockCount * blockSize;
	}

	/**
	 * 表头SD卡可用容量
	 * 
	 * @return
	 */
	public static long getSDCardAvailableSize() {
		// Free external-storage bytes from available blocks; the long count keeps the product in
		// long arithmetic.
		long availableBlockCount = 0;
		// 获取SD卡的路径
		File root = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(root.getAbsolutePath());
		int blockSize = statFs.getBlockSize();
		availableBlockCount = statFs.getAvailableBlocks();
		return availableBlockCount * blockSize;
	}

	/**
	 * 隐藏状态栏 * @param activity
	 */
	@SuppressWarnings("deprecation")
	public static void hideStatusBar(Activity activity) {
		// Sets FLAG_FULLSCREEN on the window attributes and passes them back with setAttributes,
		// which applies the change to the window.
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * 显示状态栏 * @param activity
	 */
	@SuppressWarnings("deprecation")
	public static void showStatusBar(Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		// Clears only FLAG_FULLSCREEN and keeps every other window flag.
		params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(params);
	}

	/**
	 * Removes <fvid>.mp4 from the same /56/ directory that getSavePath returns; a missing file is
	 * ignored.
	 */
	public static void deleteVideoFile(String fvid) {
		File sdCardDir = Environment.getExternalStorageDirectory();
		String filePath = sdCardDir.getPath() + "/56/";
		File videoFile = new File(filePath + fvid + ".mp4");
		if (videoFile.exists()) {
			videoFile.delete();
		}
	}

	/**
	 * Returns false only when <fvid>.mp4 is absent from the /56/ directory.
	 */
	public static boolean isVideoExist(String fvid) {
		File sdCardDir = Environment.getExternalStorageDirectory();
		String filePath = sdCardDir.getPath() + "/56/";
		String videoPath = filePath + fvid + ".mp4";
		try {

			File videoFile = new File(videoPath);
			if (!videoFile.exists()) {
				return false;
			}
		} catch (Exception e) {
		}

		return true;
	}

	/**
	 * 获取文件大小
	 * 
	 * @param f
	 * @return
	 * @throws IOException
	 */
	public static long getFileSize(File f) throws IOException {
		// Adds up sizes recursively through directories; each regular file's size comes from
		// FileInputStream.available().
		long s = 0;
		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				s = s + getFileSize(flist[i]);
			}
		} else if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			s = fis.available();
			fis.close();
		}
		return s;
	}

	/**
	 * Totals direct files with length() and subdirectories with getFileSize, then formats the sum
	 * with FormetFileSize.
	 */
	public static String getDirFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return FormetFileSize(size);
	}

	/**
	 * 转化文件大小
	 * 
	 * @param fileS
	 * @return
	 */
	private static String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0M";
		} else if (fileS < _1K) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / _1K) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 
	 * @param videotitle
	 *            集数是第？期或者是"第？"
	 * @param word
	 *            分隔词
	 * @return
	 */
	public static String Title(String videotitle, String word) {
		// word is a regular expression. When split gives two or more parts, the text from the
		// first match onward is kept, so ("Show 第3期", "第") gives "第3期". A title that starts with
		// word is returned whole because the first part is empty.
		String[] stemp = videotitle.split(word);
		if (stemp.length >= 2) {
			videotitle = videotitle.substring(stemp[0].length());
		}
		return videotitle;

	}

	public static String getBriefTitle(String videotitle) {

		// Takes the text between the first and second 第, dropping the marker, and puts 番外篇 back in
		// front when it appeared before the first 第. So "X第3期" gives "3期"; a title with no 第 is
		// unchanged.
		String[] stemp = videotitle.split("第");
		if (stemp.length >= 2) {
			if (stemp[0].contains("番外篇")) {
				stemp[1] = "番外篇" + stemp[1];
			}
			videotitle = stemp[1];
		}

		return videotitle;

	}

	public static String getTitlePrefix(String videotitle, String weekdaysStr) {

		// Keeps the brief title up to its first 期 and returns weekdaysStr + that part + 期, so
		// "X第3期abc" with "Mon" gives "Mon3期". When nothing follows 期, the original videotitle is
		// returned, not the brief one.
		String[] stemp = getBriefTitle(videotitle).split("期");
		if (stemp.length >= 2) {
			stemp[0] = weekdaysStr + stemp[0] + "期";
			videotitle = stemp[0];
		}

		return videotitle;

	}

	public static String getTitleSuffix(String videoTitle) {
		// Returns the text after the first 期, so "3期abc" gives "abc"; the title is unchanged when
		// nothing follows 期.
		String[] stemp = videoTitle.split("期");
		if (stemp.length >= 2) {
			videoTitle = videoTitle.substring(stemp[0].length() + 1);
		}
		return videoTitle;
	}

	/**
	 * 网络接口的请求返回的json数据的解析
	 */
	public static HashMap<String, String> getDropdownData(Context context,
			Object json) {

		// Builds picker entries from data.start_date and data.end_date: an "all" label mapped to
		// "", plus one entry for each month from start to end inclusive, keyed by a yyyy年MM月 label
		// with a yyyyMM value. HashMap keeps no order. If either date fails to parse, the "all"
		// entry is never added and the map comes back empty.
		SimpleDateFormat sdf;
		Date ndate = null;
		Date odate = null;

		HashMap<String, String> dataSrc = new HashMap<String, String>();
		JSONObject jsonObject = (JSONObject) json;
		jsonObject = jsonObject.optJSONObject("data");

		String startString = jsonObject.optString("start_date");
		String endString = jsonObject.optString("end_date");
		String timeFormat = "yyyy-MM-dd hh:mm:ss";
		sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());

		try {

			ndate = sdf.parse(endString);

			odate = sdf.parse(startString);

			Calendar calendar = Calendar.getInstance();

			calendar.setTime(ndate);

			int ntargetmonth = calendar.get(Calendar.MONTH) + 1;

			int ntargetyear = calendar.get(Calendar.YEAR);

			dataSrc.put(context.getString(R.string.channel_time_picker_all), "");

			calendar.setTime(odate);

			int otargetmonth = calendar.get(Calendar.MONTH) + 1;

			int otargetyear = calendar.get(Calendar.YEAR);

			String dostring = null;
			String dtstirng = null;

			SimpleDateFormat dosdf = new SimpleDateFormat("yyyy年MM月");
			SimpleDateFormat dtsdf = new SimpleDateFormat("yyyyMM");

			// Steps one month at a time from the start date; start 2013-11 to end 2014-01 adds
			// three months. If the start is after the end, only the "all" entry remains.
			while (otargetyear < ntargetyear
					|| (otargetyear == ntargetyear && otargetmonth <= ntargetmonth)) {

				dostring = dosdf.format(calendar.getTime());
				dtstirng = dtsdf.format(calendar.getTime());

				dataSrc.put(dostring, dtstirng);

				calendar.add(Calendar.MONTH, 1);

				otargetyear = calendar.get(Calendar.YEAR);
				otargetmonth = calendar.get(Calendar.MONTH) + 1;

			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dataSrc;
	}

	public static String handleTime(String time) {
		// Right-pads with zeros to 13 characters, so "1234567890" becomes "1234567890000"; longer
		// input is left unchanged.
		int cursor = time.length();
		while (cursor < 13) {
			time = time + "0";
			cursor++;
		}

		return time;
	}

	/**
	 * Pads through handleTime and formats the millisecond value with sdf; text that Long.parseLong
	 * rejects returns "".
	 */
	public static String parseTime(String milliseconds, SimpleDateFormat sdf) {
		Calendar calendar = Calendar.getInstance();

		String s = handleTime(milliseconds);
		try {
			calendar.setTimeInMillis(Long.parseLong(s));
		} catch (Exception e) {
			return "";
		}

		return sdf.format(calendar.getTime());

	}

	/**
	 * Parses date with orginalFormat and formats it with targetFormat; null, empty or unparsable
	 * input returns "".
	 */
	public static String formatChange(String date,
			SimpleDateFormat orginalFormat, SimpleDateFormat targetFormat) {
		String result = "";

		Calendar c = Calendar.getInstance();

		if (date == null || "".equals(date))
			return result;

		try {
			c.setTime(orginalFormat.parse(date));

			result = targetFormat.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Checks the client code in from first. An empty from, "v", or an unknown code falls through
	 * to the site code in cs. A null or unmatched cs gives the default site label.
	 */
	public static String getCommentSource(String cs, String from) {
		if (from != null && !"".equals(from) && !"v".equals(from)) {
			if ("56video_3g".equals(from)) {
				return "56视频客户端";
			} else if ("56mv_3g".equals(from)) {
				return "56音乐汇客户端";
			} else if ("cz_wbjh_3g".equals(from)) {
				return "微播江湖客户端";
			}
		}
		if (cs != null) {
			if ("web".equals(cs)) {
				return "56网";
			} else if ("sina".equals(cs)) {
				return "新浪微博";
			} else if ("renren".equals(cs)) {
				return "人人网";
			} else if ("tqq".equals(cs)) {
				return "腾讯微博";
			} else if ("web3g".equals(cs)) {
				return "56网";
			} else if ("rrk".equals(cs)) {
				return "人人K歌";
			} else {
				return "56网";
			}
		}
		return "56网";
	}

	/**
	 * True only when the provider's first row for fvid has the completed status string and the
	 * .mp4 is also on storage. The cursor is closed whenever the query returned one.
	 */
	public static boolean isVideoOfflined(Context context, String fvid) {
		boolean result = false;
		Cursor cursor = context.getContentResolver().query(
				OfflineProvider.OFFLINE_URI, new String[] { "status" },
				"fvid = ?", new String[] { fvid }, null);
		if (cursor != null && cursor.moveToFirst()) {
			String status = cursor.getString(cursor.getColumnIndex("status"));
			if ("缓存完成".equals(status)) {
				result = isVideoExist(fvid);
			}
		} else
			result = false;
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Sums the filesize column over every offline row and formats it with FormetFileSize; a null
	 * cursor or no rows gives "0M".
	 */
	public static String getAllDownloadSizes(Context context) {
		long sum = 0;
		Cursor cursor = context.getContentResolver().query(
				OfflineProvider.OFFLINE_URI, new String[] { "filesize" }, null,
				null, null);
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				sum += cursor.getLong(cursor.getColumnIndex("filesize"));
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return FormetFileSize(sum);
	}

	/**
	 * 
	 * <p>
	 * Title: doDownload
	 * </p>
	 * <p>
	 * Description: 启动apk下载服务
	 * </p>
	 * 
	 */
	public static void doDownload(Context context, String apkUrl,
			String notifyTitle) {
		// setClass makes the intent explicit, so DownloadService is started directly; the URL and
		// title travel as the apk_url and notify_title extras.
		Intent downloadIntent = new Intent("apk_download");
		downloadIntent.setClass(context, DownloadService.class);
		downloadIntent.putExtra("apk_url", apkUrl);
		downloadIntent.putExtra("notify_title", notifyTitle);
		context.startService(downloadIntent);
	}

	/**
	 * Result of getNetType and input of getNetTypeName.
	 */
	public enum NetType {
		NONE, WIFI, CELLULAR
	}
}
