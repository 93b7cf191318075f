/*
 * Robolectric tests of the logged-in main screen: the tab host of MainActivity, the GPS grid tab
 * with its map and cells, the wake lock, and the pay and service-centre screens. Most tests first
 * log in through ServerTestCase as the demo account, so the grid has a current device. clickCell
 * finds a grid cell by its label, clicks it and returns the intent it starts, and assertOpens
 * compares that intent's class. The grid reads the "map" value in SPUtil to choose between the
 * Google and the Baidu map, so tests store it before opening the tab again.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestCase {

	private MainGPSGridActivity openGpsTab() {
		return openTab(MainGPSGridActivity.class, R.id.main_tab_gps);
	}

	/** Clicks the grid cell with this label and returns the intent it starts. */
	private Intent clickCell(MainGPSGridActivity grid, int label) throws Exception {
		// Only cells that already exist as children of the GridView are searched, comparing each
		// text view with the resolved label string.
		GridView cells = (GridView) grid.findViewById(R.id.main_grid);
		for (int i = 0; i < cells.getChildCount(); i++) {
			View cell = cells.getChildAt(i);
			if (((TextView) cell.findViewById(R.id.text)).getText().equals(grid.getString(label))) {
				// Clicks the lyt view inside the cell and reads the next started intent at once;
				// that is null when the click starts nothing.
				cell.findViewById(R.id.lyt).performClick();
				return shadowOf(grid).getNextStartedActivity();
			}
		}
		throw new AssertionError("no cell " + grid.getString(label));
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void opensOnGpsThenHomeAndEachRadioButtonShowsItsTab() throws Exception {
		logIn("test", "123456");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The tab host first shows the GPS tab, and after 100 ms of main-looper time it has moved
		// to the home tab.
		assertOpens(MainGPSGridActivity.class, currentTab(main));
		assertEquals(main.getString(R.string.tab_gps), main.getTabHost().getCurrentTabTag());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertOpens(Home1Activity.class, currentTab(main));
		// The buttons are clicked in this order, ending on home, and each click must show the
		// class at the same index of screens.
		int[] buttons = { R.id.main_tab_settings, R.id.main_tab_notice, R.id.main_tab_gps, R.id.main_tab_home };
		Class<?>[] screens = { TabSettingActivity.class, NoticeActivity.class, MainGPSGridActivity.class, Home1Activity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertOpens(screens[i], currentTab(main));
		}
	}

	@Test
	public void theWakeLockIsHeldOnlyWhileTheMainScreenIsShown() {
		// setup runs create, start and resume; the newest wake lock is taken to be the one
		// MainActivity acquired, and pause must release it while resume takes it again.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		main.pause();
		assertFalse(lock.isHeld());
		main.resume();
		assertTrue(lock.isHeld());
	}

	@Test
	public void gpsTabNamesTheDeviceAndCentresTheMapOfTheMapSetting() throws Exception {
		logIn("test", "123456");
		MainGPSGridActivity grid = openGpsTab();
		// The title names the current device by its nick name.
		assertEquals("Current device: Demo Car", ((TextView) grid.findViewById(R.id.actionbar_title)).getText().toString());
		com.google.android.gms.maps.MapView google = (com.google.android.gms.maps.MapView) grid.findViewById(R.id.geomap);
		// Google Maps is the stored choice here, so the Baidu view is hidden and the camera sits
		// within 0.01 degrees of the first device's point with a single marker.
		assertEquals(View.GONE, grid.findViewById(R.id.baidumap).getVisibility());
		LatLng target = google.getMap().getCameraPosition().target;
		assertEquals(22.54, target.latitude, 0.01);
		assertEquals(113.943, target.longitude, 0.01);
		assertEquals(1, google.getMap().getMarkers().size());
		// A second grid taken through pause and resume must still show one marker, so resuming
		// adds no duplicate.
		ActivityController<MainGPSGridActivity> again = Robolectric.buildActivity(MainGPSGridActivity.class).setup().pause().resume();
		assertEquals(1, ((com.google.android.gms.maps.MapView) again.get().findViewById(R.id.geomap)).getMap().getMarkers().size());

		// Storing the Baidu label and opening the tab again hides the Google view; the Baidu
		// target is allowed twice the tolerance.
		SPUtil.getDefault(grid).setValue("map", grid.getString(R.string.baidu_map));
		grid = openGpsTab();
		assertEquals(View.GONE, grid.findViewById(R.id.geomap).getVisibility());
		BaiduMap baidu = ((MapView) grid.findViewById(R.id.baidumap)).getMap();
		assertEquals(22.54, baidu.getMapStatus().target.latitude, 0.02);
		assertEquals(113.943, baidu.getMapStatus().target.longitude, 0.02);
		assertEquals(1, baidu.getOverlays().size());
	}

	@Test
	public void eachGridCellOpensItsScreen() throws Exception {
		logIn("test", "123456");
		MainGPSGridActivity grid = openGpsTab();
		// Each label must open the class at the same index of screens.
		int[] cells = { R.string.tab_home, R.string.follow, R.string.track_query, R.string.safe_region, R.string.police_tip,
				R.string.terminal, R.string.work_mode1, R.string.map_offline };
		Class<?>[] screens = { MapActivity.class, DeviceGeoFollowActivity.class, DeviceTrackActivity.class, FenceActivity.class,
				MessageActivity.class, DeviceActivity.class, WorkModeActivity.class, MapOffLineActivity.class };
		for (int i = 0; i < cells.length; i++)
			assertOpens(screens[i], clickCell(grid, cells[i]));
		// The street-view cell passes the current device, the first demo device 20001, as the
		// serializable "device" extra.
		Intent street = clickCell(grid, R.string.street_dh);
		assertOpens(BaiduStreetScapeActivity.class, street);
		assertEquals("20001", ((DeviceBean) street.getSerializableExtra("device")).device_id);

		// With the Baidu map chosen, the follow cell opens DeviceFollowActivity instead of
		// DeviceGeoFollowActivity.
		SPUtil.getDefault(grid).setValue("map", grid.getString(R.string.baidu_map));
		assertOpens(DeviceFollowActivity.class, clickCell(openGpsTab(), R.string.follow));
	}

	@Test
	public void withoutDevicesStreetViewOnlyToasts() throws Exception {
		// Without a login there are no devices: opening the grid toasts, and the title falls back
		// to the my_device string.
		MainGPSGridActivity grid = openGpsTab();
		assertEquals("暂无设备", ShadowToast.getTextOfLatestToast());
		assertEquals(grid.getString(R.string.my_device), ((TextView) grid.findViewById(R.id.actionbar_title)).getText().toString());
		// The street-view cell then starts nothing, so clickCell returns null, and only a second
		// toast appears.
		assertNull(clickCell(grid, R.string.street_dh));
		assertEquals("暂无设备街景信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineMapOpensWithItsTitle() throws Exception {
		logIn("test", "123456");
		Intent intent = clickCell(openGpsTab(), R.string.map_offline);
		MapOffLineActivity offline = Robolectric.buildActivity(MapOffLineActivity.class, intent).setup().get();
		assertEquals(offline.getString(R.string.map_offline), ((TextView) offline.findViewById(R.id.actionbar_title)).getText().toString());
		// The offline-map screen shows its title and hides the action-bar action button.
		assertEquals(View.GONE, offline.findViewById(R.id.actionbar_action).getVisibility());
	}

	@Test
	public void payAndServiceCentreOpenAndTheServicePageIsHiddenInEnglish() throws Exception {
		// Pay and service centre open without a login.
		PayActivity pay = Robolectric.setupActivity(PayActivity.class);
		assertEquals(pay.getString(R.string.pay), ((TextView) pay.findViewById(R.id.actionbar_title)).getText().toString());

		ServiceCenterActivity service = Robolectric.setupActivity(ServiceCenterActivity.class);
		assertEquals(service.getString(R.string.service_center), ((TextView) service.findViewById(R.id.actionbar_title)).getText().toString());
		// Under the default test locale the service page's web view is hidden. The locale is
		// switched to CHINA only while a second activity is created, and restored in finally so
		// later tests run under the old one.
		assertEquals(View.GONE, service.findViewById(R.id.web).getVisibility());
		Locale english = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			service = Robolectric.setupActivity(ServiceCenterActivity.class);
		} finally {
			Locale.setDefault(english);
		}
		WebView web = (WebView) service.findViewById(R.id.web);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://yun.service.example/service_center.html", shadowOf(web).getLastLoadedUrl());
		// Clicking instructions opens a dialog whose summary shows the weixinzf string.
		assertEquals(service.getString(R.string.weixinzf),
				((TextView) clickForDialog(service.findViewById(R.id.instructions)).findViewById(R.id.summary)).getText().toString());
	}
}
