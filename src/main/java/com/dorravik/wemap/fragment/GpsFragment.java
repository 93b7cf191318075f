/*
 * Shows a grid of feature tiles above a map that marks the current device, drawn on either a
 * Google or a Baidu map view depending on the saved "map" preference. onCreateView initialises
 * both map SDKs, inflates the layout, injects the annotated views and sets up both map views;
 * initData then stores screen metrics in App and picks a default current device. Each onResume
 * rereads the preference, redraws the device marker through moveDeviceToMap and updates the title.
 * Tile clicks are routed by the drawable id kept in each tile's tag, and loadData replaces App's
 * device list and the local device store, reporting through mHandler.
 */
package com.dorravik.wemap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.activity.BaiduStreetScapeActivity;
import com.dorravik.wemap.activity.DeviceActivity;
import com.dorravik.wemap.activity.DeviceFollowActivity;
import com.dorravik.wemap.activity.DeviceGeoFollowActivity;
import com.dorravik.wemap.activity.DeviceTrackActivity;
import com.dorravik.wemap.activity.FenceActivity;
import com.dorravik.wemap.activity.MapActivity;
import com.dorravik.wemap.activity.MessageActivity;
import com.dorravik.wemap.activity.MessageSettingActivity;
import com.dorravik.wemap.activity.MapOffLineActivity;
import com.dorravik.wemap.activity.PayActivity;
import com.dorravik.wemap.activity.ServiceCenterActivity;
import com.dorravik.wemap.activity.SettingActivity;
import com.dorravik.wemap.activity.WorkModeActivity;
import com.dorravik.wemap.adapter.GridViewAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class GpsFragment extends BaseFragment implements View.OnClickListener{

	// 谷歌
	private com.google.android.gms.maps.MapView mGeoMapView;
	private GoogleMap mGoogleMap;
	// 百度
	private MapView mBaiduMapView;
	private BaiduMap baiduMap;
	/**
	 * One converter is reused; each Baidu redraw sets its source type and coordinate again before
	 * calling convert.
	 */
	private CoordinateConverter converter = new CoordinateConverter();

	/**
	 * mapType is reread on every resume and decides both which map moveDeviceToMap draws on and
	 * which follow screen tile 12 opens.
	 */
	private String loginId, mapType;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.main_grid)
	GridView mGridView;

	View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both map SDKs are initialised before the layout holding their MapViews is inflated.
		SDKInitializer.initialize(mActivity.getApplicationContext());
		MapsInitializer.initialize(mActivity);
		rootView = inflater.inflate(R.layout.activity_main_gps_grid,container, false);
		// afinal fills the @ViewInject fields from rootView here, so mBarTitle and mGridView are
		// null until this call.
		FinalActivity.initInjectedView(this, rootView);
		mBarTitle.setText(R.string.tab_home1);
		loginId = SPUtil.getDefault(mActivity).getId();
		
		mGeoMapView = (com.google.android.gms.maps.MapView) rootView.findViewById(R.id.geomap);
		// The Google MapView needs the host's lifecycle calls forwarded; onPause and onDestroy
		// below forward the rest.
		mGeoMapView.onCreate(savedInstanceState);
		mBaiduMapView = (MapView) rootView.findViewById(R.id.baidumap);
		baiduMap = mBaiduMapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMapView.showZoomControls(false);
		
		initData();

		return rootView;
	}
	
	private void initData() {
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		App.mScreenWidth = metric.widthPixels;
		App.mScreenHeight = metric.heightPixels;
		App.mDensity = metric.density;
		
		// The fragment itself is handed to the adapter; it implements OnClickListener, so tile
		// clicks arrive in onClick.
		mGridView.setAdapter(new GridViewAdapter(mActivity, this));
		if (App.deviceList != null && App.deviceList.size() > 0) {
			if (App.curDevice == null) {
				// With no device chosen yet the last one in the list becomes current, e.g. three
				// devices give index 2.
				App.curDevice = App.deviceList.get(App.deviceList.size() - 1);
			}
		} else {
			showToast("暂无设备");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBaiduMapView.onDestroy();
		mGeoMapView.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
		mBaiduMapView.onPause();
		mGeoMapView.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reading the preference on each resume lets a map change made in settings take effect on
		// return.
		mapType = SPUtil.getDefault(mActivity).getValue("map");
		moveDeviceToMap();
		if (App.curDevice != null) {
			mBarTitle.setText(getString(R.string.cur_device, App.curDevice.nick_name));
		} else {
			mBarTitle.setText(R.string.my_device);
		}
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lyt:
			// gps功能点击事件
			int res = Integer.parseInt(v.getTag().toString());
			if (res == R.drawable.grid_gps_1) {
				Intent intent = new Intent(mActivity, MapActivity.class);
				startActivity(intent);
				
			} else if (res == R.drawable.grid_gps_2) {
				Intent intent = new Intent(mActivity, DeviceTrackActivity.class);
				startActivity(intent);
				
			} else if (res == R.drawable.grid_gps_3) {
				Intent intent = new Intent(mActivity, FenceActivity.class);
				startActivity(intent);
				
			} else if (res == R.drawable.grid_gps_4) {
				// 消息
				Intent intent = new Intent(mActivity, MessageActivity.class);
				startActivity(intent);

			} else if (res == R.drawable.grid_gps_5) {
				// 离线
				Intent intent = new Intent(mActivity,MapOffLineActivity.class);
				startActivity(intent);

			} else if (res == R.drawable.grid_gps_6) {
				// 街景
				if(App.deviceList!=null&&App.deviceList.size()>0){
					Intent intent = new Intent(mActivity,BaiduStreetScapeActivity.class);
					if (App.curDevice == null) {
						App.curDevice = App.deviceList.get(App.deviceList.size() - 1);
					}
					// Street view receives the selected device as an extra, after the same default
					// choice as initData.
					intent.putExtra("device", App.curDevice);
					startActivity(intent);
				}else{
					showToast("暂无设备街景信息");
				}
				

			} else if (res == R.drawable.grid_gps_7) {
				// 我的设备
				Intent intent = new Intent(mActivity, DeviceActivity.class);
				startActivity(intent);
			
			} else if (res == R.drawable.grid_gps_8) {
				//设置
				Intent intent = new Intent(mActivity, SettingActivity.class);
				startActivity(intent);

			} else if (res == R.drawable.grid_gps_9) {
				// 工作模式
				Intent intent = new Intent(mActivity, WorkModeActivity.class);
				startActivity(intent);
				
			} else if (res == R.drawable.grid_gps_10) {
				// 支付
				Intent intent = new Intent(mActivity, PayActivity.class);
				startActivity(intent);
				
			} else if (res == R.drawable.grid_gps_11) {
				// 服务中心
				Intent intent = new Intent(mActivity,ServiceCenterActivity.class);
				startActivity(intent);
				
			} else if (res == R.drawable.grid_gps_12) {
				// 追踪，按地图类型选择界面
				if ("Google Map".equals(mapType)||"谷歌地图".equals(mapType)) {
					Intent intent = new Intent(mActivity,DeviceGeoFollowActivity.class);
					startActivity(intent);
					
				} else {
					Intent intent = new Intent(mActivity,DeviceFollowActivity.class);
					startActivity(intent);
				}
				
			} else if(res == R.drawable.grid_gps_13){
				//短信
				Intent intent = new Intent(mActivity,MessageSettingActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	public void onSuccess() {
		super.onSuccess();

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void doOperationDialog(int dialogType) {
		super.doOperationDialog(dialogType);
		// After the base handling, any dialog type clears the stored login and exits the app.
		SPUtil.getDefault(mActivity).clearLoginInfo();
		App.exitApp();
	}
	
	/**
	 * 设备覆盖物
	 * 
	 */
	public void moveDeviceToMap() {
		// Nothing is drawn, and the old marker stays, when there is no current device, lonlat is
		// null, has no comma after its first character, or is 0,0. lonlat is "lng,lat", e.g.
		// "116.40,39.91" gives lng 116.40 and lat 39.91.
		if (App.curDevice != null) {
			String lonlat = App.curDevice.location.lonlat;
			if(lonlat!=null&&lonlat.indexOf(",")>0){
				double lng = Double.parseDouble(lonlat.split(",")[0]);
				double lat = Double.parseDouble(lonlat.split(",")[1]);
				if(!(lng==0&&lat==0)){
					if ("Google Map".equals(mapType)||"谷歌地图".equals(mapType)) {
						// A null map only shows a toast; the Google view is still made visible but
						// stays empty.
						mGoogleMap = mGeoMapView.getMap();
						mBaiduMapView.setVisibility(View.GONE);
						mGeoMapView.setVisibility(View.VISIBLE);
						if(mGoogleMap==null){
							showToast("install Goole Play Service");
							
						}else{
							// The map views are resumed only here, so they are resumed only on the
							// path that draws a marker.
							mGeoMapView.onResume();
							mGoogleMap.clear();
							//转换gps实际坐标
							double[] lonLat = GpsCorrect.transform(lat, lng);
							com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(
									lonLat[0], lonLat[1]);
							com.google.android.gms.maps.model.BitmapDescriptor bitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.device_car);
							mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().icon(bitmap).position(latLng));
							// 移动镜头到设备位置，缩放级别14
							mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
						}
						
					} else {
						mGeoMapView.setVisibility(View.GONE);
						mBaiduMapView.setVisibility(View.VISIBLE);
						mBaiduMapView.onResume();
						// Clearing first keeps a single device marker on the map.
						baiduMap.clear();
						LatLng latLng1 = new LatLng(lat, lng);
						// 源坐标系
						converter.from(CoordinateConverter.CoordType.GPS);
						// 源坐标
						converter.coord(latLng1);
						// 转换后的目标坐标
						LatLng desLatLng = converter.convert();
						MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(desLatLng, 14);
						
						// Baidu animates to zoom 14 while Google moves there at once.
						baiduMap.animateMapStatus(mapStatus);
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);
						MarkerOptions markerOptions = new MarkerOptions().position(desLatLng).icon(bitmap);
						baiduMap.addOverlay(markerOptions);

					}
				}
			}
		}
	}

	/**
	 * 获取设备列表
	 */
	public synchronized void loadData() {
		// The request runs asynchronously, so synchronized covers only building and sending it,
		// not the callback.
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		Callback callback = new Callback(tag) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Results go to the base fragment's mHandler as ResultCode messages rather than
				// touching views here.
				mHandler.sendEmptyMessage(ResultCode.FAILED);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : " + t);
				// isSuccess, root and message are set by Callback's super.onSuccess, so that call
				// must come first.
				if (isSuccess) {
					JsonArray jsonArrayStr = root.get("dt").getAsJsonArray();
					Gson gson = new Gson();
					ArrayList<DeviceBean> list = gson.fromJson(jsonArrayStr,
							new TypeToken<List<DeviceBean>>(){}.getType());
					// A null or empty list leaves App's list and the store as they were and sends
					// no message.
					if (list != null&&list.size()>0) {
						App.clearDeviceList();
						App.addDeviceToList(list);
						sqlDeviceImpl.clear();
						sqlDeviceImpl.initDevices(list);
						// An existing selection is kept; otherwise the last device in the new list
						// becomes current.
						if (App.curDevice == null) {
							App.curDevice = list.get(list.size() - 1);
						}
						mHandler.sendEmptyMessage(ResultCode.SUCCESS);
					}
				} else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://app.gps-service.example/android/3/s1", params,
				callback);
	}

}
