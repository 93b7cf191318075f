/*
 * Tests FenceActivity's list of the current device's fences on top of FenceTestCase, which logs in
 * as test and renders rows as "name | status | on/off". The tests cover the device chooser, an
 * account without a current device, switching a fence off and on, and deleting a fence, including
 * a delete from a list that is out of date. A second list opened with openList shows what the
 * server stores after each change.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemapnew_mtc.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FenceTestCase's login runs before each test, so App.curDevice starts as the first seed device.
 */
@RunWith(RobolectricTestRunner.class)
public class FenceActivityTest extends FenceTestCase {

	@Test
	public void listsTheDevicesFencesAndTheChooserSwitchesDevice() throws Exception {
		// Waits for two rows and for the progress dialog to close.
		FenceActivity activity = openList(2);
		assertEquals("Name: Home | Alarm on entering,by SMS,10 min,2 times | on", row(activity, 0));
		assertEquals("Name: School | Alarm on leaving,by e-mail,30 min,3 times | off", row(activity, 1));
		TextView action = (TextView) activity.findViewById(R.id.actionbar_action);
		assertEquals("Demo Car", action.getText().toString());

		action.performClick();
		// The chooser popup lists the account's devices; position 1 picks the second, Demo Pet
		// with id 20002.
		ListView devices = (ListView) activity.mPopupMenu.getContentView().findViewById(R.id.lv_list_popup);
		devices.performItemClick(null, 1, 0);
		waitRows(activity, 1);
		assertEquals("Name: Park | Alarm on entering,by phone call,5 min,1 times | on", row(activity, 0));
		assertEquals("Demo Pet", action.getText().toString());
		assertEquals("20002", App.curDevice.device_id);
	}

	@Test
	public void withoutACurrentDeviceTheListStaysEmptyAndAddDoesNothing() throws Exception {
		App.curDevice = null; // an account without devices
		FenceActivity activity = Robolectric.setupActivity(FenceActivity.class);
		assertEquals(0, list(activity).getAdapter().getCount());
		activity.findViewById(R.id.add_fence).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theBoxSwitchesAFenceOffAndOn() throws Exception {
		final FenceActivity activity = openList(2);
		// Clicking the row's box sends the switch; the wait lasts until the list redraws that row
		// as off.
		click(activity, 0, R.id.checkbox_onoff);
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(activity, 0).endsWith("off");
			}
		});
		// A freshly opened list reads the server's state, showing the change was stored.
		assertEquals("Name: Home | Alarm on entering,by SMS,10 min,2 times | off", row(openList(2), 0));

		click(activity, 1, R.id.checkbox_onoff);
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(activity, 1).endsWith("on");
			}
		});
		assertEquals("Name: School | Alarm on leaving,by e-mail,30 min,3 times | on", row(openList(2), 1));
	}

	@Test
	public void theRowsActionDeletesTheFence() throws Exception {
		FenceActivity activity = openList(2);
		// Opened before the delete, so it still holds both fences when the server no longer has
		// Home.
		FenceActivity other = openList(2);
		click(activity, 0, R.id.ll_action);
		waitRows(activity, 1);
		assertEquals("Name: School | Alarm on leaving,by e-mail,30 min,3 times | off", row(activity, 0));
		assertEquals("Name: School | Alarm on leaving,by e-mail,30 min,3 times | off", row(openList(1), 0));

		// a list opened before the delete still has it: the server refuses and the row stays
		click(other, 0, R.id.ll_action);
		assertEquals("no such fence", nextToast());
		// The refused delete leaves both rows in place.
		assertEquals(2, list(other).getAdapter().getCount());
	}
}
