/*
 * Shows a list of track points on a Google map, with one marker per point, a line joining them,
 * and each marker's details shown as HTML in a custom info window. onCreate sets up the map view
 * and reads the points from the static DeviceTrackActivity.trackList, so that list must be filled
 * before this screen starts. showDeviceMarker parses each usable "lon,lat" entry, corrects it with
 * GpsCorrect.transform, and adds a marker whose snippet comes from initSnippet. It also collects
 * each point into polylineOptions, which drawLine then adds. The lifecycle overrides pass each
 * event on to the MapView.
 */
package com.dorravik.wemap.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.bean.TrackBean;
import com.dorravik.wemap.constants.LocationType;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 历史轨迹
 */

public class TrackGeoMapActivity extends BaseActivity implements
		GoogleMap.OnMarkerClickListener {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;

	private MapView mMapView;
	/**
	 * Null when the map view supplies no map; map calls run only after the null check in onCreate
	 * or in showDeviceMarker.
	 */
	private GoogleMap mMap;

	/**
	 * Taken once from DeviceTrackActivity.trackList in onCreate; each entry's lonlat holds
	 * "longitude,latitude" and times holds two millisecond values joined by a comma.
	 */
	public List<TrackBean> trackList = null;
	/**
	 * Stays null until showDeviceMarker finds a non-empty list, which is how drawLine knows
	 * whether there is a line to add.
	 */
	private PolylineOptions polylineOptions = null;// 线

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_geo_map);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.track_query);

		mMapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is called, and then
		// each lifecycle event forwarded further down.
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();

		// Without a map, no listener, adapter or marker is set up, and nothing is drawn.
		if (mMap != null) {
			// 监听点击事件
			mMap.setOnMarkerClickListener(this);

			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			mMap.getUiSettings().setCompassEnabled(false);
			mMap.getUiSettings().setRotateGesturesEnabled(false);
			mMap.getUiSettings().setZoomControlsEnabled(true);
			// Starting zoom; showDeviceMarker then moves the camera to each drawn point at the
			// same level.
			mMap.moveCamera(CameraUpdateFactory.zoomTo(16f));

			trackList = DeviceTrackActivity.trackList;
			showDeviceMarker();
		}

	}

	/**
	 * 点击返回
	 * 
	 * @param v
	 */
	public void onClickHome(View v) {
		finish();
	}

	/**
	 * 显示轨迹
	 */
	public void showDeviceMarker() {
		if (mMap != null && trackList != null && trackList.size() > 0) {
			polylineOptions = new PolylineOptions();// 线

			for (int i = 0; i < trackList.size(); i++) {
				TrackBean trackBean = trackList.get(i);
				// Entries whose lonlat has no comma after its first character are skipped, with no
				// marker and no line point.
				if (!"".equals(trackBean.lonlat) && trackBean.lonlat != null
						&& trackBean.lonlat.indexOf(",") > 0) {
					// Index 0 is longitude and index 1 latitude, so "113.9,22.5" gives lat 22.5
					// and lon 113.9.
					String[] lonLat = trackBean.lonlat.split(",");
					double lat = Double.parseDouble(lonLat[1]);
					double lon = Double.parseDouble(lonLat[0]);

					// The corrected pair is read back as latitude at index 0 and longitude at
					// index 1.
					double[] lonLats = GpsCorrect.transform(lat, lon);

					LatLng latLng = new LatLng(lonLats[0], lonLats[1]);
					BitmapDescriptor icon = BitmapDescriptorFactory
							.fromResource(R.drawable.rect_location);
					mMap.addMarker(new MarkerOptions()
							.position(latLng)
							.icon(icon)
							.snippet(initSnippet(trackBean)));
					// This runs for every drawn point, so the camera ends centred on the last
					// valid point at zoom 16.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
							16f));

					polylineOptions.add(latLng);
				}
			}
			drawLine();
		}
	}

	public void drawLine() {
		if (polylineOptions != null) {
			// A light blue, RGB 63,204,248. drawLine is called only after showDeviceMarker has
			// filled the options.
			polylineOptions.color(Color.rgb(63, 204, 248));
			mMap.addPolyline(polylineOptions);
		}
	}

	public String timeToString(long time) {
		// Formats epoch milliseconds to the minute in the device's default time zone; 0 becomes
		// "1970-01-01 00:00" when that zone is UTC.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		date.setTime(time);
		return formatter.format(date);
	}

	/**
	 * Builds the HTML snippet for a marker: speed in km/h, the location method (GPS, or the LBS
	 * label for any other loc_way), the raw lonlat and the stop interval. Lines are joined with
	 * <br/> so the info window adapter can render them through Html.fromHtml.
	 */
	public String initSnippet(TrackBean trackBean) {
		String msg;
		if (trackBean != null) {
			// The first two comma-separated parts are parsed as start and end milliseconds and
			// fill the two placeholders of stop_time.
			String[] times = trackBean.times.split(",");
			StringBuffer content = new StringBuffer();
			content.append(getString(R.string.speed) + trackBean.speed
					+ "km/h");
			content.append("<br/>");
			content.append(getString(R.string.loc_way)
					+ (LocationType.TYPE_GPS.equals(trackBean.loc_way) ? "GPS"
							: getString(R.string.loc_lbs)));
			content.append("<br/>");
			content.append(getString(R.string.device_lonlat, trackBean.lonlat));
			content.append("<br/>");
			content.append(getString(
					R.string.stop_time,
					timeToString(Long.parseLong(times[0] == null ? "0"
							: times[0])),
					timeToString(Long.parseLong(times[1] == null ? "0"
							: times[1]))));
			msg = content.toString();
		} else {
			msg = getString(R.string.loc_over);
		}
		return msg;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is resumed after the activity and paused before it, so the two calls mirror
		// each other.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * Gives Google Maps the views to use when a marker's info window opens; both layouts are
	 * inflated once and refilled on each call.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View mWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		private final View mContents = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		/**
		 * Hides the title field and shows the marker's snippet parsed as HTML, or empty text when
		 * the marker has no snippet.
		 */
		private void render(Marker marker, View view) {
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			titleUi.setVisibility(View.GONE);

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			if (snippet != null) {
				snippetUi.setText(Html.fromHtml(snippet));
			} else {
				snippetUi.setText("");
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
