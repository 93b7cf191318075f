/*
 * Shows a home grid of feature tiles above a map that marks the current tracked device, and sends
 * each tile tap to its screen. onCreate injects the views, reads the saved account id and prepares
 * both a Google and a Baidu map view. initData then records screen metrics in App and picks a
 * default device. Each onResume rereads the saved "map" preference and calls moveDeviceToMap,
 * which shows only the matching map and centres it on the device. The current device, the device
 * list and the screen metrics are static App fields shared with other screens; loadData refreshes
 * that list from the server and reports the outcome through mHandler.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * initData passes this activity to the grid adapter as its click listener, so tile taps arrive in
 * onClick.
 */
public class MainGPSGridActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.main_grid)
    GridView mGridView;

    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    /**
     * Both map views sit in one layout; moveDeviceToMap hides one and shows the other according to
     * mapType.
     */
    private com.google.android.gms.maps.MapView mGeoMapView;
    private GoogleMap mGoogleMap;
    private BaiduMap baiduMap;
    private MapView mBaiduMapView;
    /**
     * This is reread on every onResume. Either Google-map label selects the Google path; any other
     * value, including null, falls through to Baidu.
     */
    private String mapType;
    /**
     * One converter is reused for every Baidu redraw, and its source type is set to GPS before
     * each conversion.
     */
    private CoordinateConverter converter = new CoordinateConverter();

    private String loginId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gps_grid);
        FinalActivity.initInjectedView(this);
        loginId = SPUtil.getDefault(this).getId();
        mGeoMapView = (com.google.android.gms.maps.MapView) findViewById(R.id.geomap);
        // The Google MapView needs its lifecycle forwarded, starting with onCreate and the saved
        // state. onPause and onDestroy below continue that forwarding.
        mGeoMapView.onCreate(savedInstanceState);
        mBaiduMapView = (MapView)findViewById(R.id.baidumap);
        baiduMap = mBaiduMapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMapView.showZoomControls(false);
        initData();
    }

    /**
     * Stores the display size and density in static App fields, attaches the tile adapter with
     * this activity as listener, and makes sure a current device is chosen when any exist.
     */
    private void initData() {
        // 屏幕密度，分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        App.mScreenWidth  = metric.widthPixels; // 屏幕宽度（像素）
        App.mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
        App.mDensity  = metric.density;  // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        mGridView.setAdapter(new GridViewAdapter(this, this));
        if (App.deviceList != null && App.deviceList.size() > 0) {
            if (App.curDevice == null) {
                // Defaults to the last device in the list and keeps a choice that already exists.
                // For example, with three devices and none chosen, index 2 becomes current.
                App.curDevice = App.deviceList.get(App.deviceList.size() - 1);
            }
        } else {
            // An empty or null list only produces a toast and App.curDevice is left as it was;
            // with no current device, moveDeviceToMap draws nothing.
            showToast("暂无设备");
        }
    }

    @Override
    protected void onResume() {
        // Read before moveDeviceToMap because it decides which map is shown, so a preference
        // changed elsewhere takes effect when this screen returns.
        mapType = SPUtil.getDefault(this).getValue("map");
        moveDeviceToMap();
        MobclickAgent.onResume(this);
        if (App.curDevice != null) {
            mBarTitle.setText(getString(R.string.cur_device, App.curDevice.nick_name));
        } else {
            mBarTitle.setText(R.string.my_device);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both map views are paused here, whichever one moveDeviceToMap resumed.
        mBaiduMapView.onPause();
        mGeoMapView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaiduMapView.onDestroy();
        mGeoMapView.onDestroy();
        App.exitApp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt:
                // Each tile's tag holds its drawable resource id as text. Tiles are identified by
                // matching that id against the grid icons, not by their grid position.
                int res = Integer.parseInt(v.getTag().toString());
                if (res == R.drawable.grid_gps_1) {
                    // 位置查询
                    Intent intent = new Intent(this, MapActivity.class);
                    
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_2) {
                    // 轨迹查询
                    Intent intent = new Intent(this, DeviceTrackActivity.class);
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_3) {
                    // 电子围栏
                    Intent intent = new Intent(this, FenceActivity.class);
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_4) {
                    // 信息中心
                    Intent intent = new Intent(this, MessageActivity.class);
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_5) {
                    // 离线地图
                    Intent intent = new Intent(this, MapOffLineActivity.class);
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_6) {
                    // 设备街景
                    if (App.deviceList != null && App.deviceList.size() > 0) {
                        Intent intent = new Intent(this, BaiduStreetScapeActivity.class);
                        if (App.curDevice == null) {
                            App.curDevice = App.deviceList.get(App.deviceList.size() - 1);
                        }
                        intent.putExtra("device", App.curDevice);
                        startActivity(intent);
                    } else {
                        showToast("暂无设备街景信息");
                    }

                } else if (res == R.drawable.grid_gps_7) {
                    // 我的设备
                    Intent intent = new Intent(this, DeviceActivity.class);
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_8) {
                    // 我的设置
                    Intent intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_9) {
                    // 工作模式
                    Intent intent = new Intent(this, WorkModeActivity.class);
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_10) {
                    // 支付中心
                    Intent intent = new Intent(this, PayActivity.class);
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_11) {
                    // 售后服务
                    Intent intent = new Intent(this, ServiceCenterActivity.class);
                    startActivity(intent);
                } else if (res == R.drawable.grid_gps_12) {
                    // 设备跟随
                    if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
                        Intent intent = new Intent(this, DeviceGeoFollowActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, DeviceFollowActivity.class);
                        startActivity(intent);
                    }
                } else if (res == R.drawable.grid_gps_13) {
                    // 消息推送
                    Intent intent = new Intent(this, MessageSettingActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void doOperationDialog(int dialogType) {
        super.doOperationDialog(dialogType);
        SPUtil.getDefault(this).clearLoginInfo();
        App.exitApp();
    }

    /**
     * Draws the current device on the map that mapType selects and centres on it at zoom 14. The
     * location string is "longitude,latitude", so "114.05,22.54" gives lng 114.05 and lat 22.54.
     * Nothing is drawn when there is no current device or the string has no comma after its first
     * character.
     */
    public void moveDeviceToMap() {
        if (App.curDevice != null) {
            String lonlat = App.curDevice.location.lonlat;
            if (lonlat != null && lonlat.indexOf(",") > 0 ) {
                double lng = Double.parseDouble(lonlat.split(",")[0]);
                double lat = Double.parseDouble(lonlat.split(",")[1]);
                // A position of 0,0 is treated as no fix, and the map is left as it was.
                if (lng == 0 && lat == 0) {
                    return;
                }
                if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
                    // The Google view is made visible before the null check. When getMap gives
                    // null, as happens without Google Play services, the user sees that view
                    // together with the toast.
                    mGoogleMap = mGeoMapView.getMap();
                    mBaiduMapView.setVisibility(View.GONE);
                    mGeoMapView.setVisibility(View.VISIBLE);
                    if (mGoogleMap == null) {
                        Toast.makeText(this, "install Goole Play Service", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the map that is actually shown is resumed.
                    mGeoMapView.onResume();
                    // GpsCorrect.transform is called with latitude first; its result is read as
                    // [0] latitude and [1] longitude for the Google marker.
                    double[] lonLat = GpsCorrect.transform(lat, lng);
                    com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lonLat[0], lonLat[1]);
                    com.google.android.gms.maps.model.BitmapDescriptor bitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.device_car);
                    // Clearing first keeps a single device marker across repeated onResume calls;
                    // baiduMap.clear below does the same on the Baidu side.
                    mGoogleMap.clear();
                    mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().icon(bitmap).position(latLng));
                    // 地图到设备
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                } else {
                    mGeoMapView.setVisibility(View.GONE);
                    mBaiduMapView.setVisibility(View.VISIBLE);
                    mBaiduMapView.onResume();
                    baiduMap.clear();
                    LatLng latLng = new LatLng(lat, lng);
                    // Baidu maps use their own coordinate system, so the raw GPS point is
                    // converted before it is used for the camera and the marker.
                    converter.from(CoordinateConverter.CoordType.GPS);
                    converter.coord(latLng);
                    LatLng desLatLng = converter.convert();
                    // 定义地图状态
                    MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(desLatLng, 14);
                    baiduMap.animateMapStatus(mapStatus);
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);
                    MarkerOptions markerOptions = new MarkerOptions().position(desLatLng).icon(bitmap);// 创建标注
                    baiduMap.addOverlay(markerOptions);
                }
            }
        }
    }

    /**
     * 从服务器加载设备列表数据
     */
    public synchronized void loadData() {
        // Shared parameters come from addParams, then account_id from the saved login.
        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account_id", loginId);
        Callback cb = new Callback(tag) {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mHandler.sendEmptyMessage(ResultCode.FAILED);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtil.v(tag, "json : " + t);
                // isSuccess, root and message are Callback fields, read after super.onSuccess has
                // handled the body; the device array sits under the "dt" key.
                if (isSuccess) {
                    JsonArray jsonArrayStr = root.get("dt").getAsJsonArray();
                    Gson gson = new Gson();
                    ArrayList<DeviceBean> list = gson.fromJson(jsonArrayStr, new TypeToken<List<DeviceBean>>() {
                    }.getType());
                    // A null or empty array changes nothing and posts no message. Otherwise the
                    // in-memory list and the local device table are both replaced with the same
                    // devices.
                    if (list != null && list.size() > 0) {
                        App.clearDeviceList();
                        App.addDeviceToList(list);
                        sqlDeviceImpl.clear();
                        sqlDeviceImpl.initDevices(list);

                        // An existing current device is kept; otherwise the last entry of the new
                        // list becomes current.
                        if (App.curDevice == null) {
                            App.curDevice = list.get(list.size() - 1);
                        }
                        mHandler.sendEmptyMessage(ResultCode.SUCCESS);
                    }
                } else {
                    // A server-side rejection posts ABNORMAL with the server's message as the
                    // payload.
                    Message msg = new Message();
                    msg.what = ResultCode.ABNORMAL;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }
        };
        FinalHttp fh = new FinalHttp();
        fh.get("http://app.tracker-server.example/android/3/s1", params, cb);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
    }
}
