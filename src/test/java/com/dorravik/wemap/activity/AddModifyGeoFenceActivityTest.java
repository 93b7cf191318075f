package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "map" setting is Google Map: LoginActivity's default in an English locale. */
@RunWith(RobolectricTestRunner.class)
public class AddModifyGeoFenceActivityTest extends FenceTestCase {

	private static AddModifyGeoFenceActivity editor(Intent i) {
		// Fails early when the list opened the editor for the other map setting.
		assertEquals(AddModifyGeoFenceActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(AddModifyGeoFenceActivity.class, i).setup().get();
	}

	private static GoogleMap map(AddModifyGeoFenceActivity editor) {
		return ((MapView) editor.findViewById(R.id.geomap)).getMap();
	}

	private static void assertAt(double lat, double lng, LatLng actual) {
		assertEquals(lat, actual.latitude, 1e-4); // half a pixel: the editor centres on mapHeight / 2
		assertEquals(lng, actual.longitude, 1e-4); // half a pixel: the editor centres on mapHeight / 2
	}

	@Test
	public void addOpensOnThePhoneAndSavesTheFenceWithTheMapsCircle() throws Exception {
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(22.55);
		phone.setLongitude(113.95);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the location client's next fix
		FenceActivity list = openList(2);
		// The fix must have reached App before the editor opens and reads App.lat and App.lon.
		assertTrue(App.lat != 0);
		list.findViewById(R.id.add_fence).performClick();
		AddModifyGeoFenceActivity editor = editor(nextStartedActivity(list));
		// centred on the phone's position, as the location client gives it
		assertAt(App.lat, App.lon, map(editor).getCameraPosition().target);
		// the radius is the fixed circle's (a quarter of the screen) at the map's scale: zooming in halves it
		int far = radius(editor);
		// The tolerance is one percent of the radius, not one metre as on the Baidu map.
		assertEquals(App.mScreenWidth / 4 * metresPerPixel(App.lat, 12), far, far / 100.0);
		editor.findViewById(R.id.zoom_add).performClick();
		// Compared as a double, since half of an odd radius is fractional.
		assertEquals(far / 2.0, radius(editor), far / 100.0);

		editFence(editor, 0, 0, 0);
		save(editor);
		String shown = "Name: School | Alarm on leaving,by phone call,30 min,3 times | on";
		assertEquals(shown, row(list, 2));
		FenceActivity again = openList(3);
		assertEquals(shown, row(again, 2));
		FenceBean saved = fence(openRow(again, 2));
		// "2" marks a fence made on the Google map; the Baidu editor saves "1".
		assertEquals("2", saved.map_type);
		assertEquals(String.valueOf(radius(editor)), saved.circle.radius);
		String[] lonlat = saved.circle.lonlat.split(",");
		// lonlat is stored longitude first, so the parts swap into LatLng.
		assertAt(App.lat, App.lon, new LatLng(Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0])));
	}

	@Test
	public void aRowOpensItsFenceAndSaveChangesIt() throws Exception {
		FenceActivity list = openList(2);
		// Home was made on the Baidu map: its BD-09 centre is turned back
		AddModifyGeoFenceActivity editor = editor(openRow(list, 0));
		Circle circle = map(editor).getCircles().get(0);
		// bd2gcj takes and returns {lat, lng}, as used here.
		double[] gcj = GpsCorrect.bd2gcj(new double[] { 22.542667, 113.954420 });
		assertAt(gcj[0], gcj[1], circle.getCenter());
		// The Google circle radius is a double, so an exact delta of zero is used.
		assertEquals(300, circle.getRadius(), 0);

		editor = editor(openRow(list, 1));
		circle = map(editor).getCircles().get(0);
		assertAt(22.537, 113.948, circle.getCenter());
		// The camera is centred on the opened fence's circle.
		assertAt(22.537, 113.948, map(editor).getCameraPosition().target);
		assertEquals(1500, circle.getRadius(), 0);
		assertEquals("School", text(editor, R.id.fence_name));
		assertEquals("On leaving", text(editor, R.id.fence_tip_type));
		assertEquals("30 minutes,3 times", text(editor, R.id.fence_rec_tip));
		editFence(editor, 1, 3, 2);
		save(editor);
		String shown = "Name: School | Alarm on leaving,by phone call,30 min,3 times | off";
		assertEquals(shown, row(list, 1));
		assertEquals(shown, row(openList(2), 1));

		// the server out of reach: the network error, and the editor stays open
		editor = editor(openRow(list, 0));
		// With the server stopped, the request fails on the network rather than with a server
		// reply.
		server.stop();
		editor.findViewById(R.id.actionbar_action).performClick();
		assertEquals("网络异常,请重试！", nextToast());
		assertFalse(editor.isFinishing());
	}
}
