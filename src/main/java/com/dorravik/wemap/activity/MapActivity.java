/*
 * Shows the user's tracked devices and the phone's own position on either a Baidu map or a Google
 * map, picked from the "map" preference each time the screen resumes. loadData fetches the device
 * list over HTTP, replaces App.deviceList and the local device store, and reports through result
 * codes; the onSuccess override then redraws markers and the bottom info panel. The selected
 * device lives in the static App.curDevice and App.curIndex, which the arrow buttons, marker taps
 * and the info panel all read and write. A background RefreshThread counts down `second` and
 * reloads when it reaches zero, until onDestroy clears refreshFlag; EventBus delivers device add,
 * modify and delete events plus address lookup results.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.LocationType;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.event.DeviceAddDelModifyEvent;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MapUtil;
import com.dorravik.wemap.tools.MyGeoCoder;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 主页Activity
 *
 */
public class MapActivity extends BaseActivity implements  BaiduMap.OnMarkerClickListener,BaiduMap.OnMapClickListener,BaiduMap.OnMapStatusChangeListener{

	
	/**
	 * Google map view; it needs onCreate, onResume, onPause and onDestroy forwarded by hand, which
	 * the lifecycle methods below do.
	 */
	MapView mGeoMapView;
	private App mApp = null;
	/**
	 * Read once in onCreate and sent as "account_id" in every loadData request.
	 */
	private String loginId = "";
	/**
	 * Location client owned by App; configured and started in initStartLocation and stopped in
	 * onDestroy.
	 */
	private LocationClient mLocClient;
	private MapUtil mMapUtil;
	
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;

	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;

	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;
	
	/**
	 * Shows the seconds left before the next automatic reload, rewritten once per second by
	 * refreshHandler.
	 */
	@ViewInject(id = R.id.actionbar_refresh)
	TextView mRefreshTime;
	
	//地图类型切换
	@ViewInject(click = "onClickCenterBtn", id = R.id.mRadioButton)
	RadioButton mCenterRadioButton;
	
	@ViewInject(click = "onClickLeftBtn", id = R.id.lRadioButton)
	RadioButton mLeftRadioButton;
	
	//定位按钮,放大,缩小,手机定位
	@ViewInject(click = "onClickDevice", id = R.id.device_location)
	ImageView deviceLocation;
	
	@ViewInject(click = "onClickPhone", id = R.id.phone_location)
	ImageView phoneLocation;
	
	@ViewInject(click = "onClickAdd", id = R.id.zoom_add)
	ImageView mAdd;
	
	@ViewInject(click = "onClickSub", id = R.id.zoom_sub)
	ImageView mSub;
	
	//向左向右按钮
	@ViewInject(click = "onClickLeft", id = R.id.img_left)
	ImageView mLeft;
	@ViewInject(click = "onClickRight", id = R.id.img_right)
	ImageView mRight;
	
	//监听按钮
	@ViewInject(click = "onClickListener", id = R.id.phone_call)
	ImageView phoneCall;
	
	//设备信息
	@ViewInject(click = "onClickInfo", id = R.id.device_info)
	LinearLayout mDeiceInfo;
	
	/**
	 * Bottom panel with the selected device's details; showMapAction shows it and a tap on empty
	 * map hides it.
	 */
	@ViewInject(id = R.id.map_action)
	LinearLayout mMapAction;
	
	
	//百度地图
	com.baidu.mapapi.map.MapView     mMapView;
	/**
	 * Set to null in onDestroy after the view is destroyed.
	 */
	private BaiduMap mBaiduMap;
	
	//Google地图
	private GoogleMap       mGoogleMap;
	
	//底部内容
	@ViewInject(id = R.id.device_name)
	TextView mName;
	
	@ViewInject(id = R.id.device_imei)
	TextView mImei;
	
	@ViewInject(id = R.id.device_address)
	TextView mAddress;
	
	@ViewInject(click = "onClickNavigation", id = R.id.tv_navigation)
	TextView mNavigation;
	
	@ViewInject(click = "onClickStreet", id = R.id.tv_street)
	TextView mStreet;
	
	@ViewInject(click = "onClickPlayback", id = R.id.tv_playback)
	TextView mPlayBack;
	
	@ViewInject(click = "onClickFollow", id = R.id.tv_follow)
	TextView mFollow;
	
