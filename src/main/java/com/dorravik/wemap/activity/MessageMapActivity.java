/*
 * Shows one message's location on a Baidu MapView, with an info window that opens at once.
 * onCreate reads the MessageBean from the "messageBean" intent extra, injects the views and sets
 * up the map. showDeviceMarker then converts the bean's "lon,lat" GPS pair into Baidu coordinates
 * and drops a car marker. The bean travels with the marker in its extra-info Bundle, and
 * showInfoWindow reads it back from there to build the HTML text of message, address and date.
 * Address text that arrives later as an AddressEvent on the EventBus is written into the address
 * panel.
 */
package com.dorravik.wemap.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.bean.MessageBean;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.tools.MapUtil;
import com.dorravik.wemap.tools.MyGeoCoder;
import com.dorravik.wemapnew_mtc.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class MessageMapActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener{
	
	@ViewInject(id = R.id.actionbar_title)   TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_action, click= "onClickAction") TextView mBarAction;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome" ) ImageView mBarHome;
	
	@ViewInject(id = R.id.map) MapView mMapView;
	@ViewInject( id = R.id.device_address) TextView mAddress;
	@ViewInject( id = R.id.device_name) TextView mName;
	@ViewInject( id = R.id.map_action) LinearLayout mMapAction;
	@ViewInject( id = R.id.device_info, click= "onClickInfo") LinearLayout mDeiceInfo;
	@ViewInject( id = R.id.tv_street, click= "onClickStreet") TextView mStreet;
	@ViewInject( id = R.id.tv_navigation, click= "onClickNavigation") TextView mNavigation;
	@ViewInject( id = R.id.changeRly) RelativeLayout mChangeRly;
    
	private BaiduMap mBaiduMap;
	private MapUtil mMapUtil;
	private OverlayManager overlayMgr;
	CoordinateConverter converter = new CoordinateConverter();
	private MessageBean msgBean = null;
	private LayoutInflater mLayoutInflater = null;
	private FinalBitmap mFinalBitmap = null; 
	private MyGeoCoder geoCoder = null;
	private SimpleDateFormat dateFormat;
	LatLng ptCenter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_map);
		
		msgBean = (MessageBean) getIntent().getSerializableExtra("messageBean");
		
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mLayoutInflater = LayoutInflater.from(this);
		// Comes after setContentView because the injector resolves ids from the inflated layout;
		// mMapView, read a few lines below, is one of the injected fields.
		FinalActivity.initInjectedView(this);
		mFinalBitmap = FinalBitmap.create(this);
		
		mBarTitle.setText(R.string.msg_map);
		// Paired with unregister in onDestroy; in between, each posted AddressEvent reaches
		// onEventMainThread.
		EventBus.getDefault().register(this);
		
		geoCoder = MyGeoCoder.getInstance();
		
		// 定位按钮核心代码
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		
		mBaiduMap.setOnMarkerClickListener(this);
		// 取消指南针
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		// 禁止旋转
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mStreet.setVisibility(View.GONE);
		mNavigation.setVisibility(View.GONE);
		mDeiceInfo.setVisibility(View.GONE);
		mName.setVisibility(View.GONE);
		
		showDeviceMarker();
		mChangeRly.setVisibility(View.GONE);
	}

	

	public void onClickHome(View v) {
		finish();
	}

	private void showDeviceMarker() {
		mMapUtil = MapUtil.getDefault(MessageMapActivity.this);
		// 查询设备位置
		String lonlat = msgBean.lonlat;
		// Needs a comma after at least one character, as in "lng,lat": for "113.95,22.54", lng is
		// 113.95 and lat is 22.54, and non-numeric parts throw from parseDouble.
		if (lonlat != null && lonlat.indexOf(",") > 0) {
			double lng = Double.parseDouble(lonlat.split(",")[0]);
			double lat = Double.parseDouble(lonlat.split(",")[1]);
			LatLng latLng = new LatLng(lat, lng);
			// The raw pair is taken as GPS coordinates and converted into Baidu's own coordinate
			// system so the marker lines up with the map; from and coord must both be set on the
			// shared converter before convert is called.
			converter.from(CoordinateConverter.CoordType.GPS);
			// 待转换坐标点
			converter.coord(latLng);
			latLng = converter.convert();
			
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);
			MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmap);
			Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
			// The bean is stored under "msgBean" so showInfoWindow can rebuild the text from the
			// marker alone; the key must match the one read there.
			Bundle bundle = new Bundle();
			bundle.putSerializable("msgBean", msgBean);
			marker.setExtraInfo(bundle);
			// Centres the map on the converted point at zoom 16.
			MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(16).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(u);
			showInfoWindow(marker);

		}
	}
	
	/**
	 * Needs a marker whose extra info holds a Bundle with "msgBean", as showDeviceMarker sets; the
	 * local msgBean read from it shadows the field.
	 */
	public void showInfoWindow(Marker marker) {
		MessageBean msgBean = (MessageBean) marker.getExtraInfo().getSerializable("msgBean");
		View v = getLayoutInflater().inflate(R.layout.infowindow_alert, null);
		TextView deviceLocation = (TextView) (v.findViewById(R.id.device_location));
		ImageView img_navigation = (ImageView) (v.findViewById(R.id.img_navigation));
		img_navigation.setVisibility(View.GONE);
		// Builds the same HTML as initSnippet, but with the bean's own addr; a null bean falls
		// back to the loc_over string.
		if (msgBean != null) {
			StringBuffer contentBuffer = new StringBuffer();
			contentBuffer.append(getString(R.string.message) + msgBean.msg);
			contentBuffer.append("<br/>");
			contentBuffer.append(getString(R.string.address) + msgBean.addr);
			contentBuffer.append("<br/>");
			// An empty t skips the date line; otherwise t must be epoch milliseconds in decimal
			// digits, formatted as yyyy-MM-dd HH:mm.
			if (!msgBean.t.equals(""))
				contentBuffer.append(getString(R.string.loc_date) + dateFormat.format(new Date(Long.parseLong(msgBean.t))));
			String content = contentBuffer.toString();
			deviceLocation.setText(Html.fromHtml(content));
		} else {
			deviceLocation.setText(R.string.loc_over);
		}

		// The window is anchored at the marker's converted position, with a y offset of -50
		// relative to that point.
		InfoWindow infoWindow = new InfoWindow(v, marker.getPosition(), -50);
		mBaiduMap.showInfoWindow(infoWindow);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 在activity执行onPause时执行mMapView.onPause() ，实现地图生命周期管理
	 */
	@Override
	protected void onPause() {
		// The map is paused, and below destroyed, before the activity's own super call runs.
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
	 */
	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		EventBus.getDefault().unregister(this);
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
		// Hides the action panel and returns true to mark the click as handled.
		mMapAction.setVisibility(View.GONE);
		return true;
	}
	
	/**
	 * Joins message, address and date with <br/> like showInfoWindow, but takes the address from
	 * the caller; msgBean must not be null.
	 */
	public String initSnippet(String address, MessageBean msgBean){
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append(getString(R.string.message) + msgBean.msg);
		contentBuffer.append("<br/>");
		contentBuffer.append(getString(R.string.address) + address);
		contentBuffer.append("<br/>");
		if (!msgBean.t.equals(""))
			contentBuffer.append(getString(R.string.loc_date) + dateFormat.format(new Date(Long.parseLong(msgBean.t))));
		return contentBuffer.toString();
	}
	
	public void  showMapAction(String address){
		TextView button = new TextView(getApplicationContext());
		button.setTextColor(Color.BLACK);
		button.setTextSize(14);
		button.setBackgroundResource(R.drawable.kuang);
    	button.setText(Html.fromHtml(address));
		InfoWindow mInfoWindow = new InfoWindow(button, ptCenter, -5);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	public void onEventMainThread(AddressEvent event){ 
    	// EventBus calls this on the main thread, so it may set the view directly; the text keeps
    	// msgBean's message and date and uses the delivered address.
    	mAddress.setText(Html.fromHtml(initSnippet(event.address, msgBean)));
    }

}
