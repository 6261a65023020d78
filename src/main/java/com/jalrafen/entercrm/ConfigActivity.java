/*
 * Lets the user enter the server address, saves it in shared preferences under "ip", and then
 * opens the login screen. onCreate fills the field with the stored address. action handles the
 * save button. LoginActivity and Utils.exit read the address back through Utils.getIP.
 */
package com.jalrafen.entercrm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrafen.entercrm.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @see 设置服务器地址的Activity类
 */
public class ConfigActivity extends BasicActivity {
	private EditText ip_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

		ip_et = (EditText) findViewById(R.id.ip_et);
		// When no address has been saved yet, nullToSpace turns the null into "", so the field
		// starts empty.
		ip_et.setText(Utils.nullToSpace(Utils.getIP(ConfigActivity.this)));
	}

	// 按钮
	public void action(View v) {
		switch (v.getId()) {
		case R.id.ip_bt:
			String ip = ip_et.getText().toString().trim();
			// The check runs on the trimmed text, so an address made only of spaces is also
			// refused and nothing is saved.
			if ("".equals(ip)) {
				Toast.makeText(ConfigActivity.this, "服务器地址不能为空", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			Map<String, String> data = new HashMap<String, String>();
			data.put("ip", ip);
			Utils.saveSharedPreferences(ConfigActivity.this, data);
			Toast.makeText(ConfigActivity.this, R.string.setting_su, Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(ConfigActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
