package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemapnew_mtc.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;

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
				return list(activity).getAdapter().getCount() == rows && activity.mProgressDialog != null && !activity.mProgressDialog.isShowing();
			}
		});
	}

	static ListView list(FenceActivity activity) {
		return (ListView) activity.findViewById(R.id.fencelist);
	}

	/** The list's row as shown: "name | status | on/off". */
	static String row(FenceActivity activity, int position) {
		View v = list(activity).getAdapter().getView(position, null, list(activity));
		int box = shadowOf(((ImageView) v.findViewById(R.id.checkbox_onoff)).getDrawable()).getCreatedFromResId();
		return ((TextView) v.findViewById(R.id.tv_fence_name)).getText() + " | "
				+ ((TextView) v.findViewById(R.id.tv_fence_status)).getText() + " | " + (box == R.drawable.setting_on ? "on" : "off");
	}

	static void click(FenceActivity activity, int position, int viewId) {
		list(activity).getAdapter().getView(position, null, list(activity)).findViewById(viewId).performClick();
	}
}
