/*
 * Tests the parts of the app that depend on a login session. These are LoadingActivity's choice of
 * first screen from saved auto-login and the server's binding, and DeskActivity's WebView desktop
 * with the login cookie passed on. They also cover link handling, the back key, load errors and
 * logout. start() moves the main looper 1.5 s ahead so LoadingActivity's delayed step runs, then
 * returns the screen it opened. It can be called several times in one test.
 */
package com.jalrafen.entercrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalrafen.entercrm.util.Utils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SessionTest extends ServerTest {

	private static String start() throws InterruptedException {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return awaitStarted(loading);
	}

	@Test
	public void savedLoginStartsAtDeskWhileTokenIsBound() throws Exception {
		Map<String, String> saved = new HashMap<String, String>();
		saved.put("autoLog", "Y");
		saved.put("usrName", "admin");
		Utils.saveSharedPreferences(RuntimeEnvironment.getApplication(), saved);
		server.bindToken("admin", TOKEN);
		// With auto-login saved, start goes to the desk only while the server still binds TOKEN to
		// the user.
		assertEquals(DeskActivity.class.getName(), start());

		// Once another device's ID is bound, the same saved login starts at LoginActivity instead.
		server.bindToken("admin", "Android_other");
		assertEquals(LoginActivity.class.getName(), start());

		server.stop();
		// When the server cannot be reached, start also falls back to login and shows the timeout
		// toast.
		assertEquals(LoginActivity.class.getName(), start());
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deskLoadsDesktopWithSessionAndFollowsLinks() throws Exception {
		// A real login comes first, so the shared client holds a JSESSIONID cookie for the desk to
		// pass on.
		awaitStarted(login("admin", "123456"));
		DeskActivity desk = Robolectric.buildActivity(DeskActivity.class).setup().get();
		WebView web = (WebView) desk.findViewById(R.id.WebView);
		String pages = server.url() + "/entsoft/enterphone/phonemodule/";
		// The desktop page is the stored address followed by the phonemodule path.
		assertEquals(pages + "desktop.jsp", shadowOf(web).getLastLoadedUrl());
		String session = "JSESSIONID=" + Utils.getSessionCookie(desk).getValue();
		// The HttpClient session cookie has been copied into the WebView's CookieManager, so the
		// page loads in the same session.
		assertTrue(CookieManager.getInstance().getCookie(server.url()).contains(session));

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link to another module page is handled by the desk itself, and the title follows the
		// page: email.jsp gives 邮件.
		assertTrue(client.shouldOverrideUrlLoading(web, pages + "email.jsp"));
		assertEquals("邮件", ((TextView) desk.findViewById(R.id.title_tv)).getText().toString());
		assertTrue(client.shouldOverrideUrlLoading(web, server.url() + "/files/plan.pdf"));
		Intent opened = shadowOf(desk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url() + "/files/plan.pdf?" + session + "; domain=127.0.0.1",
				opened.getDataString());
		// The server's phone.jsp page sends the user back to LoginActivity.
		client.shouldOverrideUrlLoading(web, server.url() + "/entsoft/phone.jsp");
		assertEquals(LoginActivity.class.getName(),
				shadowOf(desk).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deskBackAndErrors() throws Exception {
		// Without a login, the desk opens LoginActivity at once. The test then keeps using this
		// desk for key and error handling.
		DeskActivity desk = Robolectric.buildActivity(DeskActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(desk).getNextStartedActivity().getComponent().getClassName());

		WebView web = (WebView) desk.findViewById(R.id.WebView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		String email = server.url() + "/entsoft/enterphone/phonemodule/email.jsp";
		// After a page other than desktop.jsp finishes, back moves back in the WebView. After
		// desktop.jsp it does not, and shows the press-again toast instead, so the count stays at
		// 1.
		shadowOf(web).setCanGoBack(true);
		client.onPageFinished(web, email);
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		client.onPageFinished(web, server.url() + "/entsoft/enterphone/phonemodule/desktop.jsp");
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());

		// A load error shows the timeout toast and goes back to login.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", server.url());
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(desk).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutUnbindsTokenAndEndsAutoLogin() throws Exception {
		awaitStarted(login("admin", "123456"));
		assertEquals(TOKEN, server.boundToken("admin"));
		DeskActivity desk = Robolectric.buildActivity(DeskActivity.class).setup().get();
		// clickOnAndroid runs on a thread of its own. The dialog it asks for appears only after
		// the main looper runs what that thread posted.
		Thread bridge = new Thread(desk::clickOnAndroid);
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted(desk));
		// The unbinding request runs on a background thread, so the test waits until the server
		// drops the binding.
		await(() -> server.boundToken("admin") == null);
		assertEquals("N", Utils.getSharedPreferencesByID(desk, "autoLog"));
		// With autoLog now "N", the next start lands on LoginActivity.
		assertEquals(LoginActivity.class.getName(), start());
	}
}
