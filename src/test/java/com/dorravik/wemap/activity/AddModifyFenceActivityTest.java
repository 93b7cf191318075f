/*
 * Drives the Baidu-map fence editor from the fence list: adding a fence centred on the device,
 * opening and changing existing fences, and a save refused for a fence deleted meanwhile. Each
 * save is checked twice, in the list row text and in a second list opened afterwards, whose fence
 * gives the stored map type, radius and "lng,lat" centre. Coordinates are compared in BD-09,
 * converting expected points from GPS or COMMON input.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddModifyFenceActivityTest extends FenceTestCase {

	/**
	 * The other fence test class relies on Google Map being the default; switching the setting
	 * here makes the list open AddModifyFenceActivity, which editor() asserts.
	 */
	@Before
	public void chooseBaiduMap() {
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("map", "Baidu Map"); // as the settings screen stores it
	}

	/**
	 * Asserts the intent targets the Baidu editor before building and setting it up, so a wrong
	 * screen fails here rather than as a cast or id error.
	 */
	private static AddModifyFenceActivity editor(Intent i) {
		assertEquals(AddModifyFenceActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(AddModifyFenceActivity.class, i).setup().get();
	}

	private static BaiduMap map(AddModifyFenceActivity editor) {
		return ((MapView) editor.findViewById(R.id.map)).getMap();
	}

	/**
	 * Converts a point from the given system to BD-09, the frame in which the Baidu map reports
	 * its target and circle centres.
	 */
	private static LatLng bd09(CoordinateConverter.CoordType from, double lat, double lng) {
		return new CoordinateConverter().from(from).coord(new LatLng(lat, lng)).convert();
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-4); // half a pixel: the editor centres on mapHeight / 2
		assertEquals(expected.longitude, actual.longitude, 1e-4); // half a pixel: the editor centres on mapHeight / 2
	}

	@Test
	public void addOpensOnTheDeviceAndSavesTheFenceWithTheMapsCircle() throws Exception {
		FenceActivity list = openList(2);
		list.findViewById(R.id.add_fence).performClick();
		AddModifyFenceActivity editor = editor(nextStartedActivity(list));
		// centred on the device's GPS position turned into BD-09
		LatLng device = bd09(CoordinateConverter.CoordType.GPS, 22.54, 113.943);
		assertAt(device, map(editor).getMapStatus().target);
		// the radius is the fixed circle's (an eighth of the screen) at the map's scale: zooming out doubles it
		int near = radius(editor);
		// A 1 m tolerance absorbs integer division: with a 1080 px screen, 1080 / 8 = 135 px times
		// metres per pixel at zoom 18.
		assertEquals(App.mScreenWidth / 8 * metresPerPixel(device.latitude, 18), near, 1);
		editor.findViewById(R.id.zoom_sub).performClick();
		assertEquals(2 * near, radius(editor), 1);

		editFence(editor, 0, 0, 0);
		save(editor);
		String shown = "Name: School | Alarm on leaving,by phone call,30 min,3 times | on";
		assertEquals(shown, row(list, 2));
		// A second list opened afresh must show the same row, checking the saved fence and not
		// just the first list's adapter.
		FenceActivity again = openList(3);
		assertEquals(shown, row(again, 2));
		FenceBean saved = fence(openRow(again, 2));
		// "1" marks a fence drawn on the Baidu map; the Google editor test expects "2".
		assertEquals("1", saved.map_type);
		assertEquals(String.valueOf(radius(editor)), saved.circle.radius);
		// The stored centre is "lng,lat", so index 1 is latitude and index 0 longitude.
		String[] lonlat = saved.circle.lonlat.split(",");
		assertAt(device, new LatLng(Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0])));
	}

	@Test
	public void aDeviceWithoutAPositionStillGetsAFence() throws Exception {
		// With this zero position the editor must still open and save, and the list grows from its
		// two fences to three.
		App.curDevice.location.lonlat = "0.000000,0.000000"; // no fix reported yet
		FenceActivity list = openList(2);
		list.findViewById(R.id.add_fence).performClick();
		AddModifyFenceActivity editor = editor(nextStartedActivity(list));
		assertEquals(editor.getString(R.string.safe_region), text(editor, R.id.actionbar_title));
		save(editor);
		assertEquals(3, list(list).getAdapter().getCount());
	}

	@Test
	public void aRowOpensItsFenceAndSaveChangesIt() throws Exception {
		FenceActivity list = openList(2);
		// School was made on the Google map: its centre is turned into BD-09
		AddModifyFenceActivity editor = editor(openRow(list, 1));
		Circle circle = (Circle) map(editor).getOverlays().get(0);
		// COMMON is the GCJ-02 frame used by the Google map, so School's stored 22.537, 113.948 is
		// expected only after conversion.
		assertAt(bd09(CoordinateConverter.CoordType.COMMON, 22.537, 113.948), circle.getCenter());
		assertEquals(1500, circle.getRadius());
		// The camera is centred on the fence's circle.
		assertAt(circle.getCenter(), map(editor).getMapStatus().target);

		editor = editor(openRow(list, 0));
		circle = (Circle) map(editor).getOverlays().get(0);
		// Home's centre is used as stored, with no conversion.
		assertAt(new LatLng(22.542667, 113.954420), circle.getCenter());
		assertEquals(300, circle.getRadius());
		assertEquals("Home", text(editor, R.id.fence_name));
		assertEquals("On entering", text(editor, R.id.fence_tip_type));
		assertEquals("10 minutes,2 times", text(editor, R.id.fence_rec_tip));
		editFence(editor, 0, 1, 1);
		save(editor);
		String shown = "Name: School | Alarm on leaving,by phone call,30 min,3 times | on";
		// Saving changes the row in place at index 0 rather than appending.
		assertEquals(shown, row(list, 0));
		assertEquals(shown, row(openList(2), 0));

		// a fence deleted meanwhile: the server refuses and the editor stays open
		editor = editor(openRow(list, 1));
		// The delete uses the list's own row action, so the server drops the fence while this
		// editor still holds it.
		click(list, 1, R.id.ll_action);
		waitRows(list, 1);
		editor.findViewById(R.id.actionbar_action).performClick();
		assertEquals("no such fence", nextToast());
		assertFalse(editor.isFinishing());
	}
}
