/*
 * Exercises the device list after a login against the local tracker server: the rows it shows,
 * opening a detail, adding a device with field checks and server refusals, and deleting one.
 * Results are checked in places that must agree: the ListView, App's static deviceList and hm map,
 * and the SQLite copy read through SQLDeviceImpl. The test account starts with devices 20001 and
 * 20002.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.db.SQLDeviceImpl;
import com.dorravik.wemapnew_mtc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest extends ServerTestCase {

	/** The row the list shows for a position. */
	static View row(DeviceActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.devicelist);
		// Idling first lets a pending adapter change lay out rows; getChildAt counts visible
		// children, so positions match only while the list is scrolled to the top.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position);
	}

	/**
	 * Package-level so DeviceDetailActivityTest can reuse it; parent may be any view containing a
	 * TextView with that id.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEachDeviceAndARowOpensItsDetail() throws Exception {
		logIn("test", "123456");
		DeviceActivity activity = Robolectric.setupActivity(DeviceActivity.class);
		assertEquals(2, ((ListView) activity.findViewById(R.id.devicelist)).getCount());
		View row = row(activity, 1);
		assertEquals("Name: Demo Pet", text(row, R.id.device_name));
		assertEquals("(imei:868120100000029)", text(row, R.id.device_imei));
		assertTrue(text(row, R.id.device_address).contains("State: offline"));
		assertTrue(text(row, R.id.device_address).contains("Shenzhen Bay Park"));
		// The click goes to the row's item_device_rly layout; the intent it starts is checked
		// below.
		row.findViewById(R.id.item_device_rly).performClick();
		Intent next = nextStartedActivity(activity);
		assertEquals(DeviceDetailActivity.class.getName(), next.getComponent().getClassName());
		// assertSame holds because the intent is read back unparcelled, so the extra is the same
		// object as App.deviceList's entry.
		assertSame(App.deviceList.get(1), next.getSerializableExtra("device"));
		assertEquals(1, next.getIntExtra("position", -1));
	}

	/**
	 * Builds a fresh DeviceAddActivity from the same intent for each attempt and resets toasts
	 * first, so a stale toast from an earlier try cannot satisfy the next assertion.
	 */
	private DeviceAddActivity typeAndAdd(Intent intent, String id, String password) {
		DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.device_id)).setText(id);
		((EditText) add.findViewById(R.id.device_pwd)).setText(password);
		ShadowToast.reset();
		add.findViewById(R.id.actionbar_action).performClick();
		return add;
	}

	@Test
	public void addDeviceChecksItsFieldsAndAddsAKnownTracker() throws Exception {
		logIn("test", "123456");
		final DeviceActivity activity = Robolectric.setupActivity(DeviceActivity.class);
		activity.findViewById(R.id.actionbar_action).performClick();
		Intent intent = nextStartedActivity(activity);
		assertEquals(DeviceAddActivity.class.getName(), intent.getComponent().getClassName());
		// The unchanged request count proves the empty-field checks fail without contacting the
		// server.
		int requests = server.getRequestCount();
		typeAndAdd(intent, "", "888888");
		// These toasts appear on the click itself, so the latest toast is read without waiting.
		assertEquals(activity.getString(R.string.toast_empty_device_id), ShadowToast.getTextOfLatestToast());
		typeAndAdd(intent, "20004", "");
		assertEquals(activity.getString(R.string.toast_empty_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.getRequestCount());

		// The server refuses id 20004 with a wrong password, and the add screen stays open.
		DeviceAddActivity add = typeAndAdd(intent, "20004", "123456");
		assertEquals("wrong device password", nextToast());
		assertFalse(add.isFinishing());
		// Adding by this IMEI yields the device whose id is 20004, as the checks below show.
		final DeviceAddActivity ok = typeAndAdd(intent, "868120100000045", "888888");
		idleUntil(() -> ok.isFinishing());
		// The new device is appended at index 2, both in the list and in the database.
		assertEquals(3, ((ListView) activity.findViewById(R.id.devicelist)).getCount());
		assertEquals("Name: Spare Tracker", text(row(activity, 2), R.id.device_name));
		assertEquals("20004", App.hm.get("20004").device_id);
		assertEquals("20004", SQLDeviceImpl.getInstance(activity).findDeviceLst().get(2).device_id);
		// Adding 20004 again with the right password is refused as a duplicate.
		typeAndAdd(intent, "20004", "888888");
		assertEquals("device already added", nextToast());
	}

	@Test
	public void deleteUnbindsTheDeviceAndDropsIt() throws Exception {
		logIn("test", "123456");
		final DeviceActivity activity = Robolectric.setupActivity(DeviceActivity.class);
		// Deleting row 1 unbinds 20002; the wait ends when the list shrinks to one row.
		row(activity, 1).findViewById(R.id.ll_action).performClick();
		idleUntil(() -> ((ListView) activity.findViewById(R.id.devicelist)).getCount() == 1);
		assertEquals("20001", App.deviceList.get(0).device_id);
		assertFalse(App.hm.containsKey("20002"));
		assertEquals(1, SQLDeviceImpl.getInstance(activity).findDeviceLst().size());
		// the next login (with the saved account) loads only the device left
		App.clearDeviceList();
		// No credentials are typed: waiting for the next started activity covers LoginActivity's
		// own login.
		nextStartedActivity(Robolectric.setupActivity(LoginActivity.class));
		assertEquals(1, App.deviceList.size());
	}
}
