/*
 * Base class for the tests that need a server. Before each test it starts a fresh CrmServer, saves
 * its URL as the app's server address, fixes the push ID, and clears the shared HttpClient's
 * cookies. After each test it stops the server. Its helpers drive LoginActivity and poll on the
 * main looper for results that arrive later.
 */
package com.jalrafen.entercrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalrafen.entercrm.notification.EnterApplication;
import com.jalrafen.entercrm.util.CustomHttpClient;
import com.jalrafen.entercrm.util.Utils;

import crmserver.CrmServer;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the CRM server replacement and points the app's address setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/**
	 * The value the app sends for the ID "device-1" set in startServer: "Android_" plus the push
	 * ID.
	 */
	protected static final String TOKEN = "Android_device-1";

	protected CrmServer server;

	@Before
	public void startServer() throws Exception {
		server = new CrmServer();
		setIP(server.url());
		// The push ID is fixed so that TOKEN matches it. The shared client outlives each test, so
		// its cookie store is cleared to keep one test's session out of the next.
		EnterApplication.setDevice_token("device-1");
		((DefaultHttpClient) CustomHttpClient.getCustomHttpClient()).getCookieStore().clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void setIP(String ip) {
		// Written through Utils in the same way ConfigActivity saves it, so Utils.getIP returns
		// this value.
		Utils.saveSharedPreferences(RuntimeEnvironment.getApplication(),
				Collections.singletonMap("ip", ip));
	}

	/** Types the name and password into LoginActivity and presses login_bt. */
	protected static LoginActivity login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usr_et)).setText(user);
		((EditText) login.findViewById(R.id.pwd_et)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		return login;
	}

	/** Runs the main looper until the condition holds, for 5 s at the most. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			// Idling first runs whatever background threads posted to the main thread, and only
			// then is the condition checked. Example: 250 rounds with a 20 ms sleep each give the
			// 5 s limit.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the activity to start another one and returns its class name. */
	protected static String awaitStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the intent is kept in the
		// one-element array to be read after the wait.
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}
}
