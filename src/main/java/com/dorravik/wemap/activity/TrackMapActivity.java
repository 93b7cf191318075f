/*
 * Shows track points on a Baidu map as markers joined by a line; tapping a marker opens an info
 * window with that point's details. onCreate reads the static DeviceTrackActivity.trackList and
 * calls showDeviceMarker. That method converts each well-formed "lon,lat" entry from GPS
 * coordinates through the shared converter and collects the results in points and overlayOptions.
 * It then hands the options to an OverlayManager, which adds them and frames them. Marker taps
 * reach onMarkerClick, which forwards them to the manager, and the manager calls showInfoWindow
 * with the bean kept in the marker's extra Bundle.
 */
package com.dorravik.wemap.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.bean.TrackBean;
import com.dorravik.wemap.constants.LocationType;
import com.dorravik.wemap.tools.MapUtil;
import com.dorravik.wemapnew_mtc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 历史轨迹
 */

public class TrackMapActivity extends BaseActivity implements
		BaiduMap.OnMarkerClickListener {

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;

	@ViewInject(id = R.id.map)
	MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Created in showDeviceMarker when the list has entries; it owns the marker options and routes
	 * marker taps to showInfoWindow.
	 */
	private OverlayManager overlayMgr;
	/**
	 * Filled in showDeviceMarker; the OverlayManager reads this same list through
	 * getOverlayOptions.
	 */
	private List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();

	private MapUtil mMapUtil;
	/**
	 * Converted positions in list order; drawLine builds the polyline from them.
	 */
	List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * One converter is reused for every point, with from and coord set again before each convert.
	 */
	CoordinateConverter converter = new CoordinateConverter();

	public List<TrackBean> trackList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_map);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.track_query);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		// 设置地图marker覆盖物点击事件监听者
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);

		trackList = DeviceTrackActivity.trackList;
		showDeviceMarker();
	}

	/**
	 * 点击返回
	 * 
	 * @param v
	 */
	public void onClickHome(View v) {
		finish();
	}

	private void showDeviceMarker() {
		if (trackList != null && trackList.size() > 0) {
			mMapUtil = MapUtil.getDefault(this);

			LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
			for (int i = 0; i < trackList.size(); i++) {
				TrackBean trackBean = trackList.get(i);
				String lonlat = trackBean.lonlat;
				// Entries with a null lonlat, or with no comma after the first character, get no
				// marker and no line point.
				if (lonlat != null && lonlat.indexOf(",") > 0) {
					// Index 0 is longitude and index 1 latitude, so "113.9,22.5" yields
					// LatLng(22.5, 113.9) before conversion.
					double lng = Double.parseDouble(lonlat.split(",")[0]);
					double lat = Double.parseDouble(lonlat.split(",")[1]);

					LatLng latLng = new LatLng(lat, lng);
					// Source type GPS converts raw satellite coordinates into the coordinate
					// system this map draws in, so markers and the line match the map's own
					// coordinates.
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(latLng);

					latLng = converter.convert();
					points.add(latLng);

					mBuilder.include(latLng);

					// MapUtil.addMarker returns the options for the rect_location icon at the
					// converted position.
					MarkerOptions markerOptions = mMapUtil.addMarker(latLng,
							mBaiduMap, R.drawable.rect_location);

					// The bean goes with the marker in its extra Bundle under "track", which is
					// how showInfoWindow finds the tapped point.
					Bundle bundle = new Bundle();
					bundle.putSerializable("track", trackBean);
					markerOptions.extraInfo(bundle);
					overlayOptions.add(markerOptions);
				}
			}
			if (points != null && points.size() > 0) {
				drawLine();
			}

			// The manager's overlays are overlayOptions, and its marker-click override opens the
			// info window and returns false.
			overlayMgr = new OverlayManager(mBaiduMap) {
				@Override
				public boolean onMarkerClick(Marker marker) {
					showInfoWindow(marker);
					return false;
				}

				@Override
				public List<OverlayOptions> getOverlayOptions() {
					return overlayOptions;
				}

				@Override
				public boolean onPolylineClick(Polyline arg0) {
					return false;
				}
			};
			// addToMap adds every collected marker, and zoomToSpan then fits the view around them.
			overlayMgr.addToMap();
			// 让所有Marker都显示间距
			overlayMgr.zoomToSpan();
			// After the framing, a separate status update sets the zoom level to 16.
			MapStatus mMapStatus = new MapStatus.Builder().zoom(16f).build();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(u);
		}
	}

	public void showInfoWindow(Marker marker) {
		// Reads back the bean stored under "track" when the marker was built.
		TrackBean trackBean = (TrackBean) marker.getExtraInfo().getSerializable("track");

		final View v = getLayoutInflater().inflate(R.layout.infowindow_alert,
				null);
		TextView deviceLocation = (TextView) v
				.findViewById(R.id.device_location);
		ImageView img_navigation = (ImageView) v.findViewById(R.id.img_navigation);
		// The navigation icon in the shared layout is hidden for track points.
		img_navigation.setVisibility(View.GONE);
		if (trackBean != null) {
			// The first two comma-separated parts are parsed as start and end milliseconds for the
			// two placeholders of stop_time.
			String[] times = trackBean.times.split(",");

			StringBuffer content = new StringBuffer();
			// Unlike initSnippet, this text starts with the point's sort value and includes the
			// raw lonlat.
			content.append("sort:" + trackBean.sort);
			content.append("<br/>");
			content.append(getString(R.string.speed) + trackBean.speed + "km/h");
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

			deviceLocation.setText(Html.fromHtml(content.toString()));
		} else {
			deviceLocation.setText(R.string.loc_over);
		}
		// Anchored at the marker's position with a vertical offset of -10.
		InfoWindow infoWindow = new InfoWindow(v, marker.getPosition(), -10);
		mBaiduMap.showInfoWindow(infoWindow);
	}

	public void drawLine() {
		// A line is added only once there are at least two converted points; it is 9 wide and the
		// same light blue as on the Google map screen.
		if (points != null && points.size() >= 2) {
			OverlayOptions ooPolyline = new PolylineOptions().width(9)
					.color(Color.rgb(63, 204, 248)).points(points);
			mBaiduMap.addOverlay(ooPolyline);
		}
	}

	public String timeToString(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		date.setTime(time);
		return formatter.format(date);
	}

	/**
	 * Builds the speed, location method and stop interval lines, then returns plain text:
	 * Html.fromHtml turns each <br/> into a line break and toString drops the markup.
	 */
	public String initSnippet(TrackBean trackBean) {
		String msg;
		if (trackBean != null) {
			String[] times = trackBean.times.split(",");
			StringBuffer content = new StringBuffer();
			content.append(getString(R.string.speed) + trackBean.speed
					+ "km/h");
			content.append("<br/>");
			content.append(getString(R.string.loc_way)
					+ (trackBean.loc_way.equals(LocationType.TYPE_GPS) ? "GPS"
							: getString(R.string.loc_lbs)));
			content.append("<br/>");
			content.append(getString(
					R.string.stop_time,
					timeToString(Long.parseLong(times[0])),
					timeToString(Long.parseLong(times[1]))));
			msg = Html.fromHtml(content.toString()).toString();
		} else {
			msg = getString(R.string.loc_over);
		}
		return msg;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is resumed after the activity and paused before it.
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
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers exist only after showDeviceMarker, which is also where overlayMgr is created;
		// the manager's override opens the info window.
		overlayMgr.onMarkerClick(marker);
		return false;
	}
}
