/*
 * Robolectric tests drive LoginActivity against the test server of ServerTestCase and check what a
 * login leaves behind: the next screen, the device list and id map in App, the device cache in
 * SQLDeviceImpl and the saved login in SPUtil. Most tests log in through typeAndLogin and hand the
 * activity to assertLoggedIn, which compares each of these stores with the device ids the account
 * should own, in order. Failure cases check the toast text, that no activity started, and that no
 * login was stored or request sent.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.db.SQLDeviceImpl;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestCase {

	/**
	 * Asserts one successful login. MainActivity must be the started screen, and App.deviceList,
	 * App.hm and the SQLite cache must each hold the given ids in the given order. The list and
	 * the map must hold the same bean object (assertSame), and the cached copy must carry the same
	 * lonlat. App.curDevice must be the first listed bean, so callers pass at least one id, since
	 * get(0) on an empty list throws.
	 */
	private void assertLoggedIn(LoginActivity activity, String... deviceIds) throws Exception {
		Intent next = nextStartedActivity(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(deviceIds.length, App.deviceList.size());
		ArrayList<DeviceBean> cached = SQLDeviceImpl.getInstance(activity).findDeviceLst();
		for (int i = 0; i < deviceIds.length; i++) {
			assertEquals(deviceIds[i], App.deviceList.get(i).device_id);
			assertSame(App.deviceList.get(i), App.hm.get(deviceIds[i]));
			assertEquals(deviceIds[i], cached.get(i).device_id);
			assertEquals(App.deviceList.get(i).location.lonlat, cached.get(i).location.lonlat);
		}
		// The count is checked after the loop so the cache may not hold rows beyond the expected
		// ids.
		assertEquals(deviceIds.length, cached.size());
		assertSame(App.deviceList.get(0), App.curDevice);
	}

	@Test
	public void logInLoadsTheAccountsDevicesAndOpensMain() throws Exception {
		LoginActivity activity = typeAndLogin("alice", "alice123");
		assertLoggedIn(activity, "20003");
		assertEquals("alice", SPUtil.getDefault(activity).getLoginName());
	}

	@Test
	public void anAccountWithoutDevicesOpensMainWithNone() throws Exception {
		// Logging in with a device-owning account first shows that the next account's empty result
		// replaces the earlier devices: the list ends at size 0 and curDevice at null.
		LoginActivity alice = typeAndLogin("alice", "alice123");
		assertLoggedIn(alice, "20003");
		SPUtil.getDefault(alice).clearLoginInfo(); // as logout does
		Intent next = nextStartedActivity(typeAndLogin("bob", "bob123"));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, App.deviceList.size());
		assertNull(App.curDevice);
	}

	/**
	 * Sets the active network's extra info to null, so the login runs with no APN name, and still
	 * expects the usual single-device result.
	 */
	@Test
	public void logInOnAMobileNetworkWithNoApnName() throws Exception {
		((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().setExtraInfo(null);
		assertLoggedIn(typeAndLogin("alice", "alice123"), "20003");
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		LoginActivity activity = typeAndLogin("alice", "nope");
		assertEquals("wrong password", nextToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		// After a refused login the stored id is still empty.
		assertEquals("", SPUtil.getDefault(activity).getId());
	}

	@Test
	public void anUnreachableServerShowsTheNetworkError() throws Exception {
		// With the server stopped the request fails below the HTTP level, and the activity shows
		// its network-error toast instead of a server message.
		server.stop();
		LoginActivity activity = typeAndLogin("alice", "alice123");
		assertEquals("网络异常,请重试！", nextToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedBeforeSending() throws Exception {
		LoginActivity activity = typeAndLogin("", "alice123");
		assertEquals(activity.getString(R.string.toast_empty_name), ShadowToast.getTextOfLatestToast());
		activity = typeAndLogin("alice", "");
		assertEquals(activity.getString(R.string.toast_empty_pwd), ShadowToast.getTextOfLatestToast());
		// The sleep and the main-looper idle give any request that was sent time to arrive, so a
		// count of zero shows that both empty fields were refused before sending.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void experienceLogsInAsTheDemoAccount() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		// The experience button logs in without typed credentials, as the demo account that owns
		// two devices.
		activity.findViewById(R.id.experience).performClick();
		assertLoggedIn(activity, "20001", "20002");
		assertEquals("test", SPUtil.getDefault(activity).getLoginName());
	}

	@Test
	public void savedCredentialsLogInByThemselves() throws Exception {
		assertLoggedIn(typeAndLogin("alice", "alice123"), "20003");
		// Only the in-memory list is cleared; the saved login stays, so a fresh LoginActivity must
		// log in by itself and fill the same stores again.
		App.clearDeviceList();
		assertLoggedIn(Robolectric.setupActivity(LoginActivity.class), "20003");
	}

	@Test
	public void withoutSavedCredentialsTheLastLoginNameIsFilledIn() throws Exception {
		LoginActivity first = typeAndLogin("alice", "alice123");
		// Takes the first login's MainActivity start off the queue, so the null check at the end
		// only sees what the new activity starts.
		nextStartedActivity(first);
		SPUtil.getDefault(first).clearLoginInfo();
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		// With the saved login cleared, the activity stays put and only prefills the name of the
		// last login.
		assertEquals("alice", ((EditText) activity.findViewById(R.id.user_name)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
