/*
 * Tests the desk screen's card-scan button under Robolectric against the test CRM server. Without
 * the add-on or a camera, the click only toasts; otherwise it launches a camera capture into an
 * enterCamcard folder, and the photo goes to recognition. Result handling is also checked alone by
 * calling the task's onPostExecute directly. Tests that click log in first, after any
 * enableCamcard call.
 */
package com.pelrofen.BCR_Service_SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jalrafen.entercrm.CamcardSaveActivity;
import com.jalrafen.entercrm.DeskActivity;
import com.jalrafen.entercrm.R;
import com.jalrafen.entercrm.ServerTest;
import com.jalrafen.entercrm.pojo.CardItems;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class CamcardTest extends ServerTest {

	/**
	 * Toast for a failed recognition, expected both when recognition returns no result at all and
	 * when it returns an empty item list.
	 */
	private static final String ERROR = "识别失败，请确保：\n1. 拍摄的图片是名片图像\n"
			+ "2. 光线正常，图像清晰\n3. 识别的语言设置正确";

	/** The device's media provider, which Android asks to scan a file:// photo output. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Discards whatever activity the desk's setup launched, so a later getNextStartedActivity sees
	 * only what the camcard click starts.
	 */
	private static DeskActivity desk() {
		DeskActivity desk = Robolectric.buildActivity(DeskActivity.class).setup().get();
		shadowOf(desk).getNextStartedActivity();
		return desk;
	}

	@Test
	public void photoGoesToRecognitionWhichRefusesItsLicence() throws Exception {
		server.enableCamcard("admin");
		awaitStarted(login("admin", "123456"));
		ActivityController<DeskActivity> controller = Robolectric.buildActivity(DeskActivity.class).setup();
		DeskActivity desk = controller.get();
		// With the camera feature and one camera entry in place, the click goes on to the capture
		// intent.
		shadowOf(desk.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		desk.findViewById(R.id.camcard).performClick();

		Intent capture = shadowOf(desk).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals("enterCamcard", photo.getParentFile().getName());
		// Recreating makes the capture result reach a new DeskActivity rather than the one that
		// launched the camera, as when Android destroys the activity while the camera app is in
		// front.
		desk = controller.recreate().get();
		// No camera app runs, so the test writes the photo itself: a 40 by 20 JPEG at quality 90,
		// enough for an image file to exist at the output path.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(desk).receiveResult(capture, Activity.RESULT_OK, null);
		// The recognition stub returns null, so this toast must appear once recognition has
		// finished, hence the wait.
		await(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(photo.exists());
		assertNull(shadowOf(desk).getNextStartedActivity());
	}

	@Test
	public void scanNeedsTheAddOnAndACamera() throws Exception {
		awaitStarted(login("admin", "123456"));
		// No enableCamcard yet, so login reports the add-on off and the click only toasts.
		desk().findViewById(R.id.camcard).performClick();
		assertEquals("您尚未开通名片扫描功能，请联系软件开发商，进行开通！", ShadowToast.getTextOfLatestToast());

		server.enableCamcard("admin");
		awaitStarted(login("admin", "123456"));
		// The add-on is now on, but this desk has no camera feature or camera entry, so the click
		// stops at the camera check.
		desk().findViewById(R.id.camcard).performClick();
		assertEquals("找不到相机", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recognisedItemsOpenTheSaveScreen() {
		DeskActivity desk = desk();
		// onPostExecute is called straight away, so neither the recognition stub nor the server is
		// reached.
		Camcard.BCR_Reg_Task task = new Camcard(desk).new BCR_Reg_Task(false, false);
		task.onPostExecute(new BCR_Service.ResultCard(Arrays.asList(
				new BCR_Service.CardItem("姓名", "李四"), new BCR_Service.CardItem("手机", "13900000000")),
				null, 0));
		Intent save = shadowOf(desk).getNextStartedActivity();
		assertEquals(CamcardSaveActivity.class.getName(), save.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<CardItems> items = (List<CardItems>) save.getSerializableExtra("CardItems");
		// Index 1 shows the second recognised item keeps its place, label and data in the
		// CardItems list.
		assertEquals("手机", items.get(1).getLabel());
		assertEquals("13900000000", items.get(1).getData());

		// An empty item list counts as failure: same toast, no screen started.
		task.onPostExecute(new BCR_Service.ResultCard(Collections.emptyList(), null, 0));
		assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(desk).getNextStartedActivity());
	}
}
