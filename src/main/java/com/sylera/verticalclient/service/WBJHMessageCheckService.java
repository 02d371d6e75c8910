/*
 * Runs a message check each time the service is started. If the "push" flag in the "setting"
 * preferences is true or absent, onStart launches a CheckRunnable thread. That thread asks the
 * server for messages newer than the "timestamp" kept in the "settings" preferences. A response
 * with a positive num and a data object moves that timestamp to send_time; when content is
 * non-empty, the content and the message's vid go to showNotification. That method fetches the
 * video's detail JSON and passes the parsed video, or null, to show, which posts a notification
 * opening DetailActivity with the video or LogoActivity without one.
 */
package com.sylera.verticalclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sylera.verticalclient.activity.DetailActivity;
import com.sylera.verticalclient.activity.LogoActivity;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.JsonParser;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微播江湖推送信息service
 */
public class WBJHMessageCheckService extends Service {
	public static final String BEGINACTION = "com.sylera.verticalclient.service.BEGIN_PUSH_MESSAGE";
	public static final String CANCELACTION = "com.sylera.verticalclient.service.UN_PUSH_MESSAGE";
	public static final String ACTION = "com.sylera.verticalclient.service.PUSH_MESSAGE";
	/**
	 * Holds the runnable of the most recent start; every start with push allowed replaces it.
	 */
	public static CheckRunnable checkRunnable;
	private NotificationManager mNotifMan;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it works only through start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifMan = (NotificationManager) WBJHMessageCheckService.this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Trace.i("push service", "create:push service");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		SharedPreferences settings = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// A missing key counts as allowed, so pushes stay on until the setting is written as
		// false.
		boolean push = settings.getBoolean(Constants.ISPUSHALLOWED, true);
		if (push) {
			// Each allowed start spawns its own thread, so two quick starts run two fetches with
			// the same stored timestamp.
			checkRunnable = new CheckRunnable();
			new Thread(checkRunnable).start();
		}
	}

	/**
	 * Every start command begins a new fetch thread in onStart, when push is allowed, without
	 * reading the intent. START_STICKY lets the system restart the service after its process is
	 * killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return Service.START_STICKY;
	}

	/**
	 * The detail URL is built even when vid is empty; the callback result decides between a
	 * video-backed and a plain notification.
	 */
	private void showNotification(final String text, final String vid) {
		String url = ProtocolManager.getVideoDetailUrl(getApplicationContext(), vid);
		ResourceManager.getJSONObject(getApplicationContext(), url, false,
				new ResourceCallback() {
					@Override
					public void GetResourceCallback(Object result) {
						ChannelVideo channelvideo = null;
						if(result != null){
							JSONObject json = (JSONObject) result;
							try {
								// A parse failure leaves channelvideo null, so show falls back to
								// LogoActivity just as it does for a null result.
								channelvideo = JsonParser.parserVideo(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							show(text,channelvideo);
						}else{
							show(text, null);
						}
					}
				});

	}

	private void show(String text, ChannelVideo channelvideo) {
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.when = System.currentTimeMillis();
		n.icon = R.drawable.icon_clear_cache;
		n.tickerText = text;
		// The ".Splash" component set below is replaced by setClass in either branch, so the
		// target is DetailActivity or LogoActivity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String pkg = getPackageName();
		ComponentName cmp = new ComponentName(pkg, ".Splash");
		intent.setComponent(cmp);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		if (channelvideo != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("channelvideo", channelvideo);
			bundle.putInt("start", 0);
			bundle.putInt("detail_type",
					Constants.DETAIL_TYPE_WEIBOJIANGHU);
			bundle.putString("month", "");
			bundle.putString("play_type", "0");
			bundle.putInt("play_mode", Constants.WINDOW);
			bundle.putString("notification", "yes");
			intent.putExtras(bundle);
			intent.setClass(this, DetailActivity.class);
		} else {
			intent.setClass(this, LogoActivity.class);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
		// overwritten by the latest message.
		PendingIntent pi = PendingIntent.getActivity(this,
				0,
				intent,
				android.app.PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this, "微播江湖", text, pi);
		// The icon resource id serves as the notification id and is the same on every call, so a
		// new message replaces the previous notification.
		mNotifMan.notify(n.icon, n);
	}

	private class CheckRunnable implements Runnable {
		@Override
		public void run() {
			final SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
			// Defaults to 0 when nothing is stored yet, so the first request asks for messages
			// since time 0.
			final long lastTimestamp =  sharedPreferences.getLong("timestamp", 0);
			// 获取消息
			String url = String.format(ProtocolManager.getFetchMessageUrl(), getPackageName(),lastTimestamp);
			AQuery aquery = new AQuery(WBJHMessageCheckService.this);
			Trace.i("push","push url  "+url);
			aquery.ajax(url, null, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String result, AjaxStatus status) {
					try {
						// Text that is not a JSON object makes this throw; the catch below
						// swallows it and nothing is stored or shown.
						JSONObject csjson = new JSONObject(result);
						// A missing num reads as 0, which counts as no new message.
						int num = csjson.optInt("num", 0);
						if (num > 0) {
							JSONObject data = csjson.optJSONObject("data");
							if(data == null) return;
							String content = data.optString("content");
							long send_time = data.optLong("send_time", 0);
							
							JSONObject msgContent = data.optJSONObject("message_content");
							String vid = "";
							if(msgContent != null)
								vid = msgContent.optString("vid", "");
							
							// Stored before the content check, so a message with empty content
							// still advances the timestamp; a missing send_time stores 0, and the
							// next request starts again from 0.
							sharedPreferences.edit().putLong("timestamp", send_time).commit();
							
							if(!TextUtils.isEmpty(content))
								showNotification(content,vid);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			stopSelf();
		}
	}
}
