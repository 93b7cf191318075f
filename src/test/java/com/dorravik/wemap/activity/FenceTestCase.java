package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemapnew_mtc.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Logs in as test (devices 20001, 20002) and reads and clicks the fence list's rows. */
public abstract class FenceTestCase extends ServerTestCase {

	@Before
	public void logInAsTest() throws Exception {
		App.mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels; // as MainActivity sets it
		logIn("test", "123456");
	}

	/** Opens the fence list of the current device and waits until it shows that many rows. */
	FenceActivity openList(int rows) throws Exception {
		FenceActivity activity = Robolectric.setupActivity(FenceActivity.class);
		waitRows(activity, rows);
		return activity;
	}

	void waitRows(final FenceActivity activity, final int rows) throws Exception {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The progress dialog must have been created and dismissed too. Otherwise a count
				// read before or during loading could pass by chance.
				return list(activity).getAdapter().getCount() == rows && activity.mProgressDialog != null && !activity.mProgressDialog.isShowing();
			}
		});
	}

	static ListView list(FenceActivity activity) {
		return (ListView) activity.findViewById(R.id.fencelist);
	}

	/** The list's row as shown: "name | status | on/off". */
	static String row(FenceActivity activity, int position) {
		// The row is built straight from the adapter, so it can be read even when the ListView
		// hasn't laid out that child.
		View v = list(activity).getAdapter().getView(position, null, list(activity));
		// On or off is read from the drawable resource the box image was made from.
		int box = shadowOf(((ImageView) v.findViewById(R.id.checkbox_onoff)).getDrawable()).getCreatedFromResId();
		return ((TextView) v.findViewById(R.id.tv_fence_name)).getText() + " | "
				+ ((TextView) v.findViewById(R.id.tv_fence_status)).getText() + " | " + (box == R.drawable.setting_on ? "on" : "off");
	}

	static void click(FenceActivity activity, int position, int viewId) {
		list(activity).getAdapter().getView(position, null, list(activity)).findViewById(viewId).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	/** In an editor: the name dialog's "School", the alarm type list's "leaving", and in the alarm receipt
	 *  settings (which open with the given presets) a phone call every 30 minutes at most 3 times. */
	void editFence(BaseActivity editor, int typeIndex, int spaceIndex, int maxIndex) throws Exception {
		editor.findViewById(R.id.view1).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		name.findViewById(R.id.school).performClick();
		name.findViewById(R.id.confirm_btn).performClick();
		assertEquals("School", text(editor, R.id.fence_name));

		editor.findViewById(R.id.view2).performClick();
		Dialog type = ShadowDialog.getLatestDialog();
		ListView types = (ListView) type.findViewById(R.id.list);
		types.getAdapter().getView(1, null, types).performClick();
		type.findViewById(R.id.confirm_btn).performClick();
		assertEquals("On leaving", text(editor, R.id.fence_tip_type));

		editor.findViewById(R.id.view3).performClick();
		Intent i = nextStartedActivity(editor);
		FenceRecTipActivity rec = Robolectric.buildActivity(FenceRecTipActivity.class, i).setup().get();
		int[] types3 = { R.id.rd1, R.id.rd2, R.id.rd3 };
		int[] spaces = { R.id.rec_space_chcked1, R.id.rec_space_chcked2, R.id.rec_space_chcked3, R.id.rec_space_chcked4 };
		int[] maxes = { R.id.rec_max_chcked1, R.id.rec_max_chcked2, R.id.rec_max_chcked3 };
		for (int k = 0; k < 4; k++) {
			// The k < 3 guards are there because only the space group has a fourth entry.
			assertEquals(k == typeIndex, k < 3 && checked(rec, types3[k]));
			assertEquals(k == spaceIndex, checked(rec, spaces[k]));
			assertEquals(k == maxIndex, k < 3 && checked(rec, maxes[k]));
		}
		assertEquals("30 minutes", text(rec, R.id.rec_space_time4));
		// rd3 with a number is the phone call alarm receipt.
		rec.findViewById(R.id.rd3).performClick();
		((EditText) rec.findViewById(R.id.text)).setText("13911112222");
		// The fourth space entry is 30 minutes, and the third max entry is 3 times.
		rec.findViewById(R.id.rec_space_view4).performClick();
		rec.findViewById(R.id.rec_max_view3).performClick();
		rec.findViewById(R.id.actionbar_action).performClick();
		assertTrue(rec.isFinishing());
		assertEquals("30 minutes,3 times", text(editor, R.id.fence_rec_tip));
	}

	/** Saves in the editor and waits until it closes. */
	void save(final BaseActivity editor) throws Exception {
		editor.findViewById(R.id.actionbar_action).performClick();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return editor.isFinishing();
			}
		});
	}

	/** Clicks the list's row and returns the intent that opens the editor on its fence. */
	Intent openRow(FenceActivity list, int position) throws Exception {
		click(list, position, R.id.item_fence_rly);
		Intent i = nextStartedActivity(list);
		// The list opens the editor with the "type" extra set to 2.
		assertEquals(2, i.getIntExtra("type", 0));
		return i;
	}

	static FenceBean fence(Intent i) {
		return (FenceBean) i.getSerializableExtra("fence");
	}

	static int radius(Activity editor) {
		// All the digits in the text are joined, so "500 m" gives 500. Text with no digits throws
		// NumberFormatException.
		return Integer.parseInt(text(editor, R.id.tv_radius).replaceAll("[^0-9]", ""));
	}

	/** The scale of a Web Mercator map at that latitude and zoom. */
	static double metresPerPixel(double latitude, double zoom) {
		// At latitude 0 and zoom 0 this is 2π·6378137/256 ≈ 156543 m per pixel. Each zoom step
		// halves it, and 60° halves it again.
		return 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude)) / (256 * Math.pow(2, zoom));
	}
}
