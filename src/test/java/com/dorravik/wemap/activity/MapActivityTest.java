/*
 * Robolectric tests of MapActivity, the device location map, on both the Baidu and the Google map,
 * against the test server. open logs in on its first call and closes the running activity on later
 * ones, stores the map type and the refresh interval in SPUtil, builds the activity and waits for
 * the address to leave its loading text. close, also run after each test, tears the activity down
 * and waits for its refresh thread. markers and camera read either map into double arrays in
 * latitude-longitude order, and onMap converts a WGS-84 lonlat string the way each map draws it,
 * so positions compare to 1e-9.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.db.SQLDeviceImpl;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends ServerTestCase {

	/**
	 * The two stored values of the "map" setting; the map field holds the one the open activity
	 * uses, and markers, camera and onMap branch on it.
	 */
	static final String BAIDU = "Baidu Map", GOOGLE = "Google Map";
	private ActivityController<MapActivity> controller;
	private MapActivity activity;
	private String map;

	/** Logs in as test (devices 20001, 20002), chooses the map and opens the location map from the grid. */
	private void open(String mapType, String listenDate) throws Exception {
		// Only the first call in a test logs in; later calls keep the session and close the
		// previous activity, so one controller runs at a time.
		if (controller == null)
			logIn("test", "123456");
		else
			close();
		map = mapType;
		SPUtil sp = SPUtil.getDefault(app());
		sp.setValue("map", mapType);
		// listen_date is the reload period in seconds, as the test with "1" shows.
		sp.setValue("listen_date", listenDate);
		controller = Robolectric.buildActivity(MapActivity.class).setup();
		activity = controller.get();
		waitForAddress();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private void waitForAddress() throws Exception {
		// Waits until the address text no longer holds the loading marker.
		idleUntil(() -> !text(R.id.device_address).contains("加载中"));
	}

	@After
	public void close() throws Exception {
		// Tests that never opened the map leave controller null, so only the wait runs.
		if (controller != null)
			controller.pause().stop().destroy();
		Thread.sleep(1200); // lets the refresh thread see it is stopped
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private BaiduMap baidu() {
		return ((com.baidu.mapapi.map.MapView) activity.findViewById(R.id.map)).getMap();
	}

	private GoogleMap google() {
		return ((com.google.android.gms.maps.MapView) activity.findViewById(R.id.geomap)).getMap();
	}

	/** The markers on the shown map, as {lat, lng}. */
	private List<double[]> markers() {
		List<double[]> list = new ArrayList<double[]>();
		// On Baidu only Marker overlays count; other overlay kinds are skipped.
		if (map.equals(BAIDU)) {
			for (Overlay o : baidu().getOverlays())
				if (o instanceof Marker)
					list.add(new double[] { ((Marker) o).getPosition().latitude, ((Marker) o).getPosition().longitude });
		} else {
			for (com.google.android.gms.maps.model.Marker m : google().getMarkers())
				list.add(new double[] { m.getPosition().latitude, m.getPosition().longitude });
		}
		return list;
	}

	/** The camera: {lat, lng, zoom}. */
	private double[] camera() {
		if (map.equals(BAIDU))
			return new double[] { baidu().getMapStatus().target.latitude, baidu().getMapStatus().target.longitude, baidu().getMapStatus().zoom };
		// Google gives its camera directly, with the zoom as the third value.
		com.google.android.gms.maps.model.CameraPosition c = google().getCameraPosition();
		return new double[] { c.target.latitude, c.target.longitude, c.zoom };
	}

	/** A device's WGS-84 "lng,lat" where the shown map draws it: {lat, lng}. */
	private double[] onMap(String lonlat) {
		// lonlat is "lng,lat", so index 0 is the longitude: "113.943000,22.540000" gives lat 22.54
		// and lng 113.943.
		double lng = Double.parseDouble(lonlat.split(",")[0]), lat = Double.parseDouble(lonlat.split(",")[1]);
		// Google points go through GpsCorrect.transform (lat, lng order), Baidu points through the
		// SDK converter from GPS, so the expected point is where each map draws the fix, not the
		// raw fix.
		if (map.equals(GOOGLE))
			return GpsCorrect.transform(lat, lng);
		LatLng p = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
		return new double[] { p.latitude, p.longitude };
	}

	private void assertAt(double[] expected, double[] actual, double delta) {
		// Only indices 0 and 1 are compared, so the zoom at index 2 of a camera array is ignored.
		assertEquals(expected[0], actual[0], delta);
		assertEquals(expected[1], actual[1], delta);
	}

	private void setPhoneLocation(double lat, double lng) {
		// Stores a GPS fix stamped with the current time as the last known location, then advances
		// the main looper six seconds so the activity can pick it up.
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void showsEveryDeviceAndThePhoneAndSwitchesDevice() throws Exception {
		// Geocoded addresses the server gives for the first and the second demo device.
		String[] place = { "Keyuan Road, Nanshan, Shenzhen", "Houhai Bay, Nanshan, Shenzhen" };
		for (String m : new String[] { BAIDU, GOOGLE }) {
			open(m, "15");
			List<double[]> markers = markers();
			// Three markers: the two devices and the phone.
			assertEquals(3, markers.size());
			assertTrue(text(R.id.device_name).contains("Demo Car"));
			assertEquals("(imei:868120100000011)", text(R.id.device_imei));
			idleUntil(() -> text(R.id.device_address).contains(place[0]));
			assertTrue(text(R.id.device_address).contains("online"));
			// Only the Baidu camera is checked against the first device right after opening.
			if (m.equals(BAIDU))
				assertAt(onMap("113.943000,22.540000"), camera(), 1e-9);
			// The right arrow moves to the second device and the camera follows it exactly.
			activity.findViewById(R.id.img_right).performClick();
			idleUntil(() -> text(R.id.device_address).contains(place[1]));
			assertEquals("20002", App.curDevice.device_id);
			assertTrue(text(R.id.device_name).contains("Demo Pet"));
			assertTrue(text(R.id.device_address).contains("offline"));
			assertAt(onMap("113.952000,22.531000"), camera(), 1e-9);
			// With two devices the arrows wrap both ways: left from 20002 gives 20001, left again
			// 20002, and right again 20001.
			activity.findViewById(R.id.img_left).performClick();
			assertEquals("20001", App.curDevice.device_id);
			activity.findViewById(R.id.img_left).performClick();
			assertEquals("20002", App.curDevice.device_id);
			activity.findViewById(R.id.img_right).performClick();
			assertEquals("20001", App.curDevice.device_id);
		}
	}

	@Test
	public void aTappedMarkerMakesItsDeviceTheShownOne() throws Exception {
		for (String m : new String[] { BAIDU, GOOGLE }) {
			open(m, "15");
			// Picks whichever device is not shown, so the tap must change the panel.
			String other = App.curDevice.device_id.equals("20001") ? "20002" : "20001";
			if (m.equals(BAIDU)) {
				// Baidu markers carry their DeviceBean under "device" in the extra info; markers
				// without extra info are skipped. The listener is called directly.
				for (Overlay o : baidu().getOverlays())
					if (o instanceof Marker && ((Marker) o).getExtraInfo() != null
							&& ((DeviceBean) ((Marker) o).getExtraInfo().getSerializable("device")).device_id.equals(other))
						baidu().getOnMarkerClickListener().onMarkerClick((Marker) o);
			} else {
				// Google markers are matched by the device id held in their snippet.
				for (com.google.android.gms.maps.model.Marker g : google().getMarkers())
					if (other.equals(g.getSnippet()))
						google().getOnMarkerClickListener().onMarkerClick(g);
			}
			assertTrue(text(R.id.device_name).contains(App.hm.get(other).nick_name));
		}
	}

	@Test
	public void withoutDevicesTheLocateAndArrowButtonsDoNothing() throws Exception {
		// No login, so no devices; the three buttons must not throw and curDevice stays null.
		controller = Robolectric.buildActivity(MapActivity.class).setup();
		activity = controller.get();
		for (int id : new int[] { R.id.device_location, R.id.img_left, R.id.img_right })
			activity.findViewById(id).performClick();
		assertNull(App.curDevice);
	}

	@Test
	public void aDeviceWithoutAFixStillShowsItsPanel() throws Exception {
		// An empty lonlat leaves the second device without a fix; switching to it must still fill
		// the panel.
		server.moveDevice("20002", "");
		open(BAIDU, "15");
		activity.findViewById(R.id.img_right).performClick();
		assertTrue(text(R.id.device_name).contains("Demo Pet"));
	}

	@Test
	public void aRecreatedMapKeepsOneRefreshThread() throws Exception {
		open(BAIDU, "15");
		int threads = refreshThreads();
		controller.recreate();
		Thread.sleep(1200);
		assertEquals(threads, refreshThreads());
	}

	/**
	 * Counts live RefreshThread instances among all threads the JVM reports.
	 */
	private static int refreshThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			n += t instanceof MapActivity.RefreshThread && t.isAlive() ? 1 : 0;
		return n;
	}

	@Test
	public void anUnreachableGeocoderGivesTheFailureAddress() throws Exception {
		open(BAIDU, "15");
		// With the server down the address lookups fail: the Baidu map shows its failure text, and
		// the reopened Google map shows "unknow".
		server.stop();
		activity.findViewById(R.id.img_right).performClick();
		idleUntil(() -> text(R.id.device_address).contains("位置获取失败"));
		open(GOOGLE, "15");
		idleUntil(() -> text(R.id.device_address).contains("unknow"));
	}

	@Test
	public void zoomMapTypeAndCentreOnDeviceAndPhone() throws Exception {
		for (String m : new String[] { BAIDU, GOOGLE }) {
			open(m, "15");
			// The phone point is checked to 0.02 degrees, looser than the device checks.
			setPhoneLocation(22.56, 113.93);
			activity.findViewById(R.id.phone_location).performClick();
			assertAt(new double[] { 22.56, 113.93 }, camera(), 0.02);
			activity.findViewById(R.id.device_location).performClick();
			assertAt(onMap(App.curDevice.location.lonlat), camera(), 1e-9);
			// Centring on the device sets zoom 18, and each zoom_add raises it by one; at 21 a
			// press shows the maximum-zoom toast instead.
			assertEquals(18, camera()[2], 0);
			activity.findViewById(R.id.zoom_add).performClick();
			assertEquals(19, camera()[2], 0);
			// The toast is reset so the loop keeps clicking until the first toast appears.
			ShadowToast.reset();
			while (ShadowToast.getTextOfLatestToast() == null)
				activity.findViewById(R.id.zoom_add).performClick();
			assertEquals("地图已经缩放到最大！", ShadowToast.getTextOfLatestToast());
			assertEquals(21, camera()[2], 0);
			activity.findViewById(R.id.zoom_sub).performClick();
			assertEquals(20, camera()[2], 0);
			// mRadioButton must switch the shown map to satellite and lRadioButton back to normal.
			activity.findViewById(R.id.mRadioButton).performClick();
			int type = m.equals(BAIDU) ? baidu().getMapType() : google().getMapType();
			assertEquals(m.equals(BAIDU) ? BaiduMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_SATELLITE, type);
			activity.findViewById(R.id.lRadioButton).performClick();
			type = m.equals(BAIDU) ? baidu().getMapType() : google().getMapType();
			assertEquals(m.equals(BAIDU) ? BaiduMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_NORMAL, type);
		}
		// After the loop the Google activity is open; a click on the Baidu view's listener hides
		// the map_action panel.
		baidu().getOnMapClickListener().onMapClick(new LatLng(22.5, 113.9));
		assertEquals(View.GONE, activity.findViewById(R.id.map_action).getVisibility());
	}

	@Test
	public void reloadsTheDevicesEveryListenDateSeconds() throws Exception {
		// With a one-second period, moving the second device on the server must show up as a
		// marker at the new point, in App.hm and in the cache, where index 1 is the second device.
		open(BAIDU, "1");
		server.moveDevice("20002", "113.960000,22.520000");
		idleUntil(() -> hasMarkerAt(onMap("113.960000,22.520000")));
		assertEquals("113.960000,22.520000", App.hm.get("20002").location.lonlat);
		assertEquals("113.960000,22.520000", SQLDeviceImpl.getInstance(activity).findDeviceLst().get(1).location.lonlat);
		// The refresh label ends with the seconds unit string.
		assertTrue(text(R.id.actionbar_refresh).endsWith(activity.getString(R.string.ss)));
	}

	private boolean hasMarkerAt(double[] p) {
		for (double[] m : markers())
			if (Math.abs(m[0] - p[0]) < 1e-9 && Math.abs(m[1] - p[1]) < 1e-9)
				return true;
		return false;
	}

	@Test
	public void devicesAddedChangedAndDeletedElsewhereUpdateTheListsAndCache() throws Exception {
		open(BAIDU, "15");
		// A Gson round trip builds a separate bean graph, so editing the copy leaves App.curDevice
		// and its location untouched.
		DeviceBean added = new Gson().fromJson(new Gson().toJson(App.curDevice), DeviceBean.class);
		added.device_id = "20009";
		added.imei = "868120100000099";
		added.location.lonlat = "113.990000,22.550000";
		// ADD must add the device to the list, making three, and a fourth marker at its point.
		post(DeviceEvent.STATE.ADD, added);
		assertEquals(3, App.deviceList.size());
		assertEquals(4, markers().size());
		assertTrue(hasMarkerAt(onMap("113.990000,22.550000")));
		DeviceBean changed = new Gson().fromJson(new Gson().toJson(added), DeviceBean.class);
		changed.nick_name = "Renamed";
		// MODIFY must replace the name in App.hm and in the cache, where the added device is row
		// 2.
		post(DeviceEvent.STATE.MODIFY, changed);
		assertEquals("Renamed", App.hm.get("20009").nick_name);
		assertEquals("Renamed", SQLDeviceImpl.getInstance(activity).findDeviceLst().get(2).nick_name);
		// DEL must remove it from the map, the list and the cache and drop its marker.
		post(DeviceEvent.STATE.DEL, changed);
		assertNull(App.hm.get("20009"));
		assertEquals(2, App.deviceList.size());
		assertEquals(2, SQLDeviceImpl.getInstance(activity).findDeviceLst().size());
		assertEquals(3, markers().size());
	}

	private void post(DeviceEvent.STATE state, DeviceBean bean) {
		// Builds the event and posts it on the default EventBus, then idles the main looper so
		// work queued there runs before the caller asserts.
		DeviceEvent event = new DeviceEvent();
		event.state = state;
		event.deviceBean = bean;
		EventBus.getDefault().post(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void streetViewShowsTheDevicesPanorama() throws Exception {
		open(BAIDU, "15");
		// The street button starts BaiduStreetScapeActivity for the first device.
		activity.findViewById(R.id.tv_street).performClick();
		Intent street = shadowOf(activity).getNextStartedActivity();
		BaiduStreetScapeActivity scape = Robolectric.buildActivity(BaiduStreetScapeActivity.class, street).setup().get();
		// The application must hold a Baidu map manager once the street screen is set up.
		assertNotNull(((App) scape.getApplication()).mBMapManager);
		double[] p = ((PanoramaView) scape.findViewById(R.id.panorama)).getPanorama();
		// getPanorama yields {lng, lat}, so its values are swapped into {lat, lng} before
		// comparing.
		assertAt(onMap("113.943000,22.540000"), new double[] { p[1], p[0] }, 1e-9);
	}

	@Test
	public void thePhoneButtonDialsTheDevicesSim() throws Exception {
		open(BAIDU, "15");
		// The phone button must start a dial intent for the device's SIM number.
		activity.findViewById(R.id.phone_call).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000011", dial.getDataString());
		// With sim_mobile emptied the button only toasts and starts nothing.
		App.curDevice.sim_mobile = "";
		activity.findViewById(R.id.phone_call).performClick();
		assertEquals("该设备没有设置电话号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theAdBannerShowsTheLoginsImageOpensItsUrlAndCloses() throws Exception {
		open(BAIDU, "15");
		ImageView ad = (ImageView) activity.findViewById(R.id.adImg);
		// Waits until the banner image has loaded from the login's data.
		idleUntil(() -> ad.getDrawable() != null);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.tracker.example/", view.getDataString());
		activity.findViewById(R.id.delImg).performClick();
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.delImg).getVisibility());
	}

	@Test
	public void navigationOpensGoogleMapsOrTheBaiduRoute() throws Exception {
		// On Google, navigation opens the Google Maps package with the device's geocoded address
		// URL-encoded as the destination (spaces as %20, commas as %2C).
		open(GOOGLE, "15");
		activity.findViewById(R.id.tv_navigation).performClick();
		Intent navi = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", navi.getPackage());
		assertEquals("http://maps.google.com/maps?daddr=Keyuan%20Road%2C%20Nanshan%2C%20Shenzhen", navi.getDataString());
		open(BAIDU, "15");
		// On Baidu the phone must be located first: a toast says so, then each wait step advances
		// the main looper one second until the final toast appears.
		setPhoneLocation(22.56, 113.93);
		activity.findViewById(R.id.tv_navigation).performClick();
		assertEquals("准备导航,正在定位...", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "没有安装百度地图客户端".equals(ShadowToast.getTextOfLatestToast());
		});
		// App.lat is set by then, so the phone location was taken.
		assertFalse(App.lat == 0);
	}
}
