/*
 * Signs a user in against the server address stored through Utils, then opens DeskActivity. A
 * click in action() checks the two fields and the network, then starts LoginRunnable on a new
 * thread. login() posts the form with BasicPost and reports every outcome as a Message to handler.
 * The handler runs on the UI thread, shows toasts or dialogs and closes the progress dialog. The
 * fields, url and handler are shared between the UI thread and the worker thread, and url is set
 * in onCreate before any login or setAppToken call.
 */
package com.jalrafen.entercrm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrafen.entercrm.util.BasicPost;
import com.jalrafen.entercrm.util.CustomDialog;
import com.jalrafen.entercrm.util.MD5;
import com.jalrafen.entercrm.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 用来登陆的Activity类
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BasicActivity {
	/**
	 * Read on the UI thread and also from the login worker thread, which takes their text when it
	 * builds each request.
	 */
	private EditText usr_et, pwd_et;
	/**
	 * Reset on every login click; true means an empty field was found and given focus.
	 */
	boolean check = false;

	/**
	 * TextView：账号和密码
	 * */
	private TextView account_tv, pwd_tv;

	/**
	 * 登陆错误提示消息的标识
	 * */
	protected static final int ERROR = 0, NONET = 1, ERRORMSG = 2, ASK = 3,
			ERRORHOST =4;

	/**
	 * Dialog：登陆过程对话框存储变量
	 * */
	protected Dialog dialog;

	/**
	 * Server endpoint shared by login() and setAppToken(). It is built once in onCreate from the
	 * address saved at that moment.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置当触摸窗口外面时窗口消失
		setFinishOnTouchOutside(true);
		// 配置IP
		if (Utils.getIP(LoginActivity.this) == null
				|| "".equals(Utils.getIP(LoginActivity.this))) {
			// Opens the IP setup screen when no address is saved, but onCreate carries on and
			// still builds url and the layout.
			Intent intent = new Intent(LoginActivity.this, ConfigActivity.class);
			startActivity(intent);
		}
		url = Utils.getIP(LoginActivity.this) + "/entsoft/enterphone/LoginAction.entphone";           

		setContentView(R.layout.activity_login);

		// 初始化控件
		init();
	}
	
	private void init()
	{
		usr_et = (EditText) findViewById(R.id.usr_et);
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		account_tv = (TextView) findViewById(R.id.account_tv);
		pwd_tv = (TextView) findViewById(R.id.pwd_tv);

		/**
		 * DrawableLeft属性的宽和高分别用setBounds的第三第四个参数控制
		 * */
		Drawable dr = getResources().getDrawable(R.drawable.account_ico);
		// setBounds(left, top, right, bottom)
		dr.setBounds(20, 0, 50, 35);
		// setCompoundDrawables draws with the drawable's own bounds, so setBounds must come first.
		// Bounds 20..50 by 0..35 give a 30 by 35 pixel icon, shifted 20 pixels from the left.
		account_tv.setCompoundDrawables(dr, null, null, null);

		// The same bounds keep the password icon aligned with the account icon.
		dr = getResources().getDrawable(R.drawable.pwd_ico);
		dr.setBounds(20, 0, 50, 35);
		pwd_tv.setCompoundDrawables(dr, null, null, null);
	}

	// 按钮
	public void action(View v) {
		// Dispatches on the clicked view's id; any other id does nothing.
		switch (v.getId()) {
		case R.id.login_bt:
			check = false;
			// When both fields are empty only the username gets focus, because it is tested first.
			// The text is not trimmed, so a single space counts as filled in.
			if ("".equals(usr_et.getText().toString())) {
				usr_et.requestFocus();
				check = true;
			} else if ("".equals(pwd_et.getText().toString())) {
				pwd_et.requestFocus();
				check = true;
			}
			if (check) {
				Toast.makeText(LoginActivity.this, "用户名或密码为空", Toast.LENGTH_SHORT)
						.show();
			}
			// 网络检测
			else if (!Utils.isNetworkAvailable(LoginActivity.this)) {
				// When there is no network, the click ends here and no request is made.
				Utils.setNetwork(LoginActivity.this);
			} 
			else {
				// Shown before the worker thread starts, so the handler that later dismisses it
				// finds it set.
				dialog = CustomDialog.showDialog(LoginActivity.this,
						"登录中", true);
				// login() runs on its own thread and reports back only through handler.
				new Thread(LoginRunnable).start();
			}
			break;
		case R.id.setIP:
			Intent intent = new Intent(LoginActivity.this, ConfigActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	/**
	 * @see 登录
	 */
	private String login() {
		// Always returns null. Results leave this method only as Messages sent to handler, mostly
		// built from the Message obtained here.
		String pwd = pwd_et.getText().toString();
		try {
			Message message = Message.obtain();
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// The password is sent only after MD5.MD5Encode, and the token field prefixes
			// device_token with "Android_".
			parameters.add(new BasicNameValuePair("method", "applogin"));
			parameters.add(new BasicNameValuePair("usrNam", usr_et.getText()
					.toString()));
			parameters.add(new BasicNameValuePair("usrPswd", MD5
					.MD5Encode(pwd)));                      
			parameters.add(new BasicNameValuePair("leftFlag", "false"));
			parameters.add(new BasicNameValuePair("token", "Android_"
					+ device_token));
			HttpResponse response = BasicPost.post(url,
					parameters);
			// A null response is treated the same as no network.
			if (response == null) {
				message.what = NONET;
				message.arg1 = R.string.NONET;
				handler.sendMessage(message);
				return null;
			}
			// Any status other than 200 also ends as NONET, in the else branch below.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = Utils.InputStremToString(response
						.getEntity().getContent());
				// A null or empty body is reported as ERROR with the R.string.ERROE text.
				if (null != strResult && !"".equals(strResult)) {
					JSONObject jsonObject = new JSONObject(strResult);
					// "IM" means success and "Ask" leads to the ASK confirmation. Any other
					// returnFlag is shown as the toast text. If the key is absent, getString
					// throws JSONException, which is reported as ERROR.
					if (jsonObject.getString("returnFlag") != null
							&& "IM".equals(jsonObject.getString("returnFlag"))) {
						// Camcard defaults to "N" when the server omits it.
						String camcard = "N";
						if (jsonObject.has("Camcard")) {
							camcard = jsonObject.getString("Camcard");
						}
						Map<String, String> loginInfo = new HashMap<String, String>();
						loginInfo.put("autoLog", "Y");
						loginInfo.put("usrName", usr_et.getText().toString());
						loginInfo.put("Camcard", camcard);                                               
						// Saved with autoLog "Y" before the token is registered and DeskActivity
						// starts.
						Utils.saveSharedPreferences(LoginActivity.this,
								loginInfo);
						// Runs synchronously on this worker thread, so DeskActivity starts only
						// after the token request returns.
						setAppToken();
						Intent intent = new Intent(LoginActivity.this,
								DeskActivity.class);
						startActivity(intent);
						// This path sends no Message, so the dialog is dismissed here rather than
						// by handler.
						CustomDialog.DismissDialog(dialog);
					}else if ("Ask".equals(jsonObject
							.getString("returnFlag"))) {
						String camcard = "N";
						if (jsonObject.has("Camcard")) {
							camcard = jsonObject.getString("Camcard");
						}
						message.what = ASK;
						// The camcard value travels in obj so the ASK dialog can save it if the
						// user continues.
						message.obj = camcard;
						handler.sendMessage(message);
					} else {
						Bundle bundle = new Bundle();
						message.what = ERRORMSG;
						bundle.putString("msg",
								jsonObject.getString("returnFlag"));
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}else {
                         message.what = ERROR;
                         message.arg1 = R.string.ERROE;
                         handler.sendMessage(message);
				}
			}
			else {
				message.what = NONET;
				message.arg1 = R.string.NONET;
				handler.sendMessage(message);
			}
		} catch (UnsupportedEncodingException e) {     
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Message message = Message.obtain();
			message.what = NONET;
			message.arg1 = R.string.NONET;
			handler.sendMessage(message);
		} catch (IOException e) {
			Message message = Message.obtain();
			message.what = NONET;
			message.arg1 = R.string.NONET;
			handler.sendMessage(message);
			e.printStackTrace();
		} catch (JSONException e) {
			Message message = Message.obtain();
			message.what = ERROR;
			message.arg1 = R.string.ERROE;
			handler.sendMessage(message);
			e.printStackTrace();
		}catch (Exception e) {
			// Compares the exception text to tell a missing host in url apart from other failures.
			// ERRORHOST sends the user to the IP setup screen.
			if("Host name may not be null".equals(e.getMessage()))
			{
				Message message = Message.obtain();
				message.what = ERRORHOST;
				message.arg1 = R.string.NONET;
				handler.sendMessage(message);
			} else {
				Message message = Message.obtain();
				message.what = NONET;
				message.arg1 = R.string.NONET;
				handler.sendMessage(message);
			}
		}
		return null;
	}

	/**
	 * handler处理登陆过程的各种提示
	 * */ 
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the UI thread, because the no-argument Handler binds to the Looper of the
			// thread that builds the activity.
			switch (msg.what) {
			case ERROR:
				Toast.makeText(LoginActivity.this, msg.arg1, Toast.LENGTH_SHORT)
						.show();
				break;

			case NONET:
				Toast.makeText(LoginActivity.this, msg.arg1, Toast.LENGTH_SHORT)
						.show();
				break;

			case ERRORMSG:
				Bundle bd = msg.getData();
				Toast.makeText(LoginActivity.this, bd.getString("msg"),
						Toast.LENGTH_SHORT).show();
				break;

			case ASK:
				// Final so the anonymous click listener can read it.
				final String camcard = msg.obj.toString();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						LoginActivity.this).setTitle("此账号再其他设备登录").setMessage(
						"是否继续登录");
				alertDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Registers the token on a separate thread. The preferences are
								// saved and DeskActivity started without waiting for that request.
								new Thread(setTokenRunnable).start();
								Map<String, String> loginInfo = new HashMap<String, String>();
								loginInfo.put("autoLog", "Y");
								loginInfo.put("usrName", usr_et.getText()
										.toString());
								loginInfo.put("Camcard", camcard);
								Utils.saveSharedPreferences(LoginActivity.this,
										loginInfo);
								Intent DeskIntent = new Intent(
										LoginActivity.this, DeskActivity.class);
								startActivity(DeskIntent);
							}
						}).setNeutralButton("取消", null);
				alertDialog.show();
				break;
				
			case ERRORHOST:
				AlertDialog.Builder builder  = new AlertDialog.Builder(LoginActivity.this)
				        .setTitle("网络提示信息")
				        .setIcon(R.drawable.ic_launcher)
				        .setMessage("服务器ip设置错误，请重新设置");
				        
		         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		 			@Override
		 			public void onClick(DialogInterface dialog, int which) {
		 				Intent intent = new Intent(LoginActivity.this, ConfigActivity.class);
		 				startActivity(intent);
		 			}
		         	
				 }).show();
		         
				break;
			default:
				break;
			}
			// Runs for every message type, so each outcome reported by login() or setAppToken()
			// closes the progress dialog.
			CustomDialog.DismissDialog(dialog);
			super.handleMessage(msg);
		}
	};

	/**
	 * @see 登陆Runnable
	 */
	Runnable LoginRunnable = new Runnable() {
		@Override
		public void run() {
			// The return value is discarded.
			login();
		}
	};

	/**
	 * @see 保存极光推送应用ID
	 */
	Runnable setTokenRunnable = new Runnable() {
		@Override
		public void run() {
			// Started from the ASK dialog's confirm button.
			setAppToken();
		}
	};

	/**
	 * @see 保存极光推送应用ID
	 */
	public String setAppToken() {
		// Returns "success" on status 200 and "" on a null response, any other status or most
		// exceptions. It returns null only after reporting a missing host to handler.
		try {
			
			List<NameValuePair> parameter = new ArrayList<NameValuePair>();
			parameter.add(new BasicNameValuePair("method", "setAppToken"));
			parameter.add(new BasicNameValuePair("usrNam", usr_et.getText()
					.toString()));
			parameter.add(new BasicNameValuePair("token", "Android_"
					+ device_token));
			HttpResponse response = BasicPost.post(url,
					parameter);
			if (response == null) {
				return "";
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return "success";
			}
		} catch (Exception e) {
			// Same host check as login(); other exceptions are swallowed and fall through to "".
			if ("Host name may not be null".equals(e.getMessage())) {
            
				Message message = Message.obtain();
				message.what = ERRORHOST;
				message.arg1 = R.string.NONET;
				handler.sendMessage(message);
				return null;
			}
		}
		return "";
	}
}
