/*
 * Drives DeviceInfoActivity under Robolectric against the test server, opening the first listed
 * device after logging in as test. It checks the title, the three pager pages started through the
 * LocalActivityManager, and how switching pages stops and restarts the follow page's polling or
 * countdown. Pages are fetched by the ids activity01 to activity03. The track page is driven with
 * DeviceTrackActivityTest's day picker and marker filter, so those helpers must keep working for
 * both classes. The map setting is written to SPUtil before the activity is built, since each test
 * casts or checks the follow page as the class for that map.
 */
package com.dorravik.wemap.activity;

import static com.dorravik.wemap.activity.DeviceTrackActivityTest.FIRST;
import static com.dorravik.wemap.activity.DeviceTrackActivityTest.at;
import static com.dorravik.wemap.activity.DeviceTrackActivityTest.pickDay;
import static com.dorravik.wemap.activity.DeviceTrackActivityTest.trackMarkers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dorravik.wemap.App;
import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The NoSdkSandbox shadow is registered for the whole class because both tests build
 * DeviceInfoActivity and so start all of its pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInfoActivityTest.NoSdkSandbox.class)
public class DeviceInfoActivityTest extends ServerTestCase {

	/** LocalActivityManager starts the pages through ActivityThread, whose SDK sandbox check Robolectric cannot answer. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Answering false for every intent lets ActivityThread start each page as an ordinary
		 * activity.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Test
	public void theDevicePagesShowDetailFollowAndTrackAndPauseTheFollowElsewhere() throws Exception {
		logIn("test", "123456");
		// Stored before building the activity; the follow page is cast below to the Baidu-based
		// DeviceFollowActivity.
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("map", "Baidu Map");
		// The index extra picks the starting page, as the second test shows with index 1 opening
		// on page 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
				.putExtra("device", App.deviceList.get(0)).putExtra("index", 0);
		DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
		// "Demo Car" is the seed's first device, and the title is its name followed by the
		// device_detail string.
		assertEquals("Demo Car" + activity.getString(R.string.device_detail),
				((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		LocalActivityManager pages = activity.getLocalActivityManager();
		Activity detail = pages.getActivity("activity01");
		assertTrue(detail instanceof DeviceDetailActivity);
		assertEquals(detail.getString(R.string.device_name, "Demo Car"),
				((TextView) detail.findViewById(R.id.tv_device_name)).getText().toString());
		final DeviceFollowActivity follow = (DeviceFollowActivity) pages.getActivity("activity02");
		final Activity track = pages.getActivity("activity03");
		assertTrue(track instanceof DeviceTrackTabActivity);

		// the follow page draws the device; another page pauses it, choosing it again polls at once
		final BaiduMap map = ((MapView) follow.findViewById(R.id.map)).getMap();
		// Showing the follow page starts its polling; the wait ends once the device overlay is
		// drawn.
		pager.setCurrentItem(1);
		idleUntil(() -> !map.getOverlays().isEmpty());
		// The track tab moves the pager to page 2, and leaving the follow page clears its map.
		activity.findViewById(R.id.txt_device_track).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(map.getOverlays().isEmpty());
		// Recorded so that the later check proves a new request was sent on return, not just a
		// redraw.
		int requests = server.getRequestCount();
		activity.findViewById(R.id.txt_device_follow).performClick();
		assertEquals(1, pager.getCurrentItem());
		idleUntil(() -> !map.getOverlays().isEmpty());
		assertTrue(server.getRequestCount() > requests);

		// the track page queries the passed device's track (GPS only) and opens the map with it
		pager.setCurrentItem(2);
		// No time window is set and only GPS is queried, so the map below shows 4 of the five
		// points of that day, without the LBS one.
		pickDay(track, at(FIRST));
		track.findViewById(R.id.ok).performClick();
		// The track page's start request is read from the host activity.
		Intent next = nextStartedActivity(activity);
		assertEquals(TrackMapActivity.class.getName(), next.getComponent().getClassName());
		TrackMapActivity trackMap = Robolectric.buildActivity(TrackMapActivity.class, next).setup().get();
		assertEquals(4, trackMarkers(((MapView) trackMap.findViewById(R.id.map)).getMap()).size());
	}

	@Test
	public void withGoogleMapsTheFollowPageIsGooglesAndItsCountdownStopsOnAnotherPage() throws Exception {
		logIn("test", "123456");
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setValue("map", "Google Map");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
				.putExtra("device", App.deviceList.get(0)).putExtra("index", 1);
		DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
		// Index 1 opens the pager directly on the follow page.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
		Activity follow = activity.getLocalActivityManager().getActivity("activity02");
		assertTrue(follow instanceof DeviceGeoFollowActivity);
		final TextView countdown = (TextView) follow.findViewById(R.id.tv_refresh_time);
		// Switching to the detail page should stop the follow page's countdown.
		activity.findViewById(R.id.txt_device_detail).performClick();
		// Real sleeps followed by idling the main looper give a running countdown time to tick;
		// the text sampled after 1.5 s must equal the text 2.5 s later.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		final String paused = countdown.getText().toString();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(paused, countdown.getText().toString());
		activity.findViewById(R.id.txt_device_follow).performClick();
		// Choosing the follow page again restarts the countdown, so the text soon differs from the
		// paused value.
		idleUntil(() -> !paused.equals(countdown.getText().toString()));
	}
}
