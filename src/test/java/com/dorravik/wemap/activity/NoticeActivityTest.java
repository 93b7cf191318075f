/*
 * Tests the notices tab against the test server's stored notices. rows waits until the list
 * adapter holds the expected count. It then forces a measure and layout so the ListView creates
 * its row views, and reads each row as title|content|date. One account sees the two stored
 * notices, later one first, with no action button, and opens a notice's detail screen from a row.
 * The publishing account sees the action button and releases a new notice. On returning to the tab
 * it finds that notice above the two older ones.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemapnew_mtc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest extends ServerTestCase {

	/**
	 * Expected rows use the same title|content|date form that rows returns, with the date
	 * formatted by time.
	 */
	private static final String MAINTENANCE = "Service maintenance|The tracking service is down for maintenance on Sunday from 02:00 to 04:00.|"
			+ time(1722384000000L);
	private static final String SETTINGS = "New alarm settings|Choose which alarms are pushed to your phone in the alarm settings.|"
			+ time(1722470400000L);

	private static String time(long t) {
		// Formats in the JVM's default time zone, so the expected dates follow the zone the tests
		// run in; the list must render the stored times with this same pattern.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the notices tab to show the given number of notices and returns its rows: title|content|date. */
	private List<String> rows(final NoticeActivity activity, final int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.noticelist);
		// The notices arrive asynchronously, so this polls until the adapter count matches.
		idleUntil(() -> list.getAdapter().getCount() == count);
		// A ListView only has child views after a layout pass. The 4000-pixel height leaves room
		// for every expected row to be laid out, and getChildAt only returns laid-out rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, R.id.tv_title) + "|" + text(row, R.id.tv_content) + "|" + text(row, R.id.tv_date));
		}
		return rows;
	}

	@Test
	public void listsTheNoticesAndARowOpensIt() throws Exception {
		logIn("alice", "alice123");
		NoticeActivity activity = Robolectric.setupActivity(NoticeActivity.class);
		// SETTINGS has the later timestamp of the two, and the list is expected to show it first.
		assertEquals(Arrays.asList(SETTINGS, MAINTENANCE), rows(activity, 2));
		// This account gets no release button in the action bar.
		assertEquals(View.GONE, activity.findViewById(R.id.actionbar_action).getVisibility());

		ListView list = (ListView) activity.findViewById(R.id.noticelist);
		// Position 1 is the maintenance notice, so its title and content must appear on the detail
		// screen.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = nextStartedActivity(activity);
		NoticeInfoActivity info = Robolectric.buildActivity(NoticeInfoActivity.class, intent).setup().get();
		assertEquals("Service maintenance", text(info.getWindow().getDecorView(), R.id.notice_title));
		assertEquals("The tracking service is down for maintenance on Sunday from 02:00 to 04:00.",
				text(info.getWindow().getDecorView(), R.id.notice_tv));
	}

	@Test
	public void thePublishingAccountReleasesANoticeThatTheListThenShows() throws Exception {
		logIn("test", "123456");
		ActivityController<NoticeActivity> tab = Robolectric.buildActivity(NoticeActivity.class).setup();
		NoticeActivity activity = tab.get();
		rows(activity, 2);
		View action = activity.findViewById(R.id.actionbar_action);
		assertEquals(View.VISIBLE, action.getVisibility());
		action.performClick();
		Intent intent = nextStartedActivity(activity);
		assertEquals(NoticeReleaseActivity.class.getName(), intent.getComponent().getClassName());
		// The tab is paused while the release screen is in front and resumed afterwards, as a
		// user's return would do. Only then is the list expected to hold three notices.
		tab.pause();

		NoticeReleaseActivity release = Robolectric.buildActivity(NoticeReleaseActivity.class, intent).setup().get();
		((EditText) release.findViewById(R.id.notice_title)).setText("Holiday hours");
		((EditText) release.findViewById(R.id.notice_tv)).setText("Support answers from 10:00 to 16:00.");
		// The current time is rounded down to the whole minute to match the minute precision of
		// the date pattern. For example, 12:34:56.789 becomes 12:34:00.000, so a notice stamped
		// within that same minute still passes the check below.
		long before = System.currentTimeMillis() / 60000 * 60000;
		release.findViewById(R.id.release).performClick();
		// This is the expected success toast; the release screen must then be finishing.
		assertEquals("发布成功", nextToast());
		assertTrue(release.isFinishing());

		tab.resume();
		List<String> rows = rows(activity, 3);
		assertEquals(Arrays.asList(SETTINGS, MAINTENANCE), rows.subList(1, 3));
		// The new notice's date is read back from its own row, because it is stamped at release
		// time and cannot be known beforehand.
		String date = rows.get(0).substring(rows.get(0).lastIndexOf('|') + 1);
		assertEquals("Holiday hours|Support answers from 10:00 to 16:00.|" + date, rows.get(0));
		assertTrue(date, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime() >= before);
	}
}
