/*
 * Robolectric tests that need no server. They cover a first start with no stored address, saving
 * the address in ConfigActivity, the double back press that exits, and MyReceiver's handling of
 * JPush broadcasts. The exit test installs a SecurityManager so that System.exit throws instead of
 * ending the test JVM.
 */
package com.jalrafen.entercrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.jalrafen.entercrm.notification.EnterApplication;
import com.jalrafen.entercrm.util.Utils;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWithoutAddressOpensConfigAlone() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no network and no stored address. The second, null, getNextStartedActivity
		// shows that ConfigActivity is the only activity started.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void configSavesAddressAndOpensLogin() {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// An empty address is refused with a toast, and nothing is opened.
		config.findViewById(R.id.ip_bt).performClick();
		assertEquals("服务器地址不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(config).getNextStartedActivity());

		((EditText) config.findViewById(R.id.ip_et)).setText("http://127.0.0.1:8080");
		config.findViewById(R.id.ip_bt).performClick();
		assertEquals("http://127.0.0.1:8080", Utils.getIP(config));
		assertEquals(config.getString(R.string.setting_su), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		// A new ConfigActivity reads the saved address back into its field.
		config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		assertEquals("http://127.0.0.1:8080",
				((EditText) config.findViewById(R.id.ip_et)).getText().toString());
	}

	@Test
	public void backTwiceGoesHomeAndExits() {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast and starts nothing.
		config.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(config).getNextStartedActivity());

		SecurityManager before = System.getSecurityManager();
		// checkExit throws with the exit status, so System.exit(0) shows up as SecurityException
		// "exit 0". checkPermission allows everything else, which lets installing the manager and
		// the rest of the test still work.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			config.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored in finally, so later tests run without this one
			// even when the assertion fails.
			System.setSecurityManager(before);
		}
		// Before exiting, the second back press starts the home screen.
		assertTrue(shadowOf(config).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void receiverCachesRegistrationAndOpensApp() {
		EnterApplication app = (EnterApplication) RuntimeEnvironment.getApplication();
		// The cached ID is cleared first, so the 32-character value found after an activity starts
		// must have come from JPush's registration ID.
		EnterApplication.setDevice_token(null);
		Robolectric.buildActivity(ConfigActivity.class).setup();
		assertEquals(32, EnterApplication.getDevice_token().length());
		assertEquals(JPushInterface.getRegistrationID(app), EnterApplication.getDevice_token());

		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
		// Broadcasts are delivered only when the main looper runs, so it is idled before the
		// cached ID is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reg-42", EnterApplication.getDevice_token());

		// An opened notification starts LoadingActivity from the application context, which is why
		// FLAG_ACTIVITY_NEW_TASK must be set.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
