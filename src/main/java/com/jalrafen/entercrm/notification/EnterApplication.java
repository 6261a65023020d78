/*
 * Starts the JPush client when the process starts and keeps this device's push registration ID in
 * a static field. MyReceiver sets the field and other code reads it.
 */
package com.jalrafen.entercrm.notification;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用类：启动推送客户端，缓存本机的推送注册 ID
 */
public class EnterApplication extends Application {

	private static String device_token;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
	}

	public static String getDevice_token() {
		return device_token;
	}

	public static void setDevice_token(String token) {
		device_token = token;
	}
}
