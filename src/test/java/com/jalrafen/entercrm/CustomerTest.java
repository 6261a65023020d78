/*
 * Robolectric tests, run against the CrmServer from ServerTest, of the screen that saves a
 * business card as a customer and of its region and source picker. saveScreen opens
 * CamcardSaveActivity with card items. openPicker touches a field's arrow and starts the
 * Area_From_Activity that was requested. pick returns the picker's result to the save screen. A
 * picker test therefore goes: open, wait for rows, choose, pick. Server answers arrive later on
 * the main looper, so checks wait with await instead of asserting at once.
 */
package com.jalrafen.entercrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.entercrm.pojo.Area;
import com.jalrafen.entercrm.pojo.CardItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class CustomerTest extends ServerTest {

	private static CamcardSaveActivity saveScreen(CardItems... items) {
		Intent intent = new Intent();
		// The items go in as an ArrayList under "CardItems", the extra the save screen reads to
		// fill its form.
		intent.putExtra("CardItems", new ArrayList<CardItems>(Arrays.asList(items)));
		// setup() runs create, start and resume, so the form is already filled when the activity
		// is returned.
		return Robolectric.buildActivity(CamcardSaveActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Touches the field's right-hand arrow and returns the picker it opens, loaded. */
	private static Area_From_Activity openPicker(CamcardSaveActivity save, int field, String code)
			throws InterruptedException {
		View view = save.findViewById(field);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at x = width - 1, y = 1 lands on the field's rightmost pixel, where
		// the arrow sits. No ACTION_UP follows, so the picker has to start on the down event
		// alone.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				view.getWidth() - 1, 1, 0));
		IntentForResult started = shadowOf(save).getNextStartedActivityForResult();
		// The request code travels as a string in "requestCod": "100" for region and "101" for
		// source.
		assertEquals(code, started.intent.getStringExtra("requestCod"));
		Area_From_Activity picker = Robolectric.buildActivity(Area_From_Activity.class,
				started.intent).setup().get();
		// The picker fetches its rows from the server, and the list has no adapter until that
		// answer has been handled.
		await(() -> list(picker).getAdapter() != null);
		return picker;
	}

	private static ListView list(Area_From_Activity picker) {
		return (ListView) picker.findViewById(R.id.area_from_lv);
	}

	/** The names of the rows the picker shows. */
	private static List<String> rows(Area_From_Activity picker) {
		List<String> names = new ArrayList<String>();
		ListView list = list(picker);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Region rows are Area objects and are compared by regnam. Other rows, such as the
			// sources, are compared by toString.
			names.add(row instanceof Area ? ((Area) row).getRegnam() : row.toString());
		}
		return names;
	}

	private static void awaitRows(Area_From_Activity picker, String... names)
			throws InterruptedException {
		// The rows must match the names exactly and in the same order.
		await(() -> rows(picker).equals(Arrays.asList(names)));
	}

	/** Hands the picker's result back to the save screen. */
	private static void pick(CamcardSaveActivity save, Area_From_Activity picker) {
		// Robolectric does not pass results between activities on its own. The picker's result
		// code and result intent are handed over here, with the picker's start intent standing for
		// the request.
		shadowOf(save).receiveResult(picker.getIntent(),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void cardFillsTheFormAndSavesANewCustomer() throws Exception {
		CamcardSaveActivity save = saveScreen(new CardItems("公司", "江南贸易"),
				new CardItems("姓名", "李四"), new CardItems("手机", "13900000000"),
				new CardItems("电话", "021-5555"), new CardItems("邮件", "li@jn.example"));
		// The mobile number and the landline number go to separate fields.
		assertEquals("13900000000", text(save, R.id.phone_et));
		assertEquals("021-5555", text(save, R.id.tel_et));
		((EditText) save.findViewById(R.id.area_et)).setText("上海");
		((EditText) save.findViewById(R.id.from_et)).setText("展会");
		// Region and source are not on the card, so they are typed in. Saving requires both, as
		// emptyFieldsStopTheSaveInOrder shows.
		save.findViewById(R.id.saveCamcard).performClick();
		assertEquals(DeskActivity.class.getName(), awaitStarted(save));
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// The stored record is read back from the server. Company, contact, mobile, landline and
		// region appear there as the key, fname, conmbl, tel and c_reg.
		JSONObject customer = server.customer("江南贸易");
		assertEquals("李四", customer.getString("fname"));
		assertEquals("13900000000", customer.getString("conmbl"));
		assertEquals("021-5555", customer.getString("tel"));
		assertEquals("上海", customer.getString("c_reg"));

		// A second save with the same company name is refused, and the screen opens nothing.
		save.findViewById(R.id.saveCamcard).performClick();
		await(() -> "客户名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(save).getNextStartedActivity());
		// The back key leaves the save screen for DeskActivity.
		save.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(DeskActivity.class.getName(),
				shadowOf(save).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsStopTheSaveInOrder() {
		CamcardSaveActivity save = saveScreen();
		// Each click reports only the first empty field. Filling that field with "某" makes the
		// next click report the next one. The four messages therefore fix the order: company name,
		// contact, region, source.
		String[] toasts = { "客户名称不允许为空", "联系人不允许为空", "请选择区域", "请选择客户来源" };
		int[] fields = { R.id.gesName_et, R.id.conmanName_et, R.id.area_et, R.id.from_et };
		for (int i = 0; i < fields.length; i++) {
			save.findViewById(R.id.saveCamcard).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			((EditText) save.findViewById(fields[i])).setText("某");
		}
	}

	@Test
	public void regionPickerDrillsDownAndBackUp() throws Exception {
		CamcardSaveActivity save = saveScreen();
		Area_From_Activity picker = openPicker(save, R.id.area_tv, "100");
		awaitRows(picker, "华东", "华南");
		// The picker reuses the saveCamcard id for its up-one-level button, which is hidden at the
		// top level.
		View up = picker.findViewById(R.id.saveCamcard);
		// drill presses a row's arrow button. That opens the region's children instead of choosing
		// the region.
		drill(picker, 0);
		awaitRows(picker, "上海", "江苏");
		assertEquals(View.VISIBLE, up.getVisibility());
		assertEquals("上一级", ((TextView) up).getText().toString());
		drill(picker, 1);
		awaitRows(picker, "南京");
		// Each press of the up button goes back exactly one level: 南京, then 上海 and 江苏, then 华东 and
		// 华南. At the top level the button becomes INVISIBLE again.
		up.performClick();
		awaitRows(picker, "上海", "江苏");
		assertEquals(View.VISIBLE, up.getVisibility());
		up.performClick();
		awaitRows(picker, "华东", "华南");
		assertEquals(View.INVISIBLE, up.getVisibility());

		// A plain row click chooses the row. Position 1 here is 华南.
		list(picker).performItemClick(null, 1, 1);
		pick(save, picker);
		assertEquals("华南", text(save, R.id.area_et));

		picker = openPicker(save, R.id.area_tv, "100");
		// Leaving the picker through back_firpage clears the field, so the earlier choice of 华南 is
		// not kept.
		picker.findViewById(R.id.back_firpage).performClick();
		pick(save, picker);
		assertEquals("", text(save, R.id.area_et));
	}

	private static void drill(Area_From_Activity picker, int row) {
		// getView builds a row view for the position, so its area_imbutton can be clicked without
		// the list being laid out.
		View view = list(picker).getAdapter().getView(row, null, list(picker));
		view.findViewById(R.id.area_imbutton).performClick();
	}

	@Test
	public void sourcePickerFillsTheSource() throws Exception {
		CamcardSaveActivity save = saveScreen();
		Area_From_Activity picker = openPicker(save, R.id.from_tv, "101");
		awaitRows(picker, "展会", "网络", "老客户介绍");
		list(picker).performItemClick(null, 1, 1);
		pick(save, picker);
		assertEquals("网络", text(save, R.id.from_et));

		// loadRunnable is run directly on the test thread after the server has stopped. The test
		// passes as long as the reload returns without throwing.
		server.stop();
		picker.loadRunnable.run();
	}
}
