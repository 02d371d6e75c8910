package com.sylera.verticalclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;

/**
 * 开机启动: registers the repeating push fetch alarm after boot.
 */
public class StartupEventReceiver extends BroadcastReceiver {
	/**
	 * Set once the fetch alarm is registered in this process, so LogoActivity does not register
	 * it again.
	 */
	public static boolean isStarting = false;
	/** 推送消息获取间隔: 30 分钟 */
	public static final long PUSH_DURATION = 30 * 60 * 1000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Trace.i("StartupEventReceiver", "boot completed, set push alarm");
			Tools.setFetchPushMessageAlarmManager(context);
			isStarting = true;
		}
	}
}
