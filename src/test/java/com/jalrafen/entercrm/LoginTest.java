/*
 * Tests login through LoginActivity against the CrmServer. A correct password opens DeskActivity,
 * saves the auto-login settings and binds this device's push ID. A push ID already bound for
 * another device is replaced only after the user confirms. Refused passwords, a server that is
 * down, a malformed or scheme-less address, and a missing network each end in their own message or
 * dialog.
 */
package com.jalrafen.entercrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.jalrafen.entercrm.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

	@Test
	public void rightPasswordOpensDeskAndBindsToken() throws Exception {
		LoginActivity login = login("张三", "密码8");
		assertEquals(DeskActivity.class.getName(), awaitStarted(login));
		assertEquals("Y", Utils.getSharedPreferencesByID(login, "autoLog"));
		assertEquals("张三", Utils.getSharedPreferencesByID(login, "usrName"));
		assertEquals("N", Utils.getSharedPreferencesByID(login, "Camcard"));
		// The server now holds TOKEN for the user, which is "Android_" plus the "device-1" ID set
		// in ServerTest.
		assertEquals(TOKEN, server.boundToken("张三"));
	}

	@Test
	public void tokenOfAnotherDeviceAsksBeforeRebinding() throws Exception {
		// Binding another device's ID first makes the login ask before it takes the binding over.
		server.bindToken("admin", "Android_other");
		LoginActivity login = login("admin", "123456");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(DeskActivity.class.getName(), awaitStarted(login));
		await(() -> TOKEN.equals(server.boundToken("admin")));
	}

	@Test
	public void refusedLoginsSayWhy() throws Exception {
		// An empty password is refused before any request is sent, so the toast is already there
		// without await.
		LoginActivity login = login("admin", "");
		assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());

		login = login("admin", "wrong");
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login leaves the server with no binding for the user.
		assertNull(server.boundToken("admin"));

		// With the server stopped, the request cannot connect, and the user sees the NONET
		// message.
		server.stop();
		login = login("admin", "123456");
		String noNet = login.getString(R.string.NONET);
		await(() -> noNet.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void badAddressesAreReported() throws Exception {
		// A space followed by "/" at the end makes the URL invalid. That case is also reported
		// with NONET.
		setIP(server.url() + " /");
		login("admin", "123456");
		String noNet = RuntimeEnvironment.getApplication().getString(R.string.NONET);
		await(() -> noNet.equals(ShadowToast.getTextOfLatestToast()));

		setIP(server.url().substring("http://".length()).replace("127.0.0.1", "localhost"));
		LoginActivity login = login("admin", "123456");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("服务器ip设置错误，请重新设置", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ConfigActivity.class.getName(), awaitStarted(login));
	}

	@Test
	public void offlineOffersNetworkSettings() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, login checks connectivity before sending anything and shows the
		// Utils.setNetwork dialog.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		LoginActivity login = login("admin", "123456");
		assertEquals("貌似断开网络连接了", ShadowToast.getTextOfLatestToast());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The settings activity is started from the click handler, so the main looper has to run
		// before it can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(login).getNextStartedActivity().getAction());
	}
}
