/*
 * Application subclass that starts the map SDKs, crash reporting and a periodic location client at
 * launch, and holds app-wide static state: the device list with an id-keyed index, screen metrics
 * and the latest coordinates. Location callbacks write the static lat/lon. naviCheck clears those
 * coordinates, restarts location and spawns a polling thread. That thread waits about ten seconds
 * for a fix, then messages a main-thread Handler, which either opens Baidu Map driving directions
 * or shows a failure toast. Open activities are tracked through soft references so exitApp can
 * finish them, and preference defaults are seeded on every start.
 */
package com.dorravik.wemap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.event.LocationEvent;
import com.dorravik.wemap.tools.SPUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class App extends Application {

	private String deviceNaviAddress;
	private String deviceNavipoint;
	private double lats;
	private double lons;
	public static final int IMG_WIDTH_HEIGHT = 50;
	/**
	 * Soft references allow the entries' activities to be collected, so every reader must check
	 * get() for null.
	 */
	private static List<SoftReference<Activity>> activitys = new ArrayList<SoftReference<Activity>>();
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public static float mDensity; // 屏幕密度
	public static int mScreenHeight;// 屏幕高度
	public static int mScreenWidth;// 屏幕宽度
	/**
	 * deviceList keeps insertion order while hm indexes the same objects by device_id; the add and
	 * remove methods update both. A duplicate id leaves two list entries but only the last one in
	 * hm.
	 */
	public static List<DeviceBean> deviceList = new ArrayList<DeviceBean>();
	public static HashMap<String, DeviceBean> hm = new HashMap<String, DeviceBean>();
	public static DeviceBean curDevice;
	public static Map<String, View> headMp = new HashMap<String, View>();
	/**
	 * Written by the location callback and polled from MyThread on another thread, hence volatile;
	 * 0 means no fix yet.
	 */
	public static volatile double lon=0, lat = 0;// 经度,纬度
	public static int curIndex = 0;
	public static App mApp = null;

	private void init() {
		SPUtil sp = SPUtil.getDefault(this);
		String follow_date = sp.getValue("follow_date");
		String listen_date = sp.getValue("listen_date");
		// follow_date becomes "10" only when it is unset, while listen_date becomes "15" when
		// unset or when it holds "60".
		if ("".equals(follow_date)) {// 第一次添加的
			sp.setValue("follow_date", "10");
		}
		if ("".equals(listen_date) || "60".equals(listen_date)) {
			sp.setValue("listen_date", "15");
		}
	}

	public BMapManager mBMapManager;

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
		MapsInitializer.initialize(getApplicationContext());
		mApp = this;
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		// Applies the options in initLocation, then starts requests every 5000 ms.
		startLoc();

		// The no-argument Handler binds to the thread running onCreate, the main thread, so its
		// toasts and activity launches run there. naviCheck needs this field to be set.
		myTimeHandler = new MyTimeHandler();
		init();

	}

	/**
	 * Appends to the existing entries rather than replacing them, indexes each bean by id and
	 * resets curIndex to 0; a null list changes nothing.
	 */
	public static void addDeviceToList(List<DeviceBean> mList) {
		if (mList != null) {
			deviceList.addAll(mList);
			for (int i = 0; i < mList.size(); i++) {// 为了方便查找
				DeviceBean mDevice = mList.get(i);
				hm.put(mDevice.device_id, mDevice);
			}
			curIndex = 0;
		}
	}

	/**
	 * Unlike the list variant, this leaves curIndex unchanged.
	 */
	public static void addDeviceToList(DeviceBean deviceBean) {
		if (deviceBean != null) {
			deviceList.add(deviceBean);
			hm.put(deviceBean.device_id, deviceBean);
		}
	}

	public static void removeDeviceFromList(String device_id) {
		if (device_id != null) {
			// The bean is fetched before removal so the same object can then be removed from
			// deviceList.
			DeviceBean deviceBean = hm.get(device_id);
			hm.remove(device_id);
			deviceList.remove(deviceBean);
		}
	}

	/**
	 * Copies six fields into the bean already stored, so both deviceList and hm see the update;
	 * the id must already be present in hm.
	 */
	public static void modifyDeviceToList(DeviceBean deviceBean) {

		DeviceBean tempdeviceBean = hm.get(deviceBean.device_id);
		tempdeviceBean.head_icon = deviceBean.head_icon;
		tempdeviceBean.location = deviceBean.location;
		tempdeviceBean.nick_name = deviceBean.nick_name;
		tempdeviceBean.online = deviceBean.online;
		tempdeviceBean.sim_mobile = deviceBean.sim_mobile;
		tempdeviceBean.status = deviceBean.status;

	}

	public static void clearDeviceList() {
		deviceList.clear();
		hm.clear();
	}

	public void initEngineManager(Context context) {
		// The manager is created only on the first call, but init runs on every call; a false
		// result shows a long toast.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(getApplicationContext());
		}

		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(getApplicationContext(), "BMapManager  初始化错误!",
					Toast.LENGTH_LONG).show();
		}
	}

	public void addActivityToList(Activity activity) {
		activitys.add(new SoftReference<Activity>(activity));
	}

	public void removeActivity(Activity activity) {
		if (activitys != null) {
			// 列表中保存的是软引用, 需按引用的对象查找
			for (Iterator<SoftReference<Activity>> it = activitys.iterator(); it.hasNext();) {
				if (it.next().get() == activity) {
					// Removing through the iterator avoids concurrent-modification failure; every
					// entry referring to this activity is removed.
					it.remove();
				}
			}
		}
	}

	public static void exitApp() {
		// Finishes each activity still reachable; the list itself is not cleared here.
		for (SoftReference<Activity> ref : activitys) {
			Activity temp = ref.get();
			if (temp != null) {
				temp.finish();
			}
		}
	}

	public void naviCheck(String address, final DeviceBean deviceBean) {

		if (address != null && !"".equals(address)) {
			// bd_lonlat holds "lon,lat": "116.40,39.91" gives lons 116.40 and lats 39.91. The
			// address only gates this branch and is otherwise just stored.
			String[] lonlats = deviceBean.location.bd_lonlat.split(",");
			deviceNaviAddress = address;
			lats = Double.parseDouble(lonlats[1]);
			lons = Double.parseDouble(lonlats[0]);

			// Zeroing first makes MyThread wait for a fresh callback instead of using an old fix.
			lat = lon = 0;// 重置,要不然一开始没定位到, 直接使用了以前的坐标
			mLocationClient.start();
			new MyThread().start();

		} else {
			Toast.makeText(this, "设备地址不对,或没有位置信息", 2000).show();
		}

	}

	/**
	 * Checks once per second. Both coordinates non-zero sends message 0. After ten sleeps, time
	 * reaches 10 and message 1 is sent, about ten seconds in all. Both exits reset time to 0 for
	 * the next run.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			timeFlag = true;

			while (timeFlag) {
				if (lat != 0 && lon != 0) {
					timeFlag = false;
					time = 0;
					myTimeHandler.sendEmptyMessage(0);
					break;
				} else if (time >= 10) {
					timeFlag = false;
					time = 0;
					myTimeHandler.sendEmptyMessage(1);
					break;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time++;
			}
		}
	}

	/**
	 * Shared between MyThread and the App instance, hence volatile.
	 */
	volatile int time = 0;
	volatile boolean timeFlag = true;

	class MyTimeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 means a fix arrived and navigation starts; 1 means the wait timed out.
			switch (msg.what) {
			case 0: // 百度
				startNavi();
				break;

			case 1:

				Toast.makeText(App.this, "定位失败,请确认手机的网络或GPS是否正常！",
						2000).show();

				break;

			default:
				break;
			}
		}
	}

	CoordinateConverter converter = new CoordinateConverter();

	public void startNavi() {
		StringBuffer locationBuffer = new StringBuffer("");
		// Builds an intent URI for driving directions from the current lat,lon to lats,lons. The
		// #Intent;...;end suffix names the scheme and target package that Intent.getIntent parses.
		locationBuffer.append("intent://map/direction?");
		locationBuffer.append("origin=latlng:");
		locationBuffer.append(lat + "," + lon);// 小箭头坐标
		locationBuffer.append("|name:" + "导航");// 此处可随意填写标记名称
		locationBuffer.append("&destination=" + lats + "," + lons);
		locationBuffer.append("&mode=driving");
		locationBuffer.append("&referer=Autohome|GasStation"
				+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
		try {
			Intent intent = Intent.getIntent(locationBuffer.toString());
			if (isInstallByread("com.baidu.BaiduMap")) {
				// Starting from the application context rather than an activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			} else {
				Toast.makeText(this, "没有安装百度地图客户端", 2000).show();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开谷歌地图并导航
	 * 
	 * @param address
	 *            目的地地址
	 */
	public void startGeoNavi(String address) {

		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);

		StringBuffer locationBuffer = new StringBuffer("");
		locationBuffer.append("http://maps.google.com/maps?");
		locationBuffer.append("daddr=");
		// The address is appended as given to form the daddr parameter of the Google Maps URL.
		locationBuffer.append(address);
		Uri uri = Uri.parse(locationBuffer.toString());
		intent.setData(uri);
		startActivity(intent);
	}

	private boolean isInstallByread(String packageName) {
		// Counts a package as installed when its /data/data directory exists.
		return new File("/data/data/" + packageName).exists();
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {

		}

	}

	public MyTimeHandler myTimeHandler;

	/**
	 * 初始化定位配置
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		// Results come in the bd09ll coordinate type, so lat/lon share the system named in the
		// navigation URI.
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		int span = 5000;
		// While started, the client requests a location every 5000 ms.
		option.setScanSpan(span);// 设置发起定位请求的间隔
		option.setOpenGps(true);// 设置使用gps
		// The location process is kept alive when stop() is called.
		option.setIgnoreKillProcess(true);// 设置是否在stop的时候杀死定位进程
		mLocationClient.setLocOption(option);
	}

	public void stopLoc() {
		mLocationClient.stop();
	}

	public void startLoc() {
		initLocation();
		mLocationClient.start();
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			// The assignments inside append are what update the shared static coordinates on each
			// callback, whatever the location type.
			sb.append(lat = location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(lon = location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			// Only GPS fixes post a LocationEvent carrying the speed on the default EventBus.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {

				LocationEvent mLocationEvent = new LocationEvent();
				mLocationEvent.speedValue = location.getSpeed();
				EventBus.getDefault().post(mLocationEvent);

				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				// 运营商信息
				sb.append("\noperationers : ");
				sb.append(location.getOperators());

			}
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {
		}

	}
}
