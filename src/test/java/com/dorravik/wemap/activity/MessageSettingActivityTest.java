/*
 * Checks the message settings screen against the test server by comparing each switch's right-hand
 * drawable with the activity's on and off drawables, after the progress dialog closes. The test
 * logs in, reads the initial states, and clicks every switch once. Each switch must flip, the new
 * values must be stored, and a newly opened screen must show them again.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest extends ServerTestCase {

	/**
	 * The order here matches the positions of the '0' and '1' characters in every state string
	 * given to assertSwitches, so adding a switch needs a character added to each of those
	 * strings.
	 */
	private static final int[] SWITCHES = { R.id.is_on_off, R.id.speaker, R.id.shock, R.id.alarm_sos, R.id.alarm_shock,
			R.id.alarm_no_power, R.id.alarm_low_power, R.id.alarm_on_fence, R.id.alarm_off_fence };

	private MessageSettingActivity open() throws Exception {
		final MessageSettingActivity activity = Robolectric.setupActivity(MessageSettingActivity.class);
		// Loading the settings shows mProgressDialog, so the switches are only read once it has
		// closed.
		idleUntil(() -> !activity.mProgressDialog.isShowing());
		return activity;
	}

	/** Checks that each switch shows on ('1') or off ('0') as given, in the order of SWITCHES. */
	private static void assertSwitches(String states, MessageSettingActivity activity) {
		for (int i = 0; i < SWITCHES.length; i++) {
			TextView view = (TextView) activity.findViewById(SWITCHES[i]);
			// Index 2 of getCompoundDrawables is the right-hand drawable, and assertSame compares
			// by identity. The switch's text is the failure message.
			assertSame(view.getText().toString(), states.charAt(i) == '1' ? activity.drawableOn : activity.drawableOff,
					view.getCompoundDrawables()[2]);
		}
	}

	@Test
	public void showsTheStoredSettingsAndEachSwitchStoresThemAnew() throws Exception {
		logIn("test", "123456");
		final MessageSettingActivity activity = open();
		assertSwitches("101101001", activity);
		for (int i = 0; i < SWITCHES.length; i++) {
			activity.findViewById(SWITCHES[i]).performClick();
			// Each click is followed by a wait for the dialog to close, so the next click only
			// starts after the previous one has finished.
			idleUntil(() -> !activity.mProgressDialog.isShowing());
		}
		// Each character is the inverse of the first string: position 0 goes from '1' to '0',
		// position 1 from '0' to '1', and so on.
		assertSwitches("010010110", activity);
		SPUtil sp = SPUtil.getDefault(activity);
		// Only the first three switches are read back from the shared preferences, by key; they
		// match positions 0 to 2 of the new state string.
		assertEquals("0,1,0", sp.getValue("is_on_off") + "," + sp.getValue("speaker") + "," + sp.getValue("shock"));
		// A new instance must load the stored states, not the ones shown at first.
		assertSwitches("010010110", open());
	}
}
