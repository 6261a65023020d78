/*
 * Stand-in for the push client SDK, which no registry serves. It is not the SDK: it only gives this
 * install a registration id (random, made once and kept in the app's storage) and names the
 * broadcast action and extras that the app's receiver reads. No push messages are received.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

	private static final String STORE = "push_stand_in", KEY = "registration_id";

	public static void init(Context context) {
		SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		if (!store.contains(KEY)) {
			store.edit().putString(KEY, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** @return this install's registration id, "" before init */
	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(KEY, "");
	}

	/**
	 * Does nothing here, whereas the JPush SDK's onResume and onPause feed its usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