	// 百度地图覆盖物
	private Overlay baiduLine ;
	private Overlay baiduTxt ;
	private LatLng curDeviceLatLng = null ;
	/**
	 * Phone position in Baidu coordinates, converted from the COMMON type before being drawn.
	 */
	private LatLng phoneLatLng     = null ;
	
	private MarkerOptions phoneMarker = null ;
	private BitmapDescriptor phoneBitmap = null ;
	private com.google.android.gms.maps.model.BitmapDescriptor GooglephoneBitmap = null ;
	private com.google.android.gms.maps.model.LatLng GooglePhoneLatLng = null ;
	private com.google.android.gms.maps.model.LatLng GooglecurDeviceLatLng = null ;
	
	
	
	
	
	
	BitmapDescriptor mBlueTexture = BitmapDescriptorFactory
			.fromAsset("icon_road_blue_arrow.png");
	DecimalFormat df = new DecimalFormat("#.00");
	/**
	 * One converter shared by every Baidu conversion, so each use must call from() and coord()
	 * before convert().
	 */
	CoordinateConverter converter = new CoordinateConverter();
	private SPUtil spUtil = null ;
	FinalBitmap mLoader ;
	
	//广告
	@ViewInject(click = "onClickAd", id = R.id.adImg)
	ImageView adImg ;
	
	@ViewInject(click = "onClickDel", id = R.id.delImg)
	ImageView delImg ;
	
	
	/**
	 * "yyyy-MM-dd HH:mm" pattern used by timeToString for the fix time in the info panel.
	 */
	SimpleDateFormat formatter = null ;
	private LayoutInflater mLayoutInflater = null ;
	FinalBitmap mFinalBitmap  = null ;
	
	//地图类型
	String mapType ;
	
	
	/**
	 * Countdown in seconds until the next reload; onCreate overwrites the initial 30 through
	 * initRefreshTime.
	 */
	public int second = 30;
	/**
	 * Volatile because RefreshThread reads it in its loop while onDestroy clears it on the main
	 * thread.
	 */
	public volatile boolean refreshFlag = true;
	//属性
	DeviceBean curDeviceBean = null ;
	/**
	 * Last address received from an AddressEvent; while it is empty, navigation does nothing.
	 */
	String curAddress = "" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		MapsInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		// Injection has to run before any @ViewInject field is touched below.
		FinalActivity.initInjectedView(this);
		mLoader   = FinalBitmap.create(this) ;
		
		//获取设备
		App.deviceList = sqlDeviceImpl.findDeviceLst();
		
		mLayoutInflater = LayoutInflater.from(this) ;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mFinalBitmap = FinalBitmap.create(this) ;
		
		mBarTitle.setText(R.string.tab_home);

		mRefreshTime.setVisibility(View.VISIBLE);
		
		mApp = (App) getApplication();
		mLocClient = mApp.mLocationClient;
		
		loginId = SPUtil.getDefault(MapActivity.this).getId() ;
		
		// Needed for both onEventMainThread handlers; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this) ;
		
