/*
 * Tests the work mode screen against the test server's device records. save types a sleep time,
 * clicks the modify button and returns the next toast. The first test picks save-power mode and
 * sets a work time through the time picker popup. It checks that a sleep time of 4 is refused
 * without a request, then reads the sent mode back from the server's device record. The second
 * test checks that only save-power mode needs a sleep time and that the device chooser shows the
 * other device's mode. It also checks that nothing is sent when no device is current.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.widget.TimePicker;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkModeActivityTest extends ServerTestCase {

	private String save(WorkModeActivity activity, String sleep) throws Exception {
		((EditText) activity.findViewById(R.id.sleep_time)).setText(sleep);
		// Resetting the toasts first ensures the returned toast belongs to this save.
		ShadowToast.reset();
		activity.findViewById(R.id.modify_bt).performClick();
		return nextToast();
	}

	@Test
	public void choosingAModeAndSavingSendsIt() throws Exception {
		logIn("test", "123456");
		// the grid cell opens it without extras, on the current device
		WorkModeActivity activity = Robolectric.setupActivity(WorkModeActivity.class);
		activity.findViewById(R.id.radio_save_power).performClick();
		// The work time row is shown only in save-power mode; general save mode hides it with
		// GONE.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_work).getVisibility());
		activity.findViewById(R.id.work_time).performClick();
		View popup = activity.mDTPPopupWindow.getContentView();
		assertTrue(activity.mDTPPopupWindow.isShowing());
		((TimePicker) popup.findViewById(R.id.tp_picker)).setHourOfDay(9);
		((TimePicker) popup.findViewById(R.id.tp_picker)).setMinute(5);
		popup.findViewById(R.id.confirm).performClick();
		// The picked time is shown zero-padded as HH:mm, so hour 9 and minute 5 give 09:05.
		assertEquals("09:05", ((TextView) activity.findViewById(R.id.work_time)).getText().toString());

		int requests = server.getRequestCount();
		// A sleep time of 4 is refused before any request, so the server's request count stays the
		// same.
		assertEquals("工作时间不能少于5分钟", save(activity, "4"));
		assertEquals(requests, server.getRequestCount());
		assertEquals("Modify Success!!!", save(activity, "20"));
		JsonObject mode = server.device("20001").getAsJsonObject("status").getAsJsonObject("work_mode");
		// The server stores mode 3 for save-power, the work time without its colon (09:05 becomes
		// 0905), and the sleep time as typed.
		assertEquals("{\"mode\":\"3\",\"work_time\":\"0905\",\"sleep\":\"20\"}", mode.toString());

		activity.findViewById(R.id.radio_general_save_power).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.lyt_work).getVisibility());
		assertEquals("Modify Success!!!", save(activity, "20"));
		// The record read earlier is checked again and now holds mode 2 for general save mode.
		assertEquals("2", mode.get("mode").getAsString());
	}

	@Test
	public void onlyTheSavePowerModeNeedsASleepTimeAndTheChooserShowsOneMode() throws Exception {
		logIn("test", "123456");
		WorkModeActivity activity = Robolectric.setupActivity(WorkModeActivity.class);
		activity.findViewById(R.id.radio_save_power).performClick();
		// In save-power mode an empty sleep time gets the same refusal, and no progress dialog is
		// left showing.
		assertEquals("工作时间不能少于5分钟", save(activity, ""));
		assertFalse(activity.mProgressDialog.isShowing());
		activity.findViewById(R.id.radio_general_save_power).performClick();
		// General save mode saves even with an empty sleep time.
		assertEquals("Modify Success!!!", save(activity, ""));

		// 20001 is in general save mode now, 20002 in save-power mode
		activity.findViewById(R.id.actionbar_action).performClick();
		((ListView) activity.mPopupMenu.getContentView().findViewById(R.id.lv_list_popup)).performItemClick(null, 1, 0);
		// Picking item 1 of the chooser loads that device's mode into the check boxes.
		assertFalse(((CheckBox) activity.findViewById(R.id.radio_general_save_power)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.radio_save_power)).isChecked());

		// an account without devices: nothing to send
		App.curDevice = null;
		activity = Robolectric.setupActivity(WorkModeActivity.class);
		((EditText) activity.findViewById(R.id.sleep_time)).setText("20");
		activity.findViewById(R.id.modify_bt).performClick();
		// With no current device the click sends nothing, and mProgressDialog is never created.
		assertNull(activity.mProgressDialog);
	}
}
