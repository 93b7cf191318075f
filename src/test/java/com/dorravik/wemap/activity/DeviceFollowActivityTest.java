/*
 * Tests the live follow screens for both maps: DeviceFollowActivity for the Baidu setting and
 * DeviceGeoFollowActivity for Google. open stores the map choice and a one-second follow period
 * before building the screen, and close tears the previous screen down so its polling stops before
 * the next one starts, letting a test loop over both maps on one login. Markers are matched by
 * converting the "lng,lat" the server reports into each map's frame, through GpsCorrect.transform
 * for Google or to BD-09 for Baidu, and comparing within 1e-9.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.GoogleMap;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceFollowActivityTest extends ServerTestCase {

	/**
	 * The exact strings stored under the "map" setting.
	 */
	static final String BAIDU = "Baidu Map", GOOGLE = "Google Map";
	private ActivityController<? extends BaseActivity> controller;
	private BaseActivity activity;
	/**
	 * The map setting of the open screen; hasMarkerAt and lines read it to choose which map to
	 * inspect.
	 */
	private String map;

	/** Logs in as test, chooses the map and a 1 s follow period, and opens the follow screen as the grid does. */
	private void open(String mapType) throws Exception {
		// Only the first open in a test logs in; later ones close the previous screen instead and
		// keep App's login state.
		if (controller == null)
			logIn("test", "123456");
		else
			close();
		map = mapType;
		// Written before the screen is built, so it starts with these settings.
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("map", mapType);
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("follow_date", "1");
		Class<? extends BaseActivity> c = map.equals(BAIDU) ? DeviceFollowActivity.class : DeviceGeoFollowActivity.class;
		controller = Robolectric.buildActivity(c).setup();
		activity = controller.get();
	}

	@After
	public void close() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		// 1200 ms is longer than the one-second period set in open, so a poll that is already
		// sleeping still wakes in time.
		Thread.sleep(1200); // lets the poll thread see it is stopped
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private GoogleMap google() {
		return ((com.google.android.gms.maps.MapView) activity.findViewById(R.id.geomap)).getMap();
	}

	private List<Overlay> baidu() {
		return ((com.baidu.mapapi.map.MapView) activity.findViewById(R.id.map)).getMap().getOverlays();
	}

	/** Whether the shown map has a marker where it draws the WGS-84 "lng,lat". */
	private boolean hasMarkerAt(String lonlat) {
		// Input is "lng,lat", so index 0 is longitude.
		double lng = Double.parseDouble(lonlat.split(",")[0]), lat = Double.parseDouble(lonlat.split(",")[1]);
		List<double[]> markers = new ArrayList<double[]>();
		double[] p;
		if (map.equals(GOOGLE)) {
			p = GpsCorrect.transform(lat, lng);
			for (com.google.android.gms.maps.model.Marker m : google().getMarkers())
				markers.add(new double[] { m.getPosition().latitude, m.getPosition().longitude });
		} else {
			// Baidu markers are expected at the GPS point converted to BD-09, and only Marker
			// overlays are counted.
			LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
			p = new double[] { bd.latitude, bd.longitude };
			for (Overlay o : baidu())
				if (o instanceof Marker)
					markers.add(new double[] { ((Marker) o).getPosition().latitude, ((Marker) o).getPosition().longitude });
		}
		// The 1e-9 tolerance means a marker must sit on the converted point itself, not just near
		// it.
		for (double[] m : markers)
			if (Math.abs(m[0] - p[0]) < 1e-9 && Math.abs(m[1] - p[1]) < 1e-9)
				return true;
		return false;
	}

	/**
	 * Counts path lines: Google lists its polylines directly, while Baidu mixes them with other
	 * overlays.
	 */
	private int lines() {
		if (map.equals(GOOGLE))
			return google().getPolylines().size();
		int n = 0;
		for (Overlay o : baidu())
			n += o instanceof Polyline ? 1 : 0;
		return n;
	}

	@Test
	public void pollsTheDevicesPositionAndDrawsItsPathWithACountdown() throws Exception {
		for (String m : new String[] { GOOGLE, BAIDU }) {
			open(m);
			// The action bar button shows the followed device's nick name.
			assertEquals("Demo Car", text(R.id.actionbar_action));
			idleUntil(() -> hasMarkerAt("113.943000,22.540000"));
			idleUntil(() -> text(R.id.device_address).contains("Keyuan Road, Nanshan, Shenzhen"));
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The fix time is bracketed by the minutes before and after the move, so crossing a
			// minute boundary still passes.
			String before = date.format(new Date());
			// Moves device 20001 on the server; the next poll must draw it there with a path line
			// and drop the old marker.
			server.moveDevice("20001", "113.950000,22.545000");
			String after = date.format(new Date());
			idleUntil(() -> hasMarkerAt("113.950000,22.545000") && lines() > 0);
			assertFalse(hasMarkerAt("113.943000,22.540000"));
			// the panel gives the time of the new fix
			idleUntil(() -> text(R.id.device_address).contains(before) || text(R.id.device_address).contains(after));
			// The countdown shows whole seconds and may go negative.
			assertTrue(text(R.id.tv_refresh_time).matches("-?\\d+ s"));
			// Moving the device back restores the starting position for the next map in the loop.
			server.moveDevice("20001", "113.943000,22.540000");
		}
	}

	@Test
	public void theDeviceChooserSwitchesTheFollowedDevice() throws Exception {
		for (String m : new String[] { BAIDU, GOOGLE }) {
			open(m);
			idleUntil(() -> hasMarkerAt("113.943000,22.540000"));
			activity.findViewById(R.id.actionbar_action).performClick();
			ListView list = (ListView) activity.mPopupMenu.getContentView().findViewById(R.id.lv_list_popup);
			// Position 1 in the chooser is device 20002.
			shadowOf(list).performItemClick(1);
			assertEquals("20002", App.curDevice.device_id);
			assertEquals("Demo Pet", text(R.id.actionbar_action));
			idleUntil(() -> hasMarkerAt("113.952000,22.531000"));
			assertTrue(!hasMarkerAt("113.943000,22.540000"));
			// open leaves App.curDevice unchanged, so the first device is restored for the next
			// iteration.
			App.curDevice = App.deviceList.get(0);
		}
	}

	/** Navigation waits for the geocoded address: clicks until it does something. */
	private void clickNavigationOnceTheAddressIsThere(Callable<Boolean> done) throws Exception {
		// done is checked right after each click, so the loop stops at the first click that takes
		// effect.
		idleUntil(() -> {
			activity.findViewById(R.id.tv_navigation).performClick();
			return done.call();
		});
	}

	@Test
	public void withoutACurrentDeviceTheCountdownRuns() throws Exception {
		for (Class<? extends BaseActivity> c : Arrays.asList(DeviceFollowActivity.class, DeviceGeoFollowActivity.class)) {
			// Builds the screen without open, so no login runs and App.curDevice stays null as
			// ServerTestCase leaves it.
			close();
			controller = Robolectric.buildActivity(c).setup();
			activity = controller.get();
			// Passes once the countdown shows a value ending in " s" even with no device to
			// follow.
			idleUntil(() -> text(R.id.tv_refresh_time).endsWith(" s"));
		}
	}

	@Test
	public void navigationOpensGoogleMapsOrWaitsForThePhoneForTheBaiduRoute() throws Exception {
		open(GOOGLE);
		clickNavigationOnceTheAddressIsThere(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent navi = shadowOf(activity).getNextStartedActivity();
		// For Google, navigation is an intent to the Google Maps app, with the URL-encoded address
		// as daddr.
		assertEquals("com.google.android.apps.maps", navi.getPackage());
		assertEquals("http://maps.google.com/maps?daddr=Keyuan%20Road%2C%20Nanshan%2C%20Shenzhen", navi.getDataString());

		open(BAIDU);
		ShadowToast.reset();
		clickNavigationOnceTheAddressIsThere(() -> ShadowToast.getTextOfLatestToast() != null);
		// Polls with a 15 s limit, longer than idleUntil's ten, for the location-failure toast
		// that appears while the phone has no fix.
		long end = System.currentTimeMillis() + 15000;
		while (!"定位失败,请确认手机的网络或GPS是否正常！".equals(ShadowToast.getTextOfLatestToast())) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.56);
		fix.setLongitude(113.93);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// With a phone fix set, another click gets past locating and ends in the toast saying the
		// Baidu Maps app is not installed.
		activity.findViewById(R.id.tv_navigation).performClick();
		idleUntil(() -> {
			// Advancing the looper clock a second per pass lets the location client's delayed work
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "没有安装百度地图客户端".equals(ShadowToast.getTextOfLatestToast());
		});
	}
}
