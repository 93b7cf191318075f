/*
 * Robolectric test that a GpsFragment, with the "map" preference set to the Google map, has
 * exactly one marker on that map after a pause and resume. It fills the shared App.curDevice
 * before the fragment starts.
 */
package com.dorravik.wemap.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.Location;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GpsFragmentTest extends ServerTestCase {

	@Test
	public void resumingOnTheGoogleMapShowsTheDeviceOnce() {
		App.curDevice = new DeviceBean();
		App.curDevice.nick_name = "Car";
		App.curDevice.location = new Location();
		// Longitude comes first here: 113.95 can only be a longitude, because latitudes stay
		// within ±90.
		App.curDevice.location.lonlat = "113.95,22.54";
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		// Set before the fragment is added, so the choice is already stored when the fragment
		// starts.
		SPUtil.getDefault(controller.get()).setValue("map", "Google Map");
		GpsFragment fragment = new GpsFragment();
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit now; without it, getView() below could still be null.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		controller.pause().resume();
		// Counts markers after the resume; a resume that added the device again without clearing
		// the map would give 2.
		assertEquals(1, ((MapView) fragment.getView().findViewById(R.id.geomap)).getMap().getMarkers().size());
	}
}
