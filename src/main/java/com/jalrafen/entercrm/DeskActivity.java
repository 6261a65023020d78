/*
 * Hosts the CRM desktop web pages in a WebView and connects them to native features. initWebView
 * copies the saved session cookie into the WebView cookie store, loads the desktop page and
 * installs a client that routes navigation. Mail links and office or PDF documents go to an
 * external viewer with session cookies appended, the login page starts LoginActivity, and other
 * pages load in place while the title follows the page name. The page's image picker and the
 * card-scan camera both return through onActivityResult, told apart by request code. operURL, set
 * when each page finishes loading, decides whether Back steps through page history or leaves the
 * activity.
 */
package com.jalrafen.entercrm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrafen.entercrm.util.CustomHttpClient;
import com.jalrafen.entercrm.util.Utils;
import com.pelrofen.BCR_Service_SDK.Camcard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("SetJavaScriptEnabled")
public class DeskActivity extends BasicActivity {
	public static String INTENT_EXTRA_NEED_RETURN = "intent_extra_need_return";
	private WebView view;
	/**
	 * URL of the last page that finished loading. It is empty until the first page finishes, and
	 * while empty Back falls through to the activity's default handling.
	 */
	private String operURL = "";
	private TextView title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_desk);
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		// Restores the photo path saved in onSaveInstanceState, so a camera result that arrives
		// after the activity was recreated still finds the captured file.
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}
		
		// init
		initWebView();
		
		
	}
	/**
	 * Request code for the web page's image picker. mUploadMessage holds the WebView's callback
	 * until that pick returns, and is cleared once answered so a later result is ignored.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;  
	private ValueCallback<Uri> mUploadMessage;  
	String ip;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
		if (requestCode == FILECHOOSER_RESULTCODE) {  
			if (null == mUploadMessage)  
				return;  
			// A cancelled pick or a result without data still reports null to the page, so the
			// page's upload request is completed rather than left waiting.
			Uri result = intent == null || resultCode != RESULT_OK ? null  
					: intent.getData();  
					mUploadMessage.onReceiveValue(result);  
			mUploadMessage = null;  
		} 
		else if(requestCode == REQUEST_RECOG && resultCode == RESULT_OK) {
			// The camera has written the full photo to fileName. It is decoded and rewritten in
			// place as JPEG at quality 30 to shrink it before recognition. If decoding fails, the
			// file stays as captured and camcard still runs on the same path.
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);
			FileOutputStream fos = null;
	        try {  
	            if (bitmap != null) {
	                fos = new FileOutputStream(fileName);  
	                // 按指定则对图片进行压缩  
	                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);   
	            }
	        } catch (FileNotFoundException e) {  
	        } finally {  
	            try {  
	                if (fos != null) {
	                    fos.close();  
	                }
	            } catch (IOException e) {  
	            }  
	        }
			camcard(fileName);
		}
}  
	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		// The desktop URL is the stored server base from Utils.getIP followed by this fixed path.
		final String iniURL = Utils.getIP(DeskActivity.this) +"/entsoft/enterphone/phonemodule/desktop.jsp";
				
		view = (WebView) findViewById(R.id.WebView);
		Cookie sessionCookie = Utils.getSessionCookie(DeskActivity.this);
		CookieSyncManager.createInstance(DeskActivity.this);  
		CookieManager cookieManager = CookieManager.getInstance();  
		// The native login's session cookie is copied into the WebView store under its own domain,
		// so loaded pages share that session. Without one, LoginActivity is started, although the
		// desktop page below is still loaded.
		if (sessionCookie != null)
		{
		  String cookieString = sessionCookie.getName() + "=" + sessionCookie.getValue() + "; domain=" + sessionCookie.getDomain();
		  cookieManager.setCookie(sessionCookie.getDomain(), cookieString);
		  CookieSyncManager.getInstance().sync();          
		}
		else
		{
			Intent intent = new Intent(DeskActivity.this,LoginActivity.class);
			startActivity(intent);
		}
		// Exposes this activity to page scripts as window.exitAndroid. clickOnAndroid is the
		// method that the script injected in onPageFinished calls.
		view.addJavascriptInterface(this, "exitAndroid");
		view.loadUrl(iniURL);
		WebSettings webSettings = view.getSettings();
		// Every page request carries this fixed user agent string in place of the WebView default.
		webSettings.setUserAgentString("EnterCRMApp");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		view.requestFocus();
		view.setWebViewClient(new MyWebViewClient());

		view.setWebChromeClient(new WebChromeClient(){  
			// The three openFileChooser overloads match the differing signatures WebView calls on
			// different platform versions. Each opens the gallery image picker and parks the
			// callback for onActivityResult.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
				mUploadMessage = uploadMsg;  
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				i.setType("image/*");  
				DeskActivity.this.startActivityForResult(  
						Intent.createChooser(i, "文件选择"),  FILECHOOSER_RESULTCODE);  
			}  

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
				mUploadMessage = uploadMsg;  
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				i.setType("image/*");                    
				DeskActivity.this.startActivityForResult(  
						Intent.createChooser( i, "File Browser"),  
						FILECHOOSER_RESULTCODE);  
			}
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
				mUploadMessage = uploadMsg;  
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				i.setType("image/*");                     
				DeskActivity.this.startActivityForResult(                      
						Intent.createChooser( i, "文件选择"),  
						FILECHOOSER_RESULTCODE);  
			}
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				 // Page alerts become a native dialog that cannot be cancelled. The only way out
				 // is the positive button, which confirms the JsResult and lets the page script
				 // continue.
				 AlertDialog.Builder   b=new AlertDialog.Builder(DeskActivity.this).setTitle("").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener(){
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                result.confirm();
				            }
				        });
				 	b.setCancelable(false);
				 	b.create();
				 	b.show();
				 	return true;
			}
		});  
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Mail links open in an external viewer, with the session cookies appended to the URL
			// so the request made there can carry the session.
			if (url.indexOf("enterdoc/EnterMail") != -1) {
				url = appendSessionCookies(url);
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Reaching the login page starts LoginActivity, but returns false so the WebView still
			// loads that page itself.
			if (url.indexOf("phone.jsp") != -1) {
				Intent intent = new Intent(DeskActivity.this,LoginActivity.class);
				DeskActivity.this.startActivity(intent);
				return false;
			} else {
				if(url.indexOf("myself.jsp") != -1) {
					title_tv.setText("我");
				}
				else if(url.indexOf("desktop.jsp") != -1) {
					title_tv.setText("首页");
				}
				else if(url.indexOf("email.jsp") != -1) {
					title_tv.setText("邮件");
				}
				else if(url.indexOf("function.jsp") != -1) {
					title_tv.setText("功能");
				}
				// Documents are matched by suffix only, so a URL such as .../a.pdf?x=1 does not
				// match and loads in the WebView instead.
				if (url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".xls")|| url.endsWith(".xlsx")
						|| url.endsWith(".pdf")) {
					url = appendSessionCookies(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				// Loading here and returning true keeps the navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		}
		

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error hides the WebView, shows a timeout toast and opens LoginActivity,
			// whatever the error code.
			view.setVisibility(View.GONE);
			Toast.makeText(DeskActivity.this, "服务器连接超时", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(DeskActivity.this, LoginActivity.class);
			startActivity(intent);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Records the finished URL for the Back handling in onKeyDown and action.
			operURL = url;
			if (url.indexOf("myself.jsp") != -1) {
				// On the myself page, if the first link's HTML contains the logout label, every
				// link loses its onclick and calls clickOnAndroid instead. This needs jQuery on
				// the page.
				view.loadUrl("javascript:if($('a').html().indexOf('安全退出')!=-1){$('a').removeAttr('onclick');$('a').bind('click',function(){window.exitAndroid.clickOnAndroid()})}");
			}
		}
	}

	@JavascriptInterface
	public void clickOnAndroid() {
		// 页面脚本在桥接线程上调用，对话框须在主线程显示
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(DeskActivity.this)
						.setTitle("退出登录").setMessage("退出后你将无法收到消息,是否继续登录?");
				builder.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Confirming hands the logout to Utils.exit together with
								// device_token.
								Utils.exit(DeskActivity.this,device_token);
							}
						});
				builder.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history on any page other than the desktop. On the desktop,
		// or before any page has finished, the default handling runs. The key is reported as
		// consumed in both cases.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (operURL.indexOf("desktop.jsp") == -1 && !"".equals(operURL)) {
				view.goBack();
			} else {
				super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Handles the back and card-scan views. Back follows the same rule as the Back key, but leaves
	 * through back.
	 */
	public void action(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (operURL.indexOf("desktop.jsp") == -1 && !"".equals(operURL)) {
				view.goBack();
			} else {
				super.back();
			}
			break;
		case R.id.camcard:
			// Scanning runs only when the stored Camcard flag is exactly Y, the value that autoLog
			// in LoadingActivity saves from the server reply.
			String camcard = Utils.getSharedPreferencesByID(DeskActivity.this,"Camcard");
			if (camcard != null && "Y".equals(camcard)) 
			{
				if (getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA)
						&& Camera.getNumberOfCameras() >= 1) {
					Intent intentPhote = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentPhote.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					// Photos go to enterCamcard on external storage, named IMG plus a
					// yyyyMMdd_HHmmss timestamp, so two shots within one second get the same path.
					// fileName is kept in a field because onActivityResult reads the file back
					// from it.
					File dir = new File(Environment.getExternalStorageDirectory() + "/enterCamcard/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// 生成文件名
					fileName = dir.getAbsoluteFile()
							+ "/IMG"
							+ new SimpleDateFormat("yyyyMMdd_HHmmss",
									Locale.getDefault()).format(new Date())
							+ ".jpg";
					File out = new File(fileName);
					Uri uri = Uri.fromFile(out);
					// EXTRA_OUTPUT makes the camera write the full image to that file instead of
					// returning it in the result intent. That is why onActivityResult reads
					// fileName rather than the intent.
					intentPhote.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intentPhote, REQUEST_RECOG);
				} else {
				Toast.makeText(DeskActivity.this, "找不到相机", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				Toast.makeText(DeskActivity.this, "您尚未开通名片扫描功能，请联系软件开发商，进行开通！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * Request code for the card-scan camera. It differs from FILECHOOSER_RESULTCODE so
	 * onActivityResult can tell the two results apart.
	 */
	private final int REQUEST_RECOG = 101;
	private String fileName = "";
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机打开期间界面可能重建，保留照片路径
		outState.putString("fileName", fileName);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Hands the image path to a new BCR_Reg_Task of Camcard through execute, with its two flags
	 * passed as false.
	 */
	private void camcard(String path) {
		Camcard camcard = new Camcard(DeskActivity.this);
		camcard.new BCR_Reg_Task(false, false).execute(path);
	}
	private String appendSessionCookies(String url) {
		List<Cookie> sessionCookie = ((DefaultHttpClient) CustomHttpClient.getCustomHttpClient()).getCookieStore().getCookies();
		String host = Uri.parse(url).getHost();
		url = url + (url.indexOf('?') == -1 ? "?" : "&");
		if (host == null) {
			return url;
		}
		// Lowercasing with a fixed locale keeps the host and domain comparison independent of the
		// device language.
		host = host.toLowerCase(Locale.US);
		for(Cookie cookie:sessionCookie){
			String domain = cookie.getDomain();
			if (domain == null) {
				continue;
			}
			domain = domain.toLowerCase(Locale.US);
			if (domain.startsWith(".")) {
				domain = domain.substring(1);
			}
			if (host.equals(domain) || host.endsWith("." + domain)) {
				url += (url.endsWith("?") || url.endsWith("&") ? "" : "&") + cookie.getName() +"=" + cookie.getValue() +"; domain=" + cookie.getDomain();
			}
		}
		return url;
	}
	

}
