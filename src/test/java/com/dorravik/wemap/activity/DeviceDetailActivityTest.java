/*
 * Tests the detail screen for device 20001, Demo Car: the shown fields, refresh and info, each
 * on/off switch, the SOS mode choice, restart and reset commands, the picker screens for upload
 * interval and speed limit, and the family and SOS numbers. Each action is checked against both
 * the screen and the server's JSON record read with server.device, proving the command reached the
 * server and the view reflects it. Most actions end by waiting for a toast after toasts are reset.
 */
package com.dorravik.wemap.activity;

import static com.dorravik.wemap.activity.DeviceActivityTest.row;
import static com.dorravik.wemap.activity.DeviceActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest extends ServerTestCase {

	/**
	 * Set by openDetail, which every test calls first.
	 */
	private DeviceDetailActivity detail;

	/** Logs in as test and opens the first device's detail from the device list, as the user does. */
	private void openDetail() throws Exception {
		logIn("test", "123456");
		DeviceActivity list = Robolectric.setupActivity(DeviceActivity.class);
		row(list, 0).findViewById(R.id.item_device_rly).performClick();
		// Builds the detail screen from the intent the list row started, so it gets the same
		// extras as in the app.
		detail = Robolectric.buildActivity(DeviceDetailActivity.class, nextStartedActivity(list)).setup().get();
	}

	/**
	 * Clicks a detail row, asserts the started screen's class and builds that screen from the
	 * intent.
	 */
	private <T extends Activity> T open(int rowId, Class<T> type) throws Exception {
		detail.findViewById(rowId).performClick();
		Intent intent = nextStartedActivity(detail);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Reads a field of the device's status object as the server holds it now; after choosing 60,
	 * status("loop") gives "60".
	 */
	private String status(String field) {
		return server.device("20001").getAsJsonObject("status").get(field).getAsString();
	}

	private String shown(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits for the "done" toast. */
	private void clickAndWait(int id) throws Exception {
		// The reset matters because nextToast returns as soon as any toast is latest, and an
		// earlier success toast would end the wait at once.
		ShadowToast.reset();
		detail.findViewById(id).performClick();
		assertEquals(detail.getString(R.string.toast_success), nextToast());
	}

	@Test
	public void showsTheDeviceRefreshesItAndShowsItsInfo() throws Exception {
		openDetail();
		assertEquals("Name: Demo Car", shown(R.id.tv_device_name));
		assertEquals("imei:868120100000011", shown(R.id.tv_device_imei));
		assertEquals("Battery: 85%", shown(R.id.tv_device_power));
		assertEquals("Address: Shennan Avenue, Nanshan, Shenzhen", shown(R.id.device_address));
		assertEquals("Speed: 42km/h", shown(R.id.device_speed));
		assertEquals("State: online", shown(R.id.device_isline));
		assertEquals("Located by: GPS", shown(R.id.tv_device_lbs_mode));
		assertEquals("Work mode: \nNormal mode", shown(R.id.device_work));
		assertEquals("30 s", shown(R.id.device_frequency));
		assertEquals("100km/h", shown(R.id.tv_speed_value));
		assertEquals("SOS by SMS", shown(R.id.device_sos));

		// Changing the server's record and then refreshing shows that the screen reloads the
		// device from the server.
		JsonObject st = server.device("20001").getAsJsonObject("status");
		st.addProperty("power", "50");
		st.getAsJsonObject("work_mode").addProperty("mode", "3");
		clickAndWait(R.id.device_refresh);
		assertEquals("Battery: 50%", shown(R.id.tv_device_power));
		assertEquals("Work mode: \nScheduled power saving mode \nBoot time: 08:00; Work minutes: 10", shown(R.id.device_work));

		// The info action also ends in a success toast, after which its dialog is the latest one.
		clickAndWait(R.id.device_info);
		TextView summary = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.summary);
		assertTrue(summary.getText().toString().contains("IMEI: 868120100000011\nSIM: 13700000011\nBattery: 50%"));
	}

	@Test
	public void eachSwitchSendsItsCommandAndShowsTheNewState() throws Exception {
		openDetail();
		// Parallel arrays: the view at each index toggles the status field at the same index, so
		// device_oil_power toggles acc.
		int[] ids = { R.id.device_sf, R.id.device_oil_power, R.id.device_vibrate, R.id.device_nopower, R.id.device_acc,
				R.id.petlight, R.id.device_headlamps, R.id.device_car_door, R.id.overspeed, R.id.lowpower };
		String[] fields = { "is_defend", "acc", "shake_warn", "nopower_warn", "acc_warn", "pet_lamp", "big_lamp", "door_open",
				"overspeed_warn", "lowpower_warn" };
		for (int i = 0; i < ids.length; i++) {
			// The expected value is the opposite of the server's current one, so the loop works
			// whatever the initial state.
			String flipped = "1".equals(status(fields[i])) ? "0" : "1";
			clickAndWait(ids[i]);
			assertEquals(fields[i], flipped, status(fields[i]));
			TextView view = (TextView) detail.findViewById(ids[i]);
			// assertSame checks that the right-hand compound drawable, index 2, is the screen's
			// own drawableOn or drawableOff instance.
			assertSame(fields[i], "1".equals(flipped) ? detail.drawableOn : detail.drawableOff, view.getCompoundDrawables()[2]);
		}
		// After one flip each, the first two switches' labels must match their new state.
		assertEquals(detail.getString(R.string.disarm), shown(R.id.device_sf));
		assertEquals(detail.getString(R.string.oil_power_onoff), shown(R.id.device_oil_power));

		// clickForDialog returns the SOS mode dialog, whose R.id.list holds the modes.
		ListView choices = (ListView) clickForDialog(detail.findViewById(R.id.device_sos)).findViewById(R.id.list);
		ShadowToast.reset();
		// Position 1, the second choice, is stored as sos_mode "2" and shown as SOS by phone call.
		choices.performItemClick(null, 1, 1);
		nextToast();
		assertEquals("2", status("sos_mode"));
		assertEquals("SOS by phone call", shown(R.id.device_sos));

		int[] dialogs = { R.id.device_restart, R.id.device_reset };
		for (int i = 0; i < dialogs.length; i++) {
			Dialog dialog = clickForDialog(detail.findViewById(dialogs[i]));
			ShadowToast.reset();
			dialog.findViewById(R.id.confirm_btn).performClick();
			nextToast();
			// Restart and reset leave the server's last command as 11:1 and 12:1 in turn.
			assertEquals((11 + i) + ":1", server.device("20001").get("command").getAsString());
		}
	}

	/** Picks the row of the value in DataAdapterActivity and saves. */
	private void choose(final DataAdapterActivity data, String value) throws Exception {
		// Only laid-out rows are searched; a value not found clicks nothing before saving.
		ListView list = (ListView) data.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (value.equals(text(list.getChildAt(i), R.id.check_radio)))
				list.getChildAt(i).findViewById(R.id.check_radio).performClick();
		data.findViewById(R.id.actionbar_action).performClick();
		// Waits for the picker to finish before the caller checks the server and the detail
		// screen.
		idleUntil(() -> data.isFinishing());
	}

	@Test
	public void uploadIntervalAndOverspeedLimitAreStored() throws Exception {
		openDetail();
		choose(open(R.id.device_frequency, DataAdapterActivity.class), "60");
		assertEquals("60", status("loop"));
		assertEquals("60 s", shown(R.id.device_frequency));
		choose(open(R.id.tv_speed_value, DataAdapterActivity.class), "120");
		assertEquals("120", status("top_speed"));
		assertEquals("120km/h", shown(R.id.tv_speed_value));
	}

	@Test
	public void familyAndSosNumbersAreShownAndStored() throws Exception {
		openDetail();
		final SosActivity sos = open(R.id.device_num_bind, SosActivity.class);
		// The numbers load after the screen opens; a non-empty first SOS field shows the load has
		// finished.
		idleUntil(() -> text(sos.getWindow().getDecorView(), R.id.sos_value1).length() > 0);
		assertEquals("13800000001", text(sos.getWindow().getDecorView(), R.id.family_value1));
		assertEquals("13800000002", text(sos.getWindow().getDecorView(), R.id.family_value2));
		((EditText) sos.findViewById(R.id.family_value2)).setText("");
		((EditText) sos.findViewById(R.id.family_value3)).setText("13600000003");
		((EditText) sos.findViewById(R.id.sos_value1)).setText("13600000009");
		ShadowToast.reset();
		sos.findViewById(R.id.actionbar_action).performClick();
		assertEquals(sos.getString(R.string.toast_save_success), nextToast());
		// The cleared second slot is dropped and the rest joined with |, so slots 1 and 3 give
		// 13800000001|13600000003.
		assertEquals("13800000001|13600000003", server.device("20001").get("family_num").getAsString());
		assertEquals("13600000009", server.device("20001").get("sos_num").getAsString());
	}
}
