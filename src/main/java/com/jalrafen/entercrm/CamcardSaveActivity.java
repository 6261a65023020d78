/*
 * Shows the fields read from a business card, lets the user fill in region and customer source,
 * and sends the result to the server as a new customer. Card entries arrive as a serialized
 * CardItems list and are copied into the text fields by label. Tapping the right-hand icon of the
 * region or source label starts Area_From_Activity with "100" or "101", and onActivityResult
 * writes the picked value back. Saving checks four required fields, then saveCamcard posts a JSON
 * body on a background thread and reports through handler, which opens DeskActivity on success.
 */
package com.jalrafen.entercrm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrafen.entercrm.pojo.Area;
import com.jalrafen.entercrm.pojo.CardItems;
import com.jalrafen.entercrm.util.CustomHttpClient;
import com.jalrafen.entercrm.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

//显示名片提取信息的类
public class CamcardSaveActivity extends BasicActivity {

	private EditText gesName_et, // 公司名称
			from_et, // 客户来源
			conmanName_et, // 联系人
			area_et, // 区域
			email_et, // 电邮
			tel_et, // 电话
			phone_et, // 移动电话
			zhiwu_et, // 职务
			web_et, // 互联网
			addr_et; // 地址
	private TextView from_tv, area_tv;
	/**
	 * Last region picked in Area_From_Activity; only its name is copied into area_et and sent.
	 */
	private Area area = null;

