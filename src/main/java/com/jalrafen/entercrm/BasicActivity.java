/*
 * Base activity for the app's screens. On creation it makes sure a push registration ID is cached
 * on the application, keeps a receiver for the close-system-dialogs broadcast registered while the
 * activity lives, and warns when there is no network. It also turns the back key into a two-press
 * exit: the first press shows a toast and records the time, and a second press within two seconds
 * opens the home screen and ends the process.
 */
package com.jalrafen.entercrm;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalrafen.entercrm.notification.EnterApplication;
import com.jalrafen.entercrm.notification.MyReceiver;
import com.jalrafen.entercrm.util.Utils;

public class BasicActivity extends Activity {

	public static boolean isForeground = false;

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	protected String device_token = null;
	private MyReceiver receiver = new MyReceiver();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ID is fetched from JPush only when the cached one is null or empty, then stored so
		// later activities reuse it.
		device_token = EnterApplication.getDevice_token();
		if (device_token == null || "".equals(device_token)) {
			device_token = JPushInterface.getRegistrationID(this);
			EnterApplication.setDevice_token(device_token);
		}
		registerReceiver(receiver, 
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		if (!Utils.isNetworkAvailable(BasicActivity.this)) {
			Toast.makeText(BasicActivity.this, "貌似断开网络连接了", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a receiver left registered would leak with the
		// destroyed activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 连续按两次后退出系统
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 处理返回键
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 设置两次（2 秒内）点击后退键退出应用程序 */
	private long exitTime = 0;

	protected void back() {
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			Intent home = new Intent(Intent.ACTION_MAIN); 
			home.addCategory(Intent.CATEGORY_HOME); 
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(home);
			
			System.exit(0);
		}
	}
}
