package com.dorravik.wemap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorravik.wemap.db.SQLDeviceImpl;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.SPUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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
}
