/*
 * Checks DeviceSettingActivity for a seed device: the shown warning and speed values, the intents
 * its rows start, a speed-warning change saved through DataAdapterActivity, and deletion through
 * the confirm dialog, both refused by the server and accepted. The helpers open the screen for a
 * given device, click a view and return the next started intent, and confirm a delete and return
 * the toast that follows.
 */
package com.dorravik.wemap.activity;

import static com.dorravik.wemap.activity.DeviceActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest extends ServerTestCase {

	/**
	 * The device travels as the "device" extra; the screen is built through setup, so it is
	 * resumed.
	 */
	private DeviceSettingActivity open(DeviceBean device) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class).putExtra("device", device);
		return Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
	}

	private Intent click(DeviceSettingActivity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		return nextStartedActivity(activity);
	}

	private String deleteAndWait(DeviceSettingActivity activity) throws Exception {
		Dialog dialog = clickForDialog(activity.findViewById(R.id.device_del_lyt));
		// Earlier toasts are cleared before confirming, so the toast read afterwards comes from
		// this delete's reply.
		ShadowToast.reset();
		dialog.findViewById(R.id.confirm_btn).performClick();
		return nextToast();
	}

	@Test
	public void rowsOpenTheSettingsAndDeleteDeletes() throws Exception {
		logIn("test", "123456");
		DeviceSettingActivity activity = open(App.deviceList.get(0));
		assertEquals("On", text(activity.getWindow().getDecorView(), R.id.tv_speed_warn_value));
		assertEquals("100km/h", text(activity.getWindow().getDecorView(), R.id.tv_speed_value));

		// The on/off chooser lists "Off" first; ticking it and pressing the action button saves
		// the choice.
		final DataAdapterActivity onoff = Robolectric.buildActivity(DataAdapterActivity.class, click(activity, R.id.tv_speed_warn_lyt)).setup().get();
		ListView list = (ListView) onoff.findViewById(R.id.list);
		assertEquals("Off", text(list.getChildAt(0), R.id.tv_name));
		list.getChildAt(0).findViewById(R.id.check_radio).performClick();
		onoff.findViewById(R.id.actionbar_action).performClick();
		// The chooser finishes once the change is saved, after which the server's device 20001 has
		// overspeed_warn "0".
		idleUntil(() -> onoff.isFinishing());
		assertEquals("0", server.device("20001").getAsJsonObject("status").get("overspeed_warn").getAsString());
		// Rows that open the same kind of screen are told apart by their title_type or relatedType
		// extras.
		assertEquals("type_date", click(activity, R.id.tv_upload_rate_lyt).getStringExtra("title_type"));
		assertEquals("type_speed", click(activity, R.id.tv_speed_lyt).getStringExtra("title_type"));
		assertEquals("low_power", click(activity, R.id.tv_power_lyt).getStringExtra("relatedType"));
		assertEquals(SosActivity.class.getName(), click(activity, R.id.family_number_yld_lyt).getComponent().getClassName());
		assertEquals(FenceActivity.class.getName(), click(activity, R.id.rail_yld_lyt).getComponent().getClassName());

		// a device of another account: the server refuses, and no "deleted" shows
		assertEquals("device not found", deleteAndWait(open(new Gson().fromJson(server.device("20003"), DeviceBean.class))));
		assertEquals("设备删除成功", deleteAndWait(activity));
		// Clearing the cached list and logging in again reloads it from the server; only 20002
		// remaining proves 20001 was deleted there.
		App.clearDeviceList();
		nextStartedActivity(Robolectric.setupActivity(LoginActivity.class));
		assertEquals("20002", App.deviceList.get(0).device_id);
		assertEquals(1, App.deviceList.size());
	}
}