	/**
	 * Request codes for startActivityForResult, with the same numbers as the requestCod strings
	 * passed to Area_From_Activity.
	 */
	private final int GETAREA = 100;
	private final int GETFROM = 101;
	/**
	 * What-codes sent from saveCamcard to handler; a FAIL message carries the text to show in
	 * msg.obj.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camcardsave);

		findViewById(R.id.camcard).setVisibility(View.GONE);
		findViewById(R.id.back_firpage).setVisibility(View.VISIBLE);
		findViewById(R.id.title_tv).setVisibility(View.GONE);
		findViewById(R.id.saveCamcard).setVisibility(View.VISIBLE);

		init();
	}

	private void init() {
		gesName_et = (EditText) findViewById(R.id.gesName_et);
		conmanName_et = (EditText) findViewById(R.id.conmanName_et);
		email_et = (EditText) findViewById(R.id.email_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		tel_et = (EditText) findViewById(R.id.tel_et);
		zhiwu_et = (EditText) findViewById(R.id.zhiwu_et);
		web_et = (EditText) findViewById(R.id.web_et);
		addr_et = (EditText) findViewById(R.id.addr_et);
		area_et = (EditText) findViewById(R.id.area_et);
		from_et = (EditText) findViewById(R.id.from_et);
		area_tv = (TextView) findViewById(R.id.area_tv);
		from_tv = (TextView) findViewById(R.id.from_tv);
		from_tv.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Index 2 of getCompoundDrawables is the right-hand drawable. A touch counts
					// only when its x falls within that icon's width from the right edge: for a
					// 300 px label with a 40 px icon, only touches at x > 260 open the picker.
					Drawable drawable = from_tv.getCompoundDrawables()[2];
					if (event.getX() > from_tv.getWidth()
							- drawable.getIntrinsicWidth()) {
						if (drawable != null) {
							Intent intent = new Intent(
									CamcardSaveActivity.this,
									Area_From_Activity.class);
							intent.putExtra("requestCod", "101");
							startActivityForResult(intent, GETFROM);
						}
					}
				}
				// Returning false leaves the event unconsumed, so normal touch handling goes on.
				return false;
			}
		});

		area_tv.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Drawable drawable = area_tv.getCompoundDrawables()[2];
					if (event.getX() > area_tv.getWidth()
							- drawable.getIntrinsicWidth()) {
						if (drawable != null) {
							Intent intent = new Intent(
									CamcardSaveActivity.this,
									Area_From_Activity.class);
							intent.putExtra("requestCod", "100");
							startActivityForResult(intent, GETAREA);
						}
					}
				}
				return false;
			}
		});

		Bundle extras = getIntent().getExtras();
		// 取出名片识别的条目，按标签填入对应输入框
		List<CardItems> items = new ArrayList<CardItems>();
		if (extras != null) {
			Object object = extras.getSerializable("CardItems");

			// A missing "CardItems" extra leaves items empty and every field blank.
			items = object == null ? new ArrayList<CardItems>()
					: (List<CardItems>) extras.getSerializable("CardItems");

			// Labels must match exactly, and entries with other labels are ignored; when two
			// entries share a label, the later one's text wins.
			for (CardItems cardItems : items) {
				if (cardItems.getLabel().equals("公司")) {
					gesName_et.setText(cardItems.getData());
				}
				if (cardItems.getLabel().equals("姓名")) {
					conmanName_et.setText(cardItems.getData());
				}

				if (cardItems.getLabel().equals("手机")) {
					phone_et.setText(cardItems.getData());
				}
				if (cardItems.getLabel().equals("电话")) {
					tel_et.setText(cardItems.getData());
				}
				if (cardItems.getLabel().equals("地址")) {
					addr_et.setText(cardItems.getData());
				}
				if (cardItems.getLabel().equals("职称")) {
					zhiwu_et.setText(cardItems.getData());
				}
				if (cardItems.getLabel().equals("网站")) {
					web_et.setText(cardItems.getData());
				}
				if (cardItems.getLabel().equals("邮件")) {
					email_et.setText(cardItems.getData());
				}
			}
		}
	}

	// 处理从Area，from活动返回的值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches need RESULT_OK; in region mode Area_From_Activity returns RESULT_OK even
		// on cancel, with an Area built from empty strings.
		if (resultCode == RESULT_OK && requestCode == this.GETFROM) {
			String result = data.getStringExtra("gessrc");
			from_et.setText(result);
		}
		if (resultCode == RESULT_OK && requestCode == this.GETAREA) {
			// Only the region name is shown and later sent as c_reg; the rest of the Area stays in
			// this.area.
			this.area = (Area) data.getExtras().getSerializable("area");
			area_et.setText(area.getRegnam());
		}
	}
	
	/**
	 * 控制输入的非空
	 * 输出的JSON发送到服务器
	 * @param v
	 */
	public void action(View v){
		
		switch (v.getId()) {
		// back and back_firpage both open DeskActivity without finishing this screen.
		case R.id.back:
			startActivity(new Intent(this,DeskActivity.class));
			break;
		case R.id.back_firpage:
			startActivity(new Intent(this,DeskActivity.class));
			break;
		case R.id.saveCamcard:

			// The checks run in order and stop at the first empty field, showing one centered
			// toast. The save thread starts only when all four required fields are filled; the
			// other fields may stay empty.
			if ("".equals(gesName_et.getText().toString())) {
				Toast toast = Toast.makeText(CamcardSaveActivity.this, "客户名称不允许为空",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if ("".equals(conmanName_et.getText().toString())) {
				Toast toast = Toast.makeText(CamcardSaveActivity.this, "联系人不允许为空",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if ("".equals(area_et.getText().toString())) {
				Toast toast = Toast.makeText(CamcardSaveActivity.this,
						"请选择区域", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if ("".equals(from_et.getText().toString())) {
				Toast toast = Toast.makeText(CamcardSaveActivity.this,
						"请选择客户来源", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// The network post must run off the main thread; saveCamcard reports back through
			// handler.
			new Thread(SaveRunnable).start();
			break;
		default:
			break;
		}
		
	}

	Runnable SaveRunnable = new Runnable() {
		
		@Override
		public void run() {
			saveCamcard();
		}
	};
	
	Handler handler = new Handler() {
		// Runs on the main thread, where the toasts and the activity start are allowed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast toast = Toast.makeText(CamcardSaveActivity.this,
						"创建成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				startActivity(new Intent(CamcardSaveActivity.this, DeskActivity.class));
				
				break;
			case FAIL:
				// msg.obj holds either the server's msg text or a string resource chosen in
				// saveCamcard by the type of exception.
				Toast toast1 = Toast.makeText(CamcardSaveActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Reused across saves: each put overwrites the same keys, so the body always holds the latest
	 * field values.
	 */
	private JSONObject jsonObject = new JSONObject();
	/**
	 * json创建客户信息发送到服务器
	 */
	private void saveCamcard(){
		String url = Utils.getIP(CamcardSaveActivity.this)+"/entsoft/enterphone/AppCamcard.entphone?method=AddGes";
		try {
			// The field texts are read on the background thread, and the keys set below form the
			// request body.
			jsonObject.put("create_usr", Utils.getSharedPreferencesByID(CamcardSaveActivity.this, "usrName"));
			jsonObject.put("ges", gesName_et.getText().toString());
			jsonObject.put("c_reg", area_et.getText().toString());			//区域
			jsonObject.put("c_gessrc", from_et.getText().toString());		//来源
			jsonObject.put("fname", conmanName_et.getText().toString());	//联系人
			jsonObject.put("eml", email_et.getText().toString());			//电邮
			jsonObject.put("conmbl", phone_et.getText().toString());		//移动电话
			jsonObject.put("tel", tel_et.getText().toString());				//电话
			jsonObject.put("condut", zhiwu_et.getText().toString());		//职务
			jsonObject.put("web", web_et.getText().toString());				//网址
			jsonObject.put("add", addr_et.getText().toString());			//地址
			// Date.toString gives the device's local-time text in its default format.
			jsonObject.put("create_time", new Date().toString());
			// Writes the JSON as UTF-8 so Chinese text is encoded that way; the producer runs when
			// the client sends the entity.
			ContentProducer cp = new ContentProducer() {
				public void writeTo(OutputStream outstream) throws IOException {
					Writer writer = new OutputStreamWriter(outstream, "UTF-8");
					writer.write(jsonObject.toString());
					writer.flush();
					writer.close();
				}
			};
			HttpEntity requestEntity = new EntityTemplate(cp);
			HttpPost httppost = new HttpPost(url);
			
			httppost.setEntity(requestEntity);
			HttpResponse response = CustomHttpClient.getCustomHttpClient().execute(httppost);
			Message message = Message.obtain();
			// Only a 200 reply is read; for any other status no message reaches handler, so the
			// screen shows nothing.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(result);
				
				// Only the exact text "创建成功" counts as success. A response without "msg" throws
				// JSONException, which reports the reply as malformed.
				if (jsonObject.getString("msg")!=null&&"创建成功".equals(jsonObject.getString("msg"))) {
					message.what = SUCCESS;
					handler.sendMessage(message);
				} else {
					message.what = FAIL;
					// Any other msg value is shown to the user as the failure text.
					message.obj = jsonObject.getString("msg");
					handler.sendMessage(message);
				}
			}
		} catch (IOException e) {
			// A connection or I/O failure reports the NONET string, and a JSON error from building
			// or parsing the body reports ERROE.
			handler.sendMessage(handler.obtainMessage(FAIL, getString(R.string.NONET)));
			e.printStackTrace();
		} catch (JSONException e) {
			handler.sendMessage(handler.obtainMessage(FAIL, getString(R.string.ERROE)));
			e.printStackTrace();
		}
	}
	/*按返回键回到桌面页*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Replaces BasicActivity's two-press exit: back on this screen always opens DeskActivity.
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			startActivity(new Intent(this,DeskActivity.class));
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
