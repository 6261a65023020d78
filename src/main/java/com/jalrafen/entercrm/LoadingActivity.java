/*
 * Splash screen that fades in a welcome image and chooses the next screen when the fade ends.
 * Without a stored server address it opens ConfigActivity. Without the autoLog flag, or without
 * network, it opens LoginActivity. Otherwise autoLog runs on a daemon thread, posts the stored
 * user name and device token to the server, and sends one of three outcomes to handler. handler
 * then starts DeskActivity or LoginActivity on the main thread.
 */
package com.jalrafen.entercrm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalrafen.entercrm.util.BasicPost;
import com.jalrafen.entercrm.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoadingActivity extends BasicActivity {
	private ImageView imageView = null;
	/**
	 * Message codes passed from autoLog to handler. Any code other than success or timeout is
	 * treated as a failed login.
	 */
	private static final int AUTOLOGSUCC = 0;
	private static final int AUTOLOGFAIL = 1;
	private static final int OVERTIME = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		imageView = (ImageView) findViewById(R.id.welcom);
		// One-second fade from 30% to full opacity. The end of the fade drives navigation in
		// LoadAnimationListener.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1000);
		imageView.startAnimation(animation);

		animation.setAnimationListener(new LoadAnimationListener());
	}

	private class LoadAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			String autoLog = Utils.getSharedPreferencesByID(
					LoadingActivity.this, "autoLog");

			String ip = Utils.getIP(LoadingActivity.this);
			if (ip == null || "".equals(ip)) {
				Intent intent = new Intent(LoadingActivity.this,
						ConfigActivity.class);
				startActivity(intent);
				return;
			} else {
				// Auto login is attempted only when autoLog is stored as exactly Y.
				if (autoLog == null || !"Y".equals(autoLog)) {
					Intent intent = new Intent(LoadingActivity.this,
							LoginActivity.class);
					startActivity(intent);
					return;
				}
			}

			if (!Utils.isNetworkAvailable(LoadingActivity.this)) {
				Intent intent = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				if ("Y".equals(autoLog)) {
					// The network call runs off the main thread, and as a daemon thread it does
					// not keep the process alive.
					Thread logThread = new Thread(autoLogRunnable);
					logThread.setDaemon(true);
					logThread.start();
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			imageView.setBackgroundResource(R.drawable.welcom_img);
		}
	}

	/**
	 * Created on the main thread, so results posted from the worker thread are handled there and
	 * can start activities.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTOLOGSUCC:
				Intent intent = new Intent(LoadingActivity.this,
						DeskActivity.class);
				startActivity(intent);
				break;
			case OVERTIME:// 连接超时
				Toast.makeText(LoadingActivity.this, "服务器连接超时", Toast.LENGTH_SHORT)
						.show();
				Intent intent2 = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(intent2);
				break;
			default:
				Intent intent3 = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(intent3);
				break;
			}
		}
	};

	private void autoLog() {
		Message message = Message.obtain();

		String ip = Utils.getIP(LoadingActivity.this);
		final String url = ip + "/entsoft/enterphone/LoginAction.entphone";

		
		try {
			List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
			parameterList.add(new BasicNameValuePair("method",
					"checkTokenLogin"));
			parameterList.add(new BasicNameValuePair("usrNam", Utils
					.getSharedPreferencesByID(LoadingActivity.this, "usrName")
					.toString()));
			parameterList.add(new BasicNameValuePair("token", "Android_"
					+ device_token));

			BasicPost.setTimer(3000);
			HttpResponse response = BasicPost.post(url, parameterList);
			// OVERTIME is the default, so a null response is reported as a timeout. Any exception,
			// such as reply text that is not valid JSON, also ends in OVERTIME.
			message.what = OVERTIME;
			if (response != null) {
				// 如果连接不超时
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String resultStr = Utils.InputStremToString(entity
							.getContent());

					// The reply may be wrapped in a script tag, which is stripped so only the JSON
					// remains. For example, <script type='javascript'>{"autoLogin":"Y"}</script>
					// becomes {"autoLogin":"Y"}.
					if (resultStr.startsWith("<script type='javascript'>"))
						resultStr = resultStr
								.substring("<script type='javascript'>"
										.length());
					if (resultStr.endsWith("</script>")) {
						resultStr = resultStr.substring(0,
								resultStr.indexOf("</script>"));
					}
					JSONObject jsonInfo = new JSONObject(resultStr);
					String logResult = jsonInfo.getString("autoLogin");
					// On success, autoLog Y, the user name and the Camcard flag are saved again,
					// with N when the reply lacks the flag. DeskActivity reads Camcard to enable
					// card scanning.
					if ("Y".equals(logResult)) {
						String CamStr = "N";
						if (jsonInfo.has("Camcard"))
							CamStr = jsonInfo.getString("Camcard");
						message.what = AUTOLOGSUCC;
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("autoLog", "Y");
						dataMap.put("usrName", Utils.getSharedPreferencesByID(
								LoadingActivity.this, "usrName").toString());
						dataMap.put("Camcard", CamStr);
						Utils.saveSharedPreferences(LoadingActivity.this,
								dataMap);
					} else {
						message.what = AUTOLOGFAIL;
					}
				} else {
					message.what = AUTOLOGFAIL;
				}
			}
			handler.sendMessage(message);
		} catch (Exception e) {
			message.what = OVERTIME;
			handler.sendMessage(message);
		}

	}

	Runnable autoLogRunnable = new Runnable() {

		@Override
		public void run() {
			autoLog();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// JPush is notified of pause and resume along with the activity lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