		geoCoder = MyGeoCoder.getInstance() ;
		googleCoder = MyGoogleCoder.getInstance() ;
		mMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.map);
		//地图
		mGeoMapView = (MapView) findViewById(R.id.geomap) ;
		// The Google MapView must receive onCreate with the saved state before it is used.
		mGeoMapView.onCreate(savedInstanceState) ;
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMarkerClickListener(this);
		mMapView.showZoomControls(false) ;
		mBaiduMap.setOnMapStatusChangeListener(this);
		mBaiduMap.setOnMapClickListener(this);
		
		phoneBitmap = BitmapDescriptorFactory.fromResource(R.drawable.phone_icon);
		//获取广告信息
		spUtil = SPUtil.getDefault(MapActivity.this) ;
		img = spUtil.getValue("img") ;
		url = spUtil.getValue("url") ;
		// An advertisement is shown only when the "img" preference holds an image address;
		// otherwise the image and its close button are both hidden.
		if(!"".equals(img)){
			mLoader.display(adImg, img) ;
		}else{
			adImg.setVisibility(View.GONE) ;
			delImg.setVisibility(View.GONE) ;
		}
		
		// Loads the saved interval before the refresh thread starts counting.
		initRefreshTime() ;
		mMapUtil = MapUtil.getDefault(MapActivity.this) ;
		// mLocClient is assigned above, so location can be started here.
		initStartLocation() ;
		
		refreshFlag = true;
		// The thread loops until onDestroy sets refreshFlag to false.
		new RefreshThread().start();
	}
	//初始化地图刷新时间
	private void initRefreshTime() {
		// "listen_date" holds the interval in seconds, e.g. "60" gives 60; null or empty falls
		// back to 15, and a non-numeric value makes parseInt throw NumberFormatException.
		String listenTime = spUtil.getValue("listen_date");
		if(listenTime !=null && !"".equals(listenTime)){
			second = Integer.parseInt(listenTime) ;
		}else{
			second = 15 ;
		}
	}
	
	
	//向左向右按钮
	public void onClickLeft(View v){
		// Steps back with wrap-around: with 3 devices and index 0 the index becomes 2; with an
		// empty list the index stays put but the map still moves to App.curDevice.
		if(App.deviceList != null && App.deviceList.size() > 0){
			if(App.curIndex <= 0){
				App.curIndex = App.deviceList.size() - 1 ;
			}else{
				App.curIndex -- ;
			}
			App.curDevice = App.deviceList.get(App.curIndex) ;
		}
		moveDeviceToMap() ;
		showMapAction() ;
		
	}
	public void onClickRight(View v){
		if(App.deviceList != null && App.deviceList.size() > 0){
			// Steps forward with wrap-around: with 3 devices, index 2 goes back to 0.
			if(App.curIndex >= App.deviceList.size() - 1){
				App.curIndex = 0 ;
			}else{
				App.curIndex ++ ;
			}
			App.curDevice = App.deviceList.get(App.curIndex) ;
		}
		moveDeviceToMap() ;
		showMapAction() ;
	}
		
	//定位到设备上
	public void moveDeviceToMap(){
		if(App.curDevice == null){
			return ;
		}
		// lonlat is "longitude,latitude", e.g. "113.9,22.5" gives lng 113.9 and lat 22.5; indexOf
		// > 0 rejects a missing or leading comma.
		String lonlat = App.curDevice.location.lonlat ;
			if(lonlat != null && lonlat.indexOf(",") > 0){
				double lng = Double.parseDouble(lonlat.split(",")[0]) ;
				double lat = Double.parseDouble(lonlat.split(",")[1]) ;
				// Only a point where both values are 0 is skipped; a single zero coordinate is
				// still shown.
				if (lng != 0.0 || lat != 0.0) {
					if("Google Map".equals(mapType) || "谷歌地图".equals(mapType)){// 谷歌地图
						// The array returned by GpsCorrect.transform is used as latitude then
						// longitude; the camera moves without changing zoom.
						double[] lonLat = GpsCorrect.transform(lat, lng);
						GooglecurDeviceLatLng = new com.google.android.gms.maps.model.LatLng(lonLat[0], lonLat[1]);
						mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(GooglecurDeviceLatLng));
					}else{
						curDeviceLatLng = new LatLng(lat, lng);
						// Device positions are GPS coordinates, so they go through GPS-to-Baidu
						// conversion before the map animates there at zoom 18.
						converter.from(CoordinateConverter.CoordType.GPS);
						converter.coord(curDeviceLatLng);
						LatLng desLatLng = converter.convert(); 
						/** 位置、缩放级别 */
						MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(desLatLng, 18.0f);
						System.out.println(desLatLng);
						mBaiduMap.animateMapStatus(mapStatus);
			 	   }
				}
			}
	}
	//定位到手机上
	public void movePhoneToMap(){
		// Unlike the device check, both phone coordinates must be nonzero before the map moves.
		if (App.lat != 0.0 && App.lon != 0.0) {
			if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
				double[] lonLat = GpsCorrect.transform(App.lat, App.lon);
				GooglecurDeviceLatLng = new com.google.android.gms.maps.model.LatLng(lonLat[0], lonLat[1]);
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(GooglecurDeviceLatLng));
			}else{
				LatLng latlng = new LatLng(App.lat, App.lon);
				// The phone fix is converted from the COMMON type, as in showDeviceToBaiduMarker.
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(latlng);
				phoneLatLng = converter.convert();
				/** 位置、缩放级别 */
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(phoneLatLng, 18.0f);
				System.out.println(phoneLatLng);
				mBaiduMap.animateMapStatus(mapStatus);
			}
		}
	}
	//加载数据
	public synchronized void loadData() {
		// Synchronized because both onResume on the main thread and RefreshThread call it.
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		Callback callback = new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 获取数据异常
				mHandler.sendEmptyMessage(ResultCode.FAILED);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : " + t);

				// On success, the "dt" array is parsed into DeviceBean objects; an empty or
				// missing list sends no message, so the map keeps what it had.
				if (isSuccess) {
					JsonArray jsonArrayStr = root.get("dt").getAsJsonArray();
					Gson gson = new Gson();
					ArrayList<DeviceBean> list = gson.fromJson(jsonArrayStr,
							new TypeToken<List<DeviceBean>>() {
							}.getType());
					// 设备列表
					if (list != null && list.size() > 0) {
						// 更新数据
						App.clearDeviceList();
						// The in-memory list and the local store are both rebuilt from the reply;
						// an already selected device is kept, otherwise the last one in the list
						// becomes current.
						App.addDeviceToList(list);
						sqlDeviceImpl.clear();
						// 写入数据库
						sqlDeviceImpl.initDevices(list);
						// 当前设备
						if (App.curDevice == null) {
							App.curDevice = list.get(list.size() - 1);
						}
						// 通知更新map
						mHandler.sendEmptyMessage(ResultCode.SUCCESS);
					}
				} else {
					// 服务端返回错误信息
					Message msg = new Message();
					// A server-side error goes out as ABNORMAL with the server's message in obj.
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		FinalHttp finalHttp = new FinalHttp();

		finalHttp.get("http://server.tracker.example/android/3/s1", params, callback);
	}

	/**
	 * 百度地图加载Marker标签
	 */
	private void showDeviceToBaiduMarker(){
		if(App.deviceList != null && mBaiduMap != null){
			// clear() removes every overlay first so repeated redraws do not stack duplicate
			// markers.
			mBaiduMap.clear();
			LatLng latlng = new LatLng(App.lat, App.lon);
			converter.from(CoordinateConverter.CoordType.COMMON);
			converter.coord(latlng);
			phoneLatLng = converter.convert();
			System.out.println(phoneLatLng);
			// The phone marker gets zIndex 18 and has no extra info, so onMarkerClick ignores taps
			// on it.
			phoneMarker = new MarkerOptions().position(phoneLatLng).icon(phoneBitmap).zIndex(18);
			mBaiduMap.addOverlay(phoneMarker) ;
			for(int i = 0;i<App.deviceList.size();i++){
				DeviceBean deviceBean = App.deviceList.get(i);
				String lonlat = deviceBean.location.lonlat ;
				if(lonlat != null && lonlat.indexOf(",") > 0){
					double lng = Double.parseDouble(deviceBean.location.lonlat.split(",")[0]) ;
					double lat = Double.parseDouble(deviceBean.location.lonlat.split(",")[1]) ;
					if (lng != 0.0 || lat != 0.0) {
						LatLng latLng = new LatLng(lat, lng);
						converter.from(CoordinateConverter.CoordType.GPS);
						converter.coord(latLng);
						LatLng desLatLng = converter.convert();
						//定位到device上
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);
						// Each device marker carries its DeviceBean under "device", which
						// onMarkerClick reads back to select it.
						Bundle bundle = new Bundle();
						bundle.putSerializable("device", deviceBean);
						//实例化要展示的图标
						MarkerOptions markerOptions = new MarkerOptions()
						.position(desLatLng).extraInfo(bundle)
						.icon(bitmap);
						mBaiduMap.addOverlay(markerOptions) ;
						// Only the device whose imei matches App.curDevice moves the camera,
						// animating to it at zoom 18.
						if(deviceBean.imei.equals(App.curDevice.imei)){
							MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(desLatLng, 18.0f);
							mBaiduMap.animateMapStatus(mapStatus);
						}
					}
				}
			}
		}
	}
	//加载到google Marker标签
	public void showDeviceToGoogleMarker(){
		if(App.deviceList != null && mGoogleMap != null){
			// Redraws from scratch; the device id goes into each marker's snippet so
			// geoMarkerListener can look it up.
			mGoogleMap.clear();
			for(int i =0; i<App.deviceList.size();i++){
				DeviceBean deviceBean = App.deviceList.get(i);
				String lonlat = deviceBean.location.lonlat ;
				if(lonlat != null && lonlat.indexOf(",") > 0){
					double lng = Double.parseDouble(deviceBean.location.lonlat.split(",")[0]) ;
					double lat = Double.parseDouble(deviceBean.location.lonlat.split(",")[1]) ;
					if (lng != 0.0 || lat != 0.0) {
						double[] lonLat = GpsCorrect.transform(lat, lng);
						com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lonLat[0], lonLat[1]); 
						com.google.android.gms.maps.model.BitmapDescriptor bitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.device_car);
						mGoogleMap.addMarker((new com.google.android.gms.maps.model.MarkerOptions()).title(deviceBean.nick_name).icon(bitmap).position(latLng).snippet(deviceBean.device_id)) ;
						// The camera moves for every valid device, so it ends on the last one in
						// the list.
						mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));
					}
				}
			}
			//加载手机位置
			GooglephoneBitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.phone_icon);
			// The phone marker uses App.lat and App.lon as they are, with no GpsCorrect step.
			GooglePhoneLatLng = new com.google.android.gms.maps.model.LatLng(App.lat,App.lon);
			mGoogleMap.addMarker((new com.google.android.gms.maps.model.MarkerOptions()).icon(GooglephoneBitmap).position(GooglePhoneLatLng)) ;
		}
	}

	//百度地图覆盖物点击事件
	@Override
	public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {
		// Only device markers carry extra info; a null bundle (the phone marker) selects nothing,
		// and returning true consumes the tap.
		Bundle bundle = marker.getExtraInfo(); 
		if(bundle != null){
			App.curDevice = (DeviceBean) bundle.getSerializable("device");
			showMapAction() ;
		}
		return true ;
	}

	//谷歌地图覆盖物点击事件
	GoogleMap.OnMarkerClickListener geoMarkerListener = new GoogleMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
			mMapAction.setVisibility(View.VISIBLE) ;
			// The snippet holds the device id that showDeviceToGoogleMarker stored, used here as
			// the key into App.hm.
			String deviceId = marker.getSnippet();
			String title = marker.getTitle() ;
			com.google.android.gms.maps.model.LatLng latlng = marker.getPosition() ;
			App.curDevice = App.hm.get(deviceId) ;
			showMapAction() ;
			return true ;
		}
	};
	
	//显示地图下面的action
	public void showMapAction(){
		// Starts the address lookup for the selected device and fills the panel with a loading
		// placeholder; onEventMainThread(AddressEvent) replaces that text when an address arrives.
		curDeviceBean = App.curDevice ;
		if(mBaiduMap != null && curDeviceBean != null){
			mMapAction.setVisibility(View.VISIBLE) ;
			String lonlat = curDeviceBean.location.lonlat ;
			if(lonlat != null && lonlat.indexOf(",") > 0){
				String[] lonlats = lonlat.split(",") ;
				double lng = Double.parseDouble(lonlats[0]) ;
				double lat = Double.parseDouble(lonlats[1]) ;
				
				if("Google Map".equals(mapType) || "谷歌地图".equals(mapType)){
					// Google mode corrects the GPS point with GpsCorrect before the lookup; Baidu
					// mode converts it from GPS into Baidu coordinates.
					double[] lonLat = GpsCorrect.transform(lat, lng);
					com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lonLat[0],lonLat[1]);
					googleCoder.searchAddress(latLng) ;
					GooglecurDeviceLatLng = latLng ;
					
				}else{
					LatLng latLng = new LatLng(lat, lng);
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(latLng);
					curDeviceLatLng = converter.convert();
					geoCoder.searchAddress(curDeviceLatLng) ;
				}
			}
			showMapAction(initSnippet("加载中...", curDeviceBean), curDeviceBean.nick_name, curDeviceBean.imei);
		}
	}
	//显示地图下部action中详细信息
	public void showMapAction(String address,String name,String imei){
		// The address text is HTML with <br/> breaks built by initSnippet, hence Html.fromHtml.
		mAddress.setText(Html.fromHtml(address)) ;
		mName.setText(getString(R.string.device_name, name));
		mImei.setText("(imei:" + imei +")") ;
	}
	//初使化LBS定位数据
	private void initStartLocation(){
		// Once started, fixes repeat every 2000 ms until stopLocation runs in onDestroy.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果坐标系为gcj02
		option.setScanSpan(2000);// 设置发起定位请求的间隔时间为2000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	//点击地图显示普通地图
	public void onClickLeftBtn(View view){
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); 
		// mGoogleMap is null in Baidu mode or when getMap returned null, so it is checked before
		// use.
		if(mGoogleMap != null){
			mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL) ;
		}
	}
	//点击地图显示卫星
	public void onClickCenterBtn(View view){
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE); 
		if(mGoogleMap != null){
			mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE) ;
		}
	}
	
	//点击进入街景
	public void onClickStreet(View view){
		if(App.deviceList != null && App.deviceList.size() > 0){
			Intent intent = new Intent(MapActivity.this,
					BaiduStreetScapeActivity.class);
			// With no selection yet, the last device in the list is used.
			if(curDeviceBean == null){
				curDeviceBean = App.deviceList.get(App.deviceList.size() - 1) ;
			}
			intent.putExtra("device", curDeviceBean);
			startActivity(intent);
		}else{
			showToast("暂无设备街景信息") ;
		}
	}
	//点击进入轨迹回放
	public void onClickPlayback(View view){
	}
	public void onClickFollow(View view){
	}
	//点击进入导航
	public void onClickNavigation(View view){
		// Requires a geocoded address; Google mode opens external Google navigation, otherwise
		// App.naviCheck gets the address and device.
		if(!"".equals(curAddress)){
			if("Google Map".equals(mapType) || "谷歌地图".equals(mapType)){
				showToast("准备导航,正在定位...") ;
				startNavi(curAddress) ;
			}else{
				showToast("准备导航,正在定位...") ;
				mApp.naviCheck(curAddress, curDeviceBean);
			}
		}
	}
	
	public void onClickInfo(View view){
		// Makes the panel's device the app-wide current one before opening the detail screen.
		App.curDevice = curDeviceBean ;
		Intent intent = new Intent(MapActivity.this, DeviceDetailActivity.class);
		intent.putExtra("device", curDeviceBean);
		startActivity(intent);
	}
	//停止定位
	private void stopLocation() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
	@Override
	protected void onResume() {
		super.onResume() ;
		// The map type is reread on every resume, so a changed setting applies when the user
		// returns to this screen.
		mapType = SPUtil.getDefault(MapActivity.this).getValue("map") ;
		if("Google Map".equals(mapType) || "谷歌地图".equals(mapType)){// 谷歌地图
			mGoogleMap = mGeoMapView.getMap() ;
			mMapView.setVisibility(View.GONE) ;
			mGeoMapView.setVisibility(View.VISIBLE) ;
			mGeoMapView.onResume() ;
			// 判断是否安装了Google Play服务,没有安装它就不显示地图 
			if (mGoogleMap != null) {
				mGoogleMap.setOnMarkerClickListener(geoMarkerListener) ;
				mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					
					@Override
					public void onMapClick(com.google.android.gms.maps.model.LatLng arg0) {
						mMapAction.setVisibility(View.GONE) ;
					}
				});
				mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(18.0f));
				mGoogleMap.getUiSettings().setCompassEnabled(false);
				mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
				showDeviceToGoogleMarker() ;
				// Zoom limits are cached for the zoom buttons, truncated to whole levels.
				maxZoom = (int) mGoogleMap.getMaxZoomLevel();
				minZoom = (int) mGoogleMap.getMinZoomLevel();
			}else{
				Toast.makeText(MapActivity.this, "install Goole Play services", Toast.LENGTH_LONG).show() ;
				return ;
			}
		}else{//百度地图
			mGeoMapView.setVisibility(View.GONE) ;
			mMapView.setVisibility(View.VISIBLE) ;
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); 
			mMapView.onResume() ;
			maxZoom = (int) mBaiduMap.getMaxZoomLevel();
			minZoom = (int) mBaiduMap.getMinZoomLevel();
		}
		//初始化地图
	    mLeftRadioButton.setChecked(true);
	    mCenterRadioButton.setChecked(false);
		// Draws the cached device list right away; loadData then asks the server for fresh data.
		mHandler.sendEmptyMessage(ResultCode.SUCCESS) ;
		loadData();
	}
	@Override
	protected void onPause() {
		super.onPause() ;
		// Both map views are paused whichever one is visible.
		mMapView.onPause() ;
		mGeoMapView.onPause() ;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location updates before the map views are torn down.
		stopLocation();
		mMapView.onDestroy();
		mGeoMapView.onDestroy() ;
		mBaiduMap = null ;
		mGeoMapView = null ;
		App.headMp.clear();
		EventBus.getDefault().unregister(this) ;
		// Ends the RefreshThread loop within about one second.
		refreshFlag = false;
	}
	
	public void onClickExperience(View v){
		
	}
	//地图放大   
	int maxZoom = 0;
	int minZoom = 0 ;
	int curZoom = 18 ;
	public void onClickAdd(View v){
		if("Google Map".equals(mapType) || "谷歌地图".equals(mapType)){
			curZoom = (int) mGoogleMap.getCameraPosition().zoom ;
		}else{
			curZoom = (int) mBaiduMap.getMapStatus().zoom ;
		}
		// The zoom is truncated before the check, e.g. zoom 17.6 becomes 17, so a step is allowed
		// when the maximum is 18.
		if(curZoom < maxZoom){
			curZoom ++ ;
			if("Google Map".equals(mapType) || "谷歌地图".equals(mapType)){
				mGoogleMap.moveCamera(CameraUpdateFactory.zoomIn());
			}else{
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.zoomIn();
				mBaiduMap.animateMapStatus(mapStatus);
			}
		}else{
			showToast("地图已经缩放到最大！") ;
		}
	}
	//定位到设备
	public void onClickDevice(View v){
		 moveDeviceToMap() ;
	}
	//定位到手机
	public void onClickPhone(View v){
		movePhoneToMap() ;
	}
	//监听按钮
	public void onClickListener(View v){
		if(curDeviceBean != null){
			call(curDeviceBean.sim_mobile);
		}
	}
	private void call(String phone) {
		// A null or blank number only shows a toast.
		if(phone == null || "".equals(phone.trim())){
			showToast("该设备没有设置电话号码") ;
		}else{
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	//地图缩小
	public void onClickSub(View v){
		if("Google Map".equals(mapType) || "谷歌地图".equals(mapType)){
			curZoom = (int) mGoogleMap.getCameraPosition().zoom ;
		}else{
			curZoom = (int) mBaiduMap.getMapStatus().zoom ;
		}
		// Mirrors onClickAdd: the truncated zoom must be above minZoom before zooming out one
		// level.
		if(curZoom > minZoom){
			curZoom -- ;
			if("Google Map".equals(mapType) || "谷歌地图".equals(mapType)){
				mGoogleMap.moveCamera(CameraUpdateFactory.zoomOut());
			}else{
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.zoomOut();
				mBaiduMap.animateMapStatus(mapStatus);
			}
		}else{
			showToast("地图已经缩放到最小！") ;
		}
	}
	
	
	@Override
	public void onSuccess() {
		super.onSuccess();
		// Google markers are drawn only when a Google map exists; in every other case the Baidu
		// markers are drawn.
		if(("谷歌地图".equals(mapType) || "Google Map".equals(mapType)) && mGoogleMap != null){
			showDeviceToGoogleMarker() ;
		}else{
			showDeviceToBaiduMarker() ;
		}
		showMapAction() ;
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}
	
	//计时器刷新地图
	class RefreshThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Each tick sleeps one second, posts the countdown to the main thread, and reloads
			// once `second` reaches 0; with an interval of 15, the reload comes on the 16th tick,
			// after which the reset value is immediately decremented to 14.
			while(refreshFlag == true){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt only prints the trace; the loop goes on while refreshFlag is
					// true.
					e.printStackTrace();
				}
				refreshHandler.sendEmptyMessage(0);
				if(second<=0){
					initRefreshTime() ;
					loadData() ;
				}
				second--;
			}
		}

	}

	/**
	 * Created with the activity on the main thread, so setText here runs on the UI thread rather
	 * than on RefreshThread.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mRefreshTime.setText(second+getString(R.string.ss));
		}
	};
	
	
		
	public void onEventMainThread(DeviceEvent event) {
		// Applies the change to the in-memory list and the local store, then reposts it as a
		// DeviceAddDelModifyEvent with the same state so other subscribers can refresh.
		DeviceBean deviceBean = event.deviceBean ;
		DeviceAddDelModifyEvent ddEvent = new DeviceAddDelModifyEvent();
		if(event.state == DeviceEvent.STATE.ADD){
			App.addDeviceToList(deviceBean) ;
			sqlDeviceImpl.add(deviceBean) ;
			ddEvent.state = DeviceAddDelModifyEvent.STATE.ADD ;
		}else if(event.state == DeviceEvent.STATE.MODIFY){
			App.modifyDeviceToList(deviceBean) ;
			sqlDeviceImpl.updata(deviceBean) ;
			ddEvent.state = DeviceAddDelModifyEvent.STATE.MODIFY ;
		}else if(event.state == DeviceEvent.STATE.DEL){
			App.removeDeviceFromList(deviceBean.device_id) ;
			sqlDeviceImpl.delete(deviceBean.device_id) ;
			ddEvent.state = DeviceAddDelModifyEvent.STATE.DEL ;
		}
		EventBus.getDefault().post(ddEvent) ;
		
		// Markers are redrawn after every device event so an added, renamed or removed device
		// appears at once.
		if(("谷歌地图".equals(mapType) || "Google Map".equals(mapType)) && mGoogleMap != null){
			mGoogleMap.clear();
			showDeviceToGoogleMarker() ;
		}else{
			mBaiduMap.clear();
			showDeviceToBaiduMarker();
		}
	};
	
	public void onEventMainThread(AddressEvent event) {
		// Stored for onClickNavigation, then the panel text is rebuilt around the new address.
		curAddress = event.address ;
		mAddress.setText(Html.fromHtml(initSnippet(event.address, curDeviceBean))) ;
	};
	//时间转位准时间
	public String timeToString(long time) {
		// time is in milliseconds since the epoch.
		Date date = new Date();
		date.setTime(time);
		return formatter.format(date);
	}
	//初始化snippet
	public String initSnippet(String address, DeviceBean deviceBean) {
		String txt = "";
		if (deviceBean != null) {
			StringBuffer content = new StringBuffer();
			// Speed strings are cut to 6 characters, e.g. "12.345678" becomes "12.345".
			if (deviceBean.location.speed.length() > 6){
				content.append(getString(R.string.speed) + deviceBean.location.speed.substring(0, 6) + "km/h");
			}else{
				content.append(getString(R.string.speed) + deviceBean.location.speed + "km/h");
			}
			//修改添加电量信息
			content.append("\t"+getString(R.string.device_power,deviceBean.status.power+"%")) ;
			
			content.append("<br/>");
			// Location source: bds "1" means BeiDou, otherwise a loc_way equal to
			// LocationType.TYPE_GPS shows "GPS", and anything else shows the LBS label.
			content.append(getString(R.string.loc_way)
					+ ("1".equals(deviceBean.location.bds) ? getString(R.string.beidou) : LocationType.TYPE_GPS.equals(deviceBean.location.loc_way) ? "GPS" : getString(R.string.loc_lbs)));
			
			//修改添加设备状态信息
			content.append("\t" + getString(R.string.device_status,(deviceBean.online.equals("1") ? getString(R.string.device_online) : getString(R.string.device_offline)))) ;
			
			content.append("<br/>");
			// A null time is treated as 0, which formats as the epoch start.
			content.append(getString(R.string.loc_date) + timeToString(Long.parseLong(deviceBean.location.time == null ? "0" : deviceBean.location.time)));
			content.append("<br/>");
			content.append(getString(R.string.address) + address);
			txt = content.toString();
		} else {
			// Without a device the panel shows the R.string.loc_over text.
			txt = getString(R.string.loc_over);
		}
		return txt;
	}
	
	float tempZomm = 0;
	@Override
	public void onMapStatusChange(MapStatus arg0) {

	}
	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// isChange is set only when a finished move lands on a zoom different from the previous
		// one; the first finish just records the zoom, because tempZomm starts at 0.
		if(tempZomm != 0 && tempZomm != arg0.zoom){
			isChange = true ;
		}
		tempZomm = arg0.zoom ;
	}
	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {}

	boolean isChange = false ;
	
	@Override
	public void onMapClick(LatLng arg0) {
		// A tap on empty Baidu map hides the device panel, as the Google click listener does.
		mMapAction.setVisibility(View.GONE) ;
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		// Returning false leaves POI taps unhandled here.
		return false;
	}
	//启动谷歌导航
	public void startNavi(String address){
		// Builds a directions request with the encoded address as destination and restricts it to
		// the Google Maps app package; startActivity throws ActivityNotFoundException if no
		// activity in that package can handle it.
		Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(address));  		
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);  
		mapIntent.setPackage("com.google.android.apps.maps");  
		mapIntent.setData(gmmIntentUri); 
		startActivity(mapIntent);
	}
	String img = "" ;
	String url = "" ;
	public void onClickAd(View v){
		// Opens the "url" preference loaded in onCreate.
		Uri uri = Uri.parse(url);   
		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		startActivity(it); 
	}
	public void onClickDel(View v){
		// Hides the advertisement for this screen only; the saved preferences are left unchanged,
		// so it shows again on the next onCreate.
		adImg.setVisibility(View.GONE) ;
		delImg.setVisibility(View.GONE) ;
	}
	public void onClickHome(View v){
		// Home closes this screen.
		finish() ;
	}
}
