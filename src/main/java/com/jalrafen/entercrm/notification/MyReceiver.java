/*
 * Handles JPush broadcasts. A registration broadcast stores the new ID through
 * EnterApplication.setDevice_token. An opened notification starts LoadingActivity. Any other
 * action is ignored.
 */
package com.jalrafen.entercrm.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.jalrafen.entercrm.LoadingActivity;

/**
 * 推送客户端的广播：缓存注册 ID；打开通知时启动应用
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			EnterApplication.setDevice_token(intent.getStringExtra(
					JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent start = new Intent(context, LoadingActivity.class);
			// The receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
