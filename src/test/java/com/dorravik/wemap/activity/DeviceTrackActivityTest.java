/*
 * Tests DeviceTrackActivity, which takes a day from a paged month calendar and a start and end
 * time, then opens a Baidu or Google track map from the server's reply. The static helpers are
 * also used by DeviceInfoActivityTest: at builds a Calendar for a moment, pickDay swipes the
 * calendar and taps a day cell by its computed coordinates, pickTime works the time picker popup,
 * and trackMarkers keeps only point markers. Every expected count rests on the seed track
 * described at FIRST.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.tools.DateUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.widget.TimePicker;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh Robolectric environment, and the server-backed tests log in first.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTrackActivityTest extends ServerTestCase {

	// the seed's track of device 20001: a point every 10 minutes from 2024-08-01 06:00 UTC (the 4th one LBS), one a day later
	static final long FIRST = 1722492000000L;
	/**
	 * Offsets from FIRST are written as multiples of this, e.g. 45 * MINUTE is 2,700,000 ms.
	 */
	static final long MINUTE = 60000L;

	/**
	 * The Calendar uses the default time zone, so hours and days read from it match what the
	 * screens show.
	 */
	static Calendar at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Swipes the calendar page by page to the month of the given day (this month is page 498) and taps that day. */
	static void pickDay(Activity a, Calendar day) {
		Calendar now = Calendar.getInstance();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Page 498 is the current month, so the target page is 498 plus the month difference; e.g.
		// now March 2025 (MONTH 2) and day August 2024 (MONTH 7) give 498 - 12 - 2 + 7 = 491.
		int item = 498 - (now.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12 - now.get(Calendar.MONTH) + day.get(Calendar.MONTH);
		// Steps one page at a time without animation until the target page is current.
		while (pager.getCurrentItem() != item)
			pager.setCurrentItem(pager.getCurrentItem() + (item < pager.getCurrentItem() ? -1 : 1), false);
		// Idling lets the pager finish laying out the pages before their positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		View month = null;
		// The shown month is the child whose left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				month = pager.getChildAt(i);
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cells run Sunday first; a month starting on Thursday (DAY_OF_WEEK 5) puts day 15 at 5 -
		// 1 + 14 = 18, row 2 and column 4.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		// Tap point is the centre of that cell in a 7 by 6 grid filling the month view.
		float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (cell / 7 + 0.5f) * month.getHeight() / 6;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap.
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Opens the time picker of start_lyt or end_lyt, turns it to the time and confirms. */
	static void pickTime(Activity a, int lyt, Calendar time) {
		a.findViewById(lyt).performClick();
		// The click opens the picker as a popup, taken as the latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TimePicker picker = (TimePicker) popup.getContentView().findViewById(R.id.tp_picker);
		picker.setHourOfDay(time.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(time.get(Calendar.MINUTE));
		popup.getContentView().findViewById(R.id.confirm).performClick();
	}

	/** The Baidu track map's markers of track points (those that carry their point). */
	static List<Marker> trackMarkers(BaiduMap map) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && ((Marker) o).getExtraInfo() != null)
				markers.add((Marker) o);
		return markers;
	}

	static String hhmm(Calendar c) {
		// Two-digit 24-hour time, e.g. 6:05 becomes "06:05", the form the start and end fields
		// show.
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Test
	public void aDayAndTimeWindowShowThatPartOfTheTrackOnTheBaiduMap() throws Exception {
		logIn("test", "123456");
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("map", "Baidu Map");
		MainGPSGridActivity grid = openTab(MainGPSGridActivity.class, R.id.main_tab_gps);
		GridView cells = (GridView) grid.findViewById(R.id.main_grid);
		// Clicks the grid cell whose label is the track_query string; the new screen's intent is
		// then read from the grid.
		for (int i = 0; i < cells.getChildCount(); i++)
			if (((TextView) cells.getChildAt(i).findViewById(R.id.text)).getText().equals(grid.getString(R.string.track_query)))
				cells.getChildAt(i).findViewById(R.id.lyt).performClick();
		Intent open = shadowOf(grid).getNextStartedActivity();
		assertEquals(DeviceTrackActivity.class.getName(), open.getComponent().getClassName());
		DeviceTrackActivity activity = Robolectric.buildActivity(DeviceTrackActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Calendar now = Calendar.getInstance();
		// Before any pick, the header shows today's year, month and weekday.
		assertEquals(now.get(Calendar.YEAR) + "", text(activity, R.id.show_year_view));
		assertEquals((now.get(Calendar.MONTH) + 1) + activity.getString(R.string.month), text(activity, R.id.show_month_view));
		assertEquals(DateUtil.weekName[now.get(Calendar.DAY_OF_WEEK) - 1], text(activity, R.id.show_week_view));
		now.add(Calendar.MONTH, 1);
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(499, false);
		assertEquals((now.get(Calendar.MONTH) + 1) + activity.getString(R.string.month), text(activity, R.id.show_month_view));

		Calendar day = at(FIRST);
		pickDay(activity, day);
		assertEquals(day.get(Calendar.YEAR) + "", text(activity, R.id.show_year_view));
		assertEquals((day.get(Calendar.MONTH) + 1) + activity.getString(R.string.month), text(activity, R.id.show_month_view));
		assertEquals(DateUtil.weekName[day.get(Calendar.DAY_OF_WEEK) - 1], text(activity, R.id.show_week_view));
		// from 5 after the first point to 45 after: the 2nd, 3rd and 5th points (the 4th is LBS)
		pickTime(activity, R.id.start_lyt, at(FIRST + 5 * MINUTE));
		pickTime(activity, R.id.end_lyt, at(FIRST + 45 * MINUTE));
		assertEquals(hhmm(at(FIRST + 5 * MINUTE)), text(activity, R.id.start_time));
		assertEquals(hhmm(at(FIRST + 45 * MINUTE)), text(activity, R.id.end_time));
		activity.findViewById(R.id.ok).performClick();

		Intent next = nextStartedActivity(activity);
		assertEquals(TrackMapActivity.class.getName(), next.getComponent().getClassName());
		TrackMapActivity map = Robolectric.buildActivity(TrackMapActivity.class, next).setup().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.map)).getMap();
		List<Marker> markers = trackMarkers(baiduMap);
		// Three track markers, joined by the single polyline checked next.
		assertEquals(3, markers.size());
		int lines = 0;
		for (Overlay o : baiduMap.getOverlays())
			lines += o instanceof Polyline ? 1 : 0;
		assertEquals(1, lines);
		// The second marker is the point 20 minutes after FIRST; its info window is read from the
		// Baidu map.
		baiduMap.getOnMarkerClickListener().onMarkerClick(markers.get(1));
		String info = ((TextView) baiduMap.getInfoWindow().getView().findViewById(R.id.device_location)).getText().toString();
		assertTrue(info, info.contains("sort:2"));
		assertTrue(info, info.contains(map.getString(R.string.speed) + "28km/h"));
		assertTrue(info, info.contains(map.getString(R.string.loc_way) + "GPS"));
		assertTrue(info, info.contains(map.timeToString(FIRST + 20 * MINUTE)));
	}

	@Test
	public void withLbsTickedTheLbsPointsShowOnTheGoogleMapOfTheMapSetting() throws Exception {
		logIn("test", "123456");
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("map", "Google Map");
		// Started without an intent, so the query goes to the device the logged-in account
		// provides.
		DeviceTrackActivity activity = Robolectric.setupActivity(DeviceTrackActivity.class);
		pickDay(activity, at(FIRST));
		// With LBS ticked and no window set, all five points of that day come back, hence 5
		// markers.
		activity.findViewById(R.id.rb_lbs).performClick();
		activity.findViewById(R.id.ok).performClick();

		Intent next = nextStartedActivity(activity);
		assertEquals(TrackGeoMapActivity.class.getName(), next.getComponent().getClassName());
		TrackGeoMapActivity map = Robolectric.buildActivity(TrackGeoMapActivity.class, next).setup().get();
		GoogleMap googleMap = ((com.google.android.gms.maps.MapView) map.findViewById(R.id.map)).getMap();
		assertEquals(5, googleMap.getMarkers().size());
		assertEquals(1, googleMap.getPolylines().size());
		// The fourth marker is the LBS point, whose info shows the LBS location way and a speed of
		// 0.
		View window = googleMap.getInfoWindowAdapter().getInfoContents(googleMap.getMarkers().get(3));
		String info = ((TextView) window.findViewById(R.id.snippet)).getText().toString();
		assertTrue(info, info.contains(map.getString(R.string.loc_way) + map.getString(R.string.loc_lbs)));
		assertTrue(info, info.contains(map.getString(R.string.speed) + "0km/h"));
	}

	@Test
	public void anEndBeforeTheStartIsRefusedAndWithoutADeviceNothingIsSent() throws Exception {
		// No login here, so no device is chosen.
		DeviceTrackActivity activity = Robolectric.setupActivity(DeviceTrackActivity.class);
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 8);
		time.set(Calendar.MINUTE, 0);
		pickTime(activity, R.id.start_lyt, time);
		// 07:00 is before the 08:00 start, so the end is refused and keeps its default 23:59.
		time.set(Calendar.HOUR_OF_DAY, 7);
		pickTime(activity, R.id.end_lyt, time);
		assertEquals(activity.getString(R.string.end_dy_start), ShadowToast.getTextOfLatestToast());
		assertEquals("08:00", text(activity, R.id.start_time));
		assertEquals("23:59", text(activity, R.id.end_time));
		activity.findViewById(R.id.ok).performClick();
		assertEquals("请先在右上角选择设备", ShadowToast.getTextOfLatestToast());
		// Time for any background request to reach the server; a count of 0 shows none was sent.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.getRequestCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
