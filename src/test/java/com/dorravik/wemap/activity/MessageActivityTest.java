/*
 * Robolectric tests of MessageActivity, the alarm list, against the server's seeded alarms of the
 * demo account. list lays the ListView out at a fixed 480 by 4000 so each row exists as a child,
 * and rows turns those rows into strings that are compared with the constants. Each action that
 * calls the server (opening, picking a category, deleting) is followed by waitForServer, which
 * idles until the progress dialog is gone. The last test follows a row into the alarm map, Google
 * or Baidu by the stored map setting.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.GoogleMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends ServerTestCase {

	/**
	 * Formats epoch milliseconds to the minute in the default time zone, so the expected strings
	 * match the rows wherever the tests run.
	 */
	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	// the seed's alarms of the devices of account test, newest first: "device|category  time|text"
	private static final String OVERSPEED = "Name: Demo Car|Overspeed alarm  " + time(1722470400000L) + "|Overspeed: 112 km/h";
	private static final String LOWBAT = "Name: Demo Pet|Low battery alarm  " + time(1722466800000L) + "|Battery at 18%";
	private static final String FENCE = "Name: Demo Car|Fence alarm  " + time(1722463200000L) + "|Left the fence Home";
	private static final String SOS = "Name: Demo Pet|SOS alarm  " + time(1722459600000L) + "|SOS button pressed";
	private static final String ACC = "Name: Demo Car|ACC alarm  " + time(1722456000000L) + "|ACC on";
	private static final String SHOCK = "Name: Demo Pet|Shock alarm  " + time(1722452400000L) + "|The device was shaken";
	private static final String POWERCUT = "Name: Demo Car|Power cut alarm  " + time(1722448800000L) + "|External power cut";
	/**
	 * All seven alarms, newest first, as a fresh open and the first category show them.
	 */
	private static final List<String> ALL = Arrays.asList(OVERSPEED, LOWBAT, FENCE, SOS, ACC, SHOCK, POWERCUT);

	/** Opens the alarms as the grid's "police tip" cell does and waits for them. */
	private MessageActivity openAlarms() throws Exception {
		MessageActivity activity = Robolectric.setupActivity(MessageActivity.class);
		waitForServer(activity);
		return activity;
	}

	private void waitForServer(final BaseActivity activity) throws Exception {
		// mProgressDialog of BaseActivity shows while a request runs.
		idleUntil(() -> !activity.mProgressDialog.isShowing());
	}

	private static ListView list(MessageActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.messagelist);
		// A detached ListView has no size and builds no rows; measuring and laying it out at 480
		// by 4000 makes it create a child for each alarm, so getChildAt can reach row 6.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> rows(MessageActivity activity) {
		ListView list = list(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Joins the name, the category-and-time and the text views with "|".
			rows.add(text(row, R.id.tv_device_name) + "|" + text(row, R.id.tv_message_type) + "|" + text(row, R.id.tv_message_address));
		}
		return rows;
	}

	private static void tick(MessageActivity activity, int row) {
		// iv_right_arrow is the row's CheckBox; clicking it ticks the row.
		list(activity).getChildAt(row).findViewById(R.id.iv_right_arrow).performClick();
	}

	/** Opens the category popup and picks a category; returns the popup's text for it. */
	private String pickCategory(MessageActivity activity, int position) throws Exception {
		activity.findViewById(R.id.actionbar_action).performClick();
		// The action-bar button opens a popup, found as the application's latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv_list_popup);
		// getView with a null convertView builds a fresh item view, used both to click and to read
		// its label.
		View item = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(item, position, 0);
		waitForServer(activity);
		return text(item, R.id.item_text);
	}

	@Test
	public void listsTheAlarmsOfAllTheAccountsDevicesAndOfTheChosenCategory() throws Exception {
		logIn("test", "123456");
		MessageActivity activity = openAlarms();
		assertEquals(ALL, rows(activity));
		assertEquals("All", text(activity.getWindow().getDecorView(), R.id.actionbar_action));

		// Position 1 of the popup is SOS, and the action-bar text takes the picked name.
		assertEquals("SOS", pickCategory(activity, 1));
		assertEquals(Arrays.asList(SOS), rows(activity));
		assertEquals("SOS", text(activity.getWindow().getDecorView(), R.id.actionbar_action));
	}

	@Test
	public void eachCategoryOfThePopupShowsItsAlarmsUnderItsName() throws Exception {
		logIn("test", "123456");
		MessageActivity activity = openAlarms();
		// Position 0 is the all category, which shows ALL, hence the null at that index.
		List<String> expected = Arrays.asList(null, SOS, FENCE, LOWBAT, OVERSPEED, ACC, SHOCK, POWERCUT);
		// Walks from 7 down to 0, so each pick changes the category and the last returns to all.
		for (int position = 7; position >= 0; position--) {
			String name = pickCategory(activity, position);
			assertEquals(name, text(activity.getWindow().getDecorView(), R.id.actionbar_action));
			assertEquals(position == 0 ? ALL : Arrays.asList(expected.get(position)), rows(activity));
		}
	}

	@Test
	public void tickedAlarmsAreDeletedOnTheServerAndFromTheList() throws Exception {
		logIn("test", "123456");
		MessageActivity activity = openAlarms();
		assertEquals(View.GONE, activity.findViewById(R.id.selectBottom).getVisibility());
		// Ticks rows 0 and 2, OVERSPEED and FENCE; the bottom bar appears once a row is ticked.
		tick(activity, 0);
		tick(activity, 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.selectBottom).getVisibility());
		activity.findViewById(R.id.del).performClick();
		waitForServer(activity);
		List<String> left = Arrays.asList(LOWBAT, SOS, ACC, SHOCK, POWERCUT);
		assertEquals(left, rows(activity));
		// A fresh open must show the same five, so the delete reached the server.
		assertEquals(left, rows(openAlarms()));
	}

	@Test
	public void selectAllDeletesEveryAlarmAndAFailedDeleteKeepsThem() throws Exception {
		logIn("test", "123456");
		// stale is opened before the delete and keeps all seven rows for the failing delete below.
		MessageActivity stale = openAlarms();
		MessageActivity activity = openAlarms();
		// Row 3 is ticked first, then selectAll must tick every row, including the last at index
		// 6.
		tick(activity, 3);
		activity.findViewById(R.id.selectAll).performClick();
		assertTrue(((CheckBox) list(activity).getChildAt(6).findViewById(R.id.iv_right_arrow)).isChecked());
		activity.findViewById(R.id.del).performClick();
		waitForServer(activity);
		assertEquals(0, rows(activity).size());
		assertEquals(0, rows(openAlarms()).size());

		// With the server stopped, deleting from stale gives the network-error toast and keeps all
		// seven rows.
		server.stop();
		tick(stale, 0);
		stale.findViewById(R.id.del).performClick();
		assertEquals("网络异常,请重试！", nextToast());
		assertEquals(ALL, rows(stale));
	}

	@Test
	public void aRowShowsTheAlarmOnTheMapOfTheMapSetting() throws Exception {
		logIn("test", "123456");
		MessageActivity activity = openAlarms();
		ListView list = list(activity);
		// an English phone starts with Google Maps
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = nextStartedActivity(activity);
		assertEquals(MessageGeoMapActivity.class.getName(), intent.getComponent().getClassName());
		MessageGeoMapActivity google = Robolectric.buildActivity(MessageGeoMapActivity.class, intent).setup().get();
		GoogleMap gmap = ((com.google.android.gms.maps.MapView) google.findViewById(R.id.map)).getMap();
		com.google.android.gms.maps.model.Marker gmarker = gmap.getMarkers().get(0);
		// The expected Google point is that fix after GpsCorrect.transform.
		double[] gcj = GpsCorrect.transform(22.531, 113.952);
		assertEquals(gcj[0], gmarker.getPosition().latitude, 1e-9);
		assertEquals(gcj[1], gmarker.getPosition().longitude, 1e-9);
		assertTrue(gmarker.getSnippet().contains("Shenzhen Bay Park, Nanshan, Shenzhen"));
		final TextView address = (TextView) google.findViewById(R.id.device_address);
		// Tapping the marker shows the map_action panel and starts the address lookup; the wait
		// ends when the loading text is gone.
		gmap.getOnMarkerClickListener().onMarkerClick(gmarker);
		assertEquals(View.VISIBLE, google.findViewById(R.id.map_action).getVisibility());
		idleUntil(() -> !address.getText().toString().contains("loading..."));
		String shown = address.getText().toString();
		// The panel reads "Alarm:", "Address:" and "Time:" lines, with the address in the middle.
		assertTrue(shown, shown.startsWith("Alarm: Battery at 18%\nAddress: "));
		assertTrue(shown, shown.endsWith("\nTime: " + time(1722466800000L)));

		// Storing the Baidu label makes a row click open MessageMapActivity instead; row 0 is the
		// overspeed alarm.
		SPUtil.getDefault(activity).setValue("map", "Baidu Map");
		list.performItemClick(list.getChildAt(0), 0, 0);
		intent = nextStartedActivity(activity);
		assertEquals(MessageMapActivity.class.getName(), intent.getComponent().getClassName());
		MessageMapActivity baidu = Robolectric.buildActivity(MessageMapActivity.class, intent).setup().get();
		BaiduMap map = ((com.baidu.mapapi.map.MapView) baidu.findViewById(R.id.map)).getMap();
		Marker marker = (Marker) map.getOverlays().get(0);
		// the alarm's WGS-84 point 113.943,22.540 in BD-09
		assertEquals(22.542667, marker.getPosition().latitude, 1e-4);
		assertEquals(113.954420, marker.getPosition().longitude, 1e-4);
		// The Baidu screen zooms to 16 and opens the info window on the marker, with the same
		// three lines.
		assertEquals(16f, map.getMapStatus().zoom, 0);
		assertEquals(marker.getPosition(), map.getInfoWindow().getPosition());
		assertEquals("Alarm: Overspeed: 112 km/h\nAddress: Shennan Avenue, Nanshan, Shenzhen\nTime: " + time(1722470400000L),
				text(map.getInfoWindow().getView(), R.id.device_location).trim());
	}
}
