package com.dorravik.wemap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorravik.wemap.activity.LoginActivity;
import com.dorravik.wemap.activity.MainActivity;

import com.dorravik.wemap.db.SQLDeviceImpl;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import tracker.TrackerServer;

/** Starts the tracker server stand-in on a free port, points the app at it and resets the app's static state. */
public abstract class ServerTestCase {

	protected TrackerServer server;

	@Before
	public void startServer() throws Exception {
		server = new TrackerServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		for (Class<?> c : new Class<?>[] { SPUtil.class, AppUtils.class, SQLDeviceImpl.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// the phone's mobile network has an APN name, which AppUtils reads (Robolectric's default has none)
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo().setExtraInfo("internet");
		App.clearDeviceList();
		App.curDevice = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: HTTP answers arrive on it from afinal's threads. */
	protected void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected Intent nextStartedActivity(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Types the account and password into a new LoginActivity and clicks login. */
	protected LoginActivity typeAndLogin(String account, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.user_name)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	/** Logs in as the user does and waits until LoginActivity opens the main screen: the devices are loaded. */
	protected void logIn(String account, String password) throws Exception {
		nextStartedActivity(typeAndLogin(account, password));
	}

	/** Waits for a toast and returns its text. */
	protected String nextToast() throws Exception {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The intent of the main screen's current tab: Robolectric's TabHost keeps its tabs' intents without starting them. */
	protected static Intent currentTab(MainActivity main) {
		ShadowTabHost tabs = Shadow.extract(main.getTabHost());
		return Shadow.<ShadowTabHost.ShadowTabSpec>extract(tabs.getCurrentTabSpec()).getContentAsIntent();
	}

	/** Opens the main screen as LoginActivity does, clicks a tab's RadioButton and starts the screen the tab shows. */
	protected <T extends Activity> T openTab(Class<T> screen, int radioButton) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(radioButton).performClick();
		return Robolectric.buildActivity(screen, currentTab(main)).setup().get();
	}

	/** Clicks the view and waits for the dialog it shows. */
	protected Dialog clickForDialog(View view) throws Exception {
		final Dialog before = ShadowDialog.getLatestDialog();
		view.performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}
}
