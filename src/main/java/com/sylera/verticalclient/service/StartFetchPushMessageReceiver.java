/*
 * Handles three broadcast actions. PUSH_MESSAGE starts WBJHMessageCheckService when the "push"
 * setting is on (default true), UN_PUSH_MESSAGE stops that service, and BEGIN_PUSH_MESSAGE
 * schedules the fetch alarm through Tools. A null or unknown action is ignored.
 */
package com.sylera.verticalclient.service;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylera.verticalclient.util.Tools;

public class StartFetchPushMessageReceiver extends BroadcastReceiver {
	AlarmManager am;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null
				&& "com.sylera.verticalclient.service.PUSH_MESSAGE"
						.equals(action)) {
			final boolean allowPush = context.getSharedPreferences("setting",
					Context.MODE_PRIVATE).getBoolean("push", true);
			if (allowPush) {
				Intent cintent = new Intent(context,
						WBJHMessageCheckService.class);
				context.startService(cintent);
			}
		} else if (action != null
				&& "com.sylera.verticalclient.service.UN_PUSH_MESSAGE"
						.equals(action)) {
			Intent cintent = new Intent(context,
					WBJHMessageCheckService.class);
			context.stopService(cintent);

		} else if (action != null
				&& "com.sylera.verticalclient.service.BEGIN_PUSH_MESSAGE"
						.equals(action)) {
			Tools.setFetchPushMessageAlarmManager(context);
		}

	}
}
