/*
 * Shared helpers for the app's private "enterCRM" preferences, connectivity checks, reading a
 * stream into text, finding the session cookie in the shared HttpClient, and logging out. exit
 * ties several of these together. It posts the logout to the stored server address, switches off
 * auto-login, and then returns to LoginActivity.
 */
package com.jalrafen.entercrm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.jalrafen.entercrm.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Utils {

	private static final String PREFERENCES = "enterCRM";

	/**
	 * Returns null when the key was never saved, for example "ip" before ConfigActivity has run.
	 */
	public static String getSharedPreferencesByID(Context context, String id) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(id, null);
	}

	public static void saveSharedPreferences(Context context, Map<String, String> data) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// commit writes synchronously, so every entry in the map is on disk when the method
		// returns.
		editor.commit();
	}

	/** ConfigActivity 保存的服务器地址 */
	public static String getIP(Context context) {
		return getSharedPreferencesByID(context, "ip");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result is false both when no network is active and when one exists but is not yet
		// connected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 网络不可用时提示，并可进入网络设置 */
	public static void setNetwork(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络提示信息")
				.setMessage("网络不可用，是否进行网络设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	public static String InputStremToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
		// character split across two 4096-byte reads still decodes correctly.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** @return 共用 HttpClient 中的会话 Cookie，没有时为 null */
	public static Cookie getSessionCookie(Context context) {
		// The cast holds because getCustomHttpClient only ever builds a DefaultHttpClient. Only
		// the first cookie named JSESSIONID is returned.
		for (Cookie cookie : ((DefaultHttpClient) CustomHttpClient
				.getCustomHttpClient()).getCookieStore().getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				return cookie;
			}
		}
		return null;
	}

	public static String nullToSpace(String text) {
		return text == null ? "" : text;
	}

	/** 安全退出：服务器解除本机推送 ID 的绑定，取消自动登录，回到登录页 */
	public static void exit(Context context, String device_token) {
		final String url = getIP(context) + "/entsoft/enterphone/LoginAction.entphone";
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("method", "applogout"));
		parameters.add(new BasicNameValuePair("usrNam", nullToSpace(
				getSharedPreferencesByID(context, "usrName"))));
		// The server receives the push ID with an "Android_" prefix, so "device-1" is sent as
		// "Android_device-1".
		parameters.add(new BasicNameValuePair("token", "Android_" + device_token));
		// The post runs on its own thread because Android forbids network calls on the main
		// thread. Its result is ignored, so the local logout below goes ahead even when the server
		// cannot be reached.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BasicPost.post(url, parameters);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Only the auto-login flag is changed. The saved user name stays, and the next start lands
		// on LoginActivity.
		Map<String, String> data = new HashMap<String, String>();
		data.put("autoLog", "N");
		saveSharedPreferences(context, data);
		context.startActivity(new Intent(context, LoginActivity.class));
	}
}
