/*
 * Shows one tracked device live on a Google map. A background thread counts down a refresh
 * interval and requests the device's latest location over HTTP, and the parsed location is drawn
 * as a car marker, a growing trail and an HTML info line. The countdown `second` is shared between
 * that thread and refreshHandler, which shows it on the UI thread; isFlag ends the loop and
 * isWhileFlag pauses it. FollowEvents pause and resume following, and AddressEvents supply the
 * geocoded address that the info line and navigation use. Polling starts in onCreate only when the
 * map is available.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.Location;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.LocationType;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.event.FollowEvent;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemap.tools.SPUtil;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class DeviceGeoFollowActivity extends BaseActivity implements
		GoogleMap.OnMarkerClickListener {
	/**
	 * Device being followed; taken from App.curDevice at creation and replaced by selectDevice, so
	 * each later request uses the current device_id.
	 */
	private DeviceBean deviceBean;
	private String loginId = "";

	/**
	 * Written on the UI thread by FollowEvent handling and onDestroy and read by the polling
	 * thread, hence volatile.
	 */
	private volatile boolean isWhileFlag = false;
	private SPUtil spUtil = null;
	private int followDate = 5;
	/**
	 * Latest location parsed from the server response; the check in updateDeviceLocation decides
	 * whether it is drawn.
	 */
	private Location beanLocation = null;
	/**
	 * Keeps the polling loop alive; cleared in onDestroy so refreshThread can finish.
	 */
	private volatile boolean isFlag = true;

	/**
	 * Trail of map positions in arrival order; drawLine joins only the last two.
	 */
	List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Seconds left until the next request; reset by initRefreshTime and decremented once per
	 * second by refreshThread.
	 */
	private int second = 10;
	private LayoutInflater mLayoutInflater = null;
	private FinalBitmap mFinalBitmap = null;

	@ViewInject(id = R.id.changeRly)
	RelativeLayout mChangeRly;
	@ViewInject(id = R.id.device_name)
	TextView mName;
	@ViewInject(id = R.id.device_address)
	TextView mAddress;
	@ViewInject(id = R.id.geomap)
	MapView mMapView;
	@ViewInject(id = R.id.map_action)
	LinearLayout mMapAction;
	@ViewInject(id = R.id.tv_street)
	TextView mStreet;

	private GoogleMap mGoogleMap;
	private Marker mMarker;
	
	@ViewInject(id = R.id.tv_refresh_time)
	TextView mRefreshTime;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action,click="onClickAction")
	TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home,click="onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.device_info, click = "onClickInfo")
	LinearLayout mDeiceInfo;
	@ViewInject(id = R.id.tv_navigation, click = "onClickNavigation")
	TextView mNavigation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geo_device_follow);
		FinalActivity.initInjectedView(this);
		spUtil = SPUtil.getDefault(this);
		loginId = spUtil.getId();

		mLayoutInflater = LayoutInflater.from(this);
		mFinalBitmap = FinalBitmap.create(this);

		
		mName.setVisibility(View.GONE);
		mMapAction.setVisibility(View.VISIBLE);
		mStreet.setVisibility(View.GONE);
		mDeiceInfo.setVisibility(View.GONE);
		// May be null here; refreshData and the block below both skip their work in that case.
		deviceBean = App.curDevice;

		// Registration lets the onEventMainThread handlers receive FollowEvent and AddressEvent;
		// it is undone in onDestroy.
		EventBus.getDefault().register(this);

		Log.e("onCreate", "onCreate..........");
		googleCoder = MyGoogleCoder.getInstance();

		// The MapView needs these lifecycle calls (onCreate here, onResume, onPause and onDestroy
		// below) to render.
		mMapView.onCreate(savedInstanceState);
		mGoogleMap = mMapView.getMap();

		if (mGoogleMap != null) {
			mGoogleMap.setOnMarkerClickListener(this);
			mGoogleMap.getUiSettings().setCompassEnabled(false);
			mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
			initRefreshTime();
			// Polling starts only when a map exists, since each result is drawn on it.
			refreshThread.start();
		}
		if(deviceBean!=null){
			beanLocation = deviceBean.location;
			mAddress.setText(Html.fromHtml(initSnippet("loading...")));
			
			mChangeRly.setVisibility(View.INVISIBLE);
			mBarAction.setText(deviceBean.nick_name);
			Drawable drawable= getResources().getDrawable(R.drawable.list_x);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mBarAction.setCompoundDrawables(null, null, drawable, null);
		}
		mBarTitle.setText(R.string.follow);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		Log.e("onResume", "onResume..........");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		Log.e("onPause", "onPause..........");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("onStop", "onStop..........");
	}
 /**
  * Last address delivered by an AddressEvent; it stays empty until then, which keeps navigation
  * from starting.
  */
 String curAddress = "";
	public void onClickNavigation(View v) {
		if(!"".equals(curAddress)){
			showToast("准备导航,正在定位...");
			startNavi(curAddress);
		}
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		// Draws whatever location is currently held in beanLocation.
		updateDeviceLocation();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	// Polls the device location; paused while isWhileFlag is set
	Thread refreshThread = new Thread() {
		public void run() {
			refreshData();
			// Each pass sleeps one second, shows the countdown and decrements it; once it reaches
			// zero, the interval is reloaded and a request is sent. With follow_date "10", second
			// goes 10, 9, ... 0 and the next pass refreshes, so requests come roughly every 10
			// seconds.
			while (isFlag) {
				try {
					// While paused, the thread checks every two seconds; onDestroy clears this
					// flag so a paused thread can still reach the isFlag check and exit.
					while(isWhileFlag){
						Thread.sleep(2000);
					}
					if (second <= 0) {
						initRefreshTime();
						refreshData();
					}

					Thread.sleep(1000);
					// The TextView cannot be touched from this thread, so the update goes to the
					// UI thread through refreshHandler.
					refreshHandler.sendEmptyMessage(0);
					second--;

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}

	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; it reads second
	 * directly rather than from the message, so it may show a value that was already decremented.
	 */
	Handler refreshHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mRefreshTime.setText(second + getString(R.string.ss));
		};

	};

	/**
	 * Sends one asynchronous request for the device's location. The callback parses the "location"
	 * object of the response into beanLocation and reports SUCCESS, FAILED, or ABNORMAL with the
	 * server message, to mHandler. Returns at once when no device is set.
	 */
	public synchronized void refreshData() {
		if (deviceBean == null) {
			return;
		}
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("object_id", "1");

		Callback callback = new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(ResultCode.FAILED);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : " + t);
				if (isSuccess) {
					Gson gson = new Gson();
					String location = root.get("location").toString();
					beanLocation = gson.fromJson(location,
							new TypeToken<Location>() {
							}.getType());
					// A null parse result is not reported at all.
					if (beanLocation != null)
						mHandler.sendEmptyMessage(ResultCode.SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}

		};
		new FinalHttp().get("http://app.tracker-service.example/android/2/s1", params, callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Stops refreshThread; both flags are cleared so that a thread waiting in the pause loop
		// also exits.
		isFlag = false;
		isWhileFlag = false;
		if (mGoogleMap != null) {
			mGoogleMap.clear();
		}
		points.clear();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Both views render the same way: the title is hidden, the marker snippet is shown as HTML,
	 * and the text is empty when the marker has no snippet.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mWindow;

		private final View mContents;

		CustomInfoWindowAdapter() {
			mWindow = DeviceGeoFollowActivity.this.getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			mContents = DeviceGeoFollowActivity.this.getLayoutInflater()
					.inflate(R.layout.custom_info_contents, null);
		}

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

		private void render(Marker marker, View view) {
			((TextView) view.findViewById(R.id.title)).setVisibility(View.GONE);
			String snippet = marker.getSnippet();
			TextView snippetUi = (TextView) view.findViewById(R.id.snippet);
			if (snippet != null) {
				snippetUi.setText(Html.fromHtml(snippet));
			} else {
				snippetUi.setText("");
			}
		}
	}

	/**
	 * Draws beanLocation only when the loop is running, a map exists and lonlat has the form
	 * "lon,lat" with the comma after position 0. For example, "113.93,22.54" gives lat 22.54 and
	 * lon 113.93, which GpsCorrect.transform converts into the marker position. The point is
	 * appended to the trail, an address lookup is started, the single marker is replaced and the
	 * camera jumps to zoom 14. drawLine runs even when no point was added.
	 */
	public void updateDeviceLocation() {
		if (isFlag && mGoogleMap != null && beanLocation != null
				&& !"".equals(beanLocation.lonlat)
				&& beanLocation.lonlat != null
				&& beanLocation.lonlat.indexOf(",") > 0) {
			deviceBean.location = beanLocation;
			String[] lonLat = beanLocation.lonlat.split(",");
			double lat = Double.parseDouble(lonLat[1]);
			double lon = Double.parseDouble(lonLat[0]);
			// The returned array is read as latitude, then longitude.
			double[] lonLats = GpsCorrect.transform(lat, lon);
			LatLng latLng = new LatLng(lonLats[0], lonLats[1]);
			points.add(latLng);
			googleCoder.searchAddress(latLng);

			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.device_car);

			// Only one marker is kept; the previous one is removed before the new one is added.
			if (mMarker != null) {
				mMarker.remove();
			}
			mMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).icon(
					bitmap).snippet(initSnippet("loading...")));

			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

		}
		drawLine();
	}

	/**
	 * Adds one polyline segment between the last two trail points. Earlier segments are already on
	 * the map, so each new point extends the trail by one segment; with fewer than two points
	 * nothing is drawn.
	 */
	public void drawLine() {
		if (points != null && points.size() > 1) {
			PolylineOptions polylineOptions = new PolylineOptions();
			int size = points.size();
			polylineOptions.add(points.get(size - 2), points.get(size - 1));
			polylineOptions.color(Color.rgb(63, 204, 248));
			mGoogleMap.addPolyline(polylineOptions);
		}
	}

	/**
	 * Builds the HTML info text from speed, battery, location source, online state, fix time and
	 * the given address, with lines separated by <br/>. Without an address in beanLocation, only
	 * the loc_over string is returned. Fields are read from deviceBean.location, which
	 * updateDeviceLocation sets to beanLocation.
	 */
	public String initSnippet(String address) {
		String content = "";
		if (beanLocation == null
				|| beanLocation.address == null || beanLocation.address.equals("")) {
			content = getString(R.string.loc_over);
		} else {
			StringBuffer sb = new StringBuffer();
			// Speed is cut to six characters, so "12.345678" shows as "12.345km/h".
			if (deviceBean.location.speed.length() > 6) {
				sb.append(getString(R.string.speed)
						+ deviceBean.location.speed.substring(0, 6) + "km/h");
			} else {
				sb.append(getString(R.string.speed) + deviceBean.location.speed
						+ "km/h");
			}
			sb.append("\t"
					+ getString(R.string.device_power, deviceBean.status.power
							+ "%"));
			sb.append("<br/>");
			// Source is Beidou when bds is "1", otherwise GPS when loc_way equals TYPE_GPS,
			// otherwise LBS.
			sb.append(getString(R.string.loc_way)
					+ ("1".equals(deviceBean.location.bds) ? getString(R.string.beidou)
							:
					(LocationType.TYPE_GPS.equals(deviceBean.location.loc_way) ? "GPS"
							: getString(R.string.loc_lbs))));
			sb.append("\t"
					+ getString(
							R.string.device_status,
							deviceBean.online.equals("1") ? getString(R.string.device_online)
									: getString(R.string.device_offline)));
			sb.append("<br/>");
			// time is parsed as epoch milliseconds; a null time becomes 0.
			sb.append(getString(R.string.loc_date)
					+ timeToString(Long
							.parseLong(deviceBean.location.time == null ? "0"
									: deviceBean.location.time)));

			sb.append("<br/>");
			sb.append(getString(R.string.address) + address);
			content = sb.toString();
		}
		return content;
	}

	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's default time zone.
	 */
	public String timeToString(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		date.setTime(time);

		return formatter.format(date);
	}

	/**
	 * FOLLOW_START resumes the map and polling. FOLLOW_STOP pauses both and clears the trail, so
	 * after resuming the line starts fresh instead of joining an old point.
	 */
	public void onEventMainThread(FollowEvent event) {
		if (event.state == FollowEvent.STATE.FOLLOW_START) {
			Log.e("onStart", "onStart..........");
			mMapView.onResume();
			isWhileFlag = false;
		} else if (event.state == FollowEvent.STATE.FOLLOW_STOP) {
			Log.e("Stop", "Stop..........");
			mMapView.onPause();
			isWhileFlag = true;
			points.clear();
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false keeps the map's default marker-click behaviour.
		return false;
	}

	/**
	 * Loads the interval in seconds from the "follow_date" preference, defaulting to 10 when it is
	 * missing or empty.
	 */
	private void initRefreshTime() {
		String followTime = spUtil.getValue("follow_date");
		if (followTime != null && !"".equals(followTime)) {
			second = Integer.parseInt(followTime);
		} else {
			second = 10;
		}
	}

	/**
	 * Keeps the geocoded address for navigation and redraws the info text with it.
	 */
	public void onEventMainThread(AddressEvent event) {
		curAddress = event.address;
		mAddress.setText(Html.fromHtml(initSnippet(event.address)));
	}

	/**
	 * Opens Google Maps directions to the URL-encoded address; setPackage limits the intent to
	 * that app.
	 */
	public void startNavi(String addr) {
		Uri uri = Uri.parse("http://maps.google.com/maps?daddr="+Uri.encode(addr));
		
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.setPackage("com.google.android.apps.maps");
		it.setData(uri);
		startActivity(it);
	}

	public void onClickHome(View v){

		finish();
	}
	public void onClickAction(View v){
		
		showDeviceList(mBarAction);
	}
	
	@Override
	protected void selectDevice(DeviceBean deviceBean) {
		this.deviceBean = deviceBean;
		mBarAction.setText(deviceBean.nick_name);
		points.clear();
		if(mGoogleMap!=null){
			mGoogleMap.clear();
		}
	}
}
