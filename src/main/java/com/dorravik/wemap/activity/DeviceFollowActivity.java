/*
 * Shows one tracked device on a map and keeps its position current on a timer. onCreate loads the
 * stored interval and starts a background thread that fetches the device's latest location over
 * HTTP at once, then again each time a per-second countdown reaches zero, while a main-thread
 * handler shows the countdown. The success hook onSuccess calls updateDeviceLocation, which
 * converts the GPS fix to map coordinates, moves the marker, appends the point to a track drawn as
 * a polyline and starts a reverse geocode. The resolved address returns as an AddressEvent through
 * EventBus, filling the info text and enabling navigation. The fields beanLocation, points, second
 * and isFlag are touched by the refresh thread, network callbacks and the main thread.
 */
package com.dorravik.wemap.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.Location;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.LocationType;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.event.FollowEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MyGeoCoder;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 在Activity中展示地图时，须调用地图对应生命周期。在onResume中调用MapView.onResume()，
 * 在onPause中调用MapView.onPause()，在onDestroy中调用MapView.onDestroy()。
 */
public class DeviceFollowActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener {

    @ViewInject(id = R.id.map)
    MapView mMapView;

    @ViewInject(click = "onClickHome", id = R.id.actionbar_home)
    ImageView mBarHome;

    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(click = "onClickAction", id = R.id.actionbar_action)
    TextView mBarAction;

    @ViewInject(id = R.id.tv_street)
    TextView mStreet;

    @ViewInject(click = "onClickInfo", id = R.id.device_info)
    LinearLayout mDeiceInfo;

    @ViewInject(id = R.id.tv_playback)
    TextView mPlayBack;

    @ViewInject(id = R.id.tv_follow)
    TextView mFollow;

    @ViewInject(click = "onClickNavigation", id = R.id.tv_navigation)
    TextView mNavigation;

    @ViewInject(id = R.id.tv_refresh_time)
    TextView mRefreshTime;

    @ViewInject(id = R.id.map_action)
    LinearLayout mMapAction;

    @ViewInject(id = R.id.device_name)
    TextView mName;

    @ViewInject(id = R.id.device_address)
    TextView mAddress;

    /**
     * Hidden in onCreate when a device is present.
     */
    @ViewInject(id = R.id.changeRly)
    RelativeLayout mChangeRly;
    // 应用对象
    private App mApp = null;
    /**
     * Account id read from shared preferences and sent as account_id on every location request.
     */
    private String loginId = "";
    // 地图初始化
    private BaiduMap mBaiduMap;
    // 设备信息
    private DeviceBean deviceBean;
    // 共享参数管理
    private SPUtil spUtil = null;
    // 位置信息
    private Location beanLocation = null;
    // 线程状态值
    private volatile boolean isFlag = true;
    // 保存设备位置点
    List<LatLng> points = new ArrayList<LatLng>();
    // 坐标转换，GPS坐标转百度坐标
    CoordinateConverter converter = new CoordinateConverter();

    /**
     * The order of steps matters. EventBus registration comes before the first fetch so the
     * geocoder's AddressEvent has a receiver. initRefreshTime runs before the thread starts so the
     * first countdown uses the stored interval.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化百度地图，在setContentView()前进行
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_device_follow);
        FinalActivity.initInjectedView(this);
        spUtil = SPUtil.getDefault(this);
        loginId = spUtil.getId();
        geoCoder = MyGeoCoder.getInstance();
        mApp = (App) getApplication();

        // 获取设备信息
        deviceBean = App.curDevice;

        // 地图初始化
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 设置marker被点击监听
        mBaiduMap.setOnMarkerClickListener(this);
        // 隐藏指南针
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        // 禁止旋转
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);

        // 界面切换
        mPlayBack.setVisibility(View.GONE);
        mFollow.setVisibility(View.GONE);
        mName.setVisibility(View.GONE);
        mMapAction.setVisibility(View.VISIBLE);
        mStreet.setVisibility(View.GONE);
        mDeiceInfo.setVisibility(View.GONE);
        EventBus.getDefault().register(this);
        Log.e("onCreate", "onCreate..........");

        // 开启刷新线程
        initRefreshTime();
        // The thread starts even when there is no current device; refreshData then returns at once
        // on every tick.
        refreshThread.start();
        if (deviceBean != null) {
            // The initial location is copied from the device so initSnippet can show speed, power
            // and time before the first fetch; the address part shows a loading placeholder.
            beanLocation = deviceBean.location;
            // 显示地址信息
            mAddress.setText(Html.fromHtml(initSnippet("加载中...", deviceBean)));
            mChangeRly.setVisibility(View.INVISIBLE);
            mBarAction.setText(deviceBean.nick_name);
            // 画下箭头
            Drawable drawable = getResources().getDrawable(R.drawable.list_x);
            // 一定要加上这个，不然看不见下拉箭头
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mBarAction.setCompoundDrawables(null, null, drawable, null);
        }
        mBarTitle.setText(R.string.follow);

    }

    /**
     * 地图导航
     *
     * @param view
     */
    public void onClickNavigation(View view) {
        // curAddress stays empty until the first AddressEvent arrives, so tapping navigation
        // before the geocode completes does nothing.
        if (!"".equals(curAddress)) {
            showToast("准备导航,正在定位...");
            mApp.naviCheck(curAddress, deviceBean);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "onResume..........");
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause", "onPause..........");
        mMapView.onPause();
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
     * 位置数据返回成功
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        updateDeviceLocation();
    }

    /**
     * 发生异常
     */
    @Override
    public void onAbnormal() {
        super.onAbnormal();
    }

    /**
     * 数据刷新
     */
    public void refreshData() {
        // With no current device there is nothing to ask for, so no request is made.
        if (deviceBean == null) {
            return;
        }
        // addParams adds the common request parameters first; then the account, the device and a
        // fixed object_id of "1" are appended.
        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account_id", loginId);
        params.put("device_id", deviceBean.device_id);
        params.put("object_id", "1");
        Callback mCallback = new Callback(tag) {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The outcome is reported through mHandler as a FAILED, SUCCESS or ABNORMAL
                // message rather than handled inside the callback.
                mHandler.sendEmptyMessage(ResultCode.FAILED);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                LogUtil.v(tag, "json : " + json);
                if (isSuccess) {
                    Gson gson = new Gson();
                    // The response's "location" node is turned back into JSON text and parsed by
                    // Gson into a Location. If parsing yields null, no message is sent and the map
                    // keeps its last state.
                    String location = root.get("location").toString();
                    beanLocation = gson.fromJson(location, new TypeToken<Location>() {
                    }.getType());
                    if (beanLocation != null) {
                        mHandler.sendEmptyMessage(ResultCode.SUCCESS);
                    }
                } else {
                    // When the server reports failure, its message text travels in msg.obj with
                    // the ABNORMAL code.
                    Message msg = new Message();
                    msg.what = ResultCode.ABNORMAL;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }
        };
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get("http://app.tracker.example/android/2/s1", params, mCallback);
    }

    @Override
    public void onDestroy() {
        // Clearing isFlag ends the refresh loop after its current one-second sleep and stops
        // updateDeviceLocation from drawing. Unregistering pairs with the register call in
        // onCreate.
        super.onDestroy();
        // 结束刷新线程
        isFlag = false;
        EventBus.getDefault().unregister(this);
        // 销毁百度地图mMapView
        mMapView.onDestroy();
        // 清空点位信息
        points.clear();
    }

    /**
     * 更新设备位置
     */
    public void updateDeviceLocation() {
        // Drawing needs a live activity, a map and a lonlat string with a comma after its first
        // character. For example, "116.40,39.90" passes, while "" and ",39.90" are skipped.
        if (isFlag && mBaiduMap != null && beanLocation != null && !"".equals(beanLocation.lonlat)
                && beanLocation.lonlat != null && beanLocation.lonlat.indexOf(",") > 0) {
            // The fresh location is stored on the device so initSnippet and navigation use the new
            // speed, time and status.
            deviceBean.location = beanLocation;
            // The string is ordered longitude then latitude. "116.40,39.90" gives lon 116.40 from
            // index 0 and lat 39.90 from index 1.
            String lonLat[] = beanLocation.lonlat.split(",");
            double lat = Double.parseDouble(lonLat[1]);
            double lon = Double.parseDouble(lonLat[0]);
            LatLng dstLatLng = new LatLng(lat, lon);
            // The shared converter is set to the GPS source before each conversion, and convert()
            // returns the point in the map's own coordinate system.
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(dstLatLng);
            LatLng desLatLng = converter.convert();
            // 加载图片
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
            // 清除上一个位置的Marker，路线随后重画
            mBaiduMap.clear();
            // 在地图上添加Marker，并显示
            Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
            // 设置地图中心点
            MapStatusUpdate mapu = MapStatusUpdateFactory.newLatLngZoom(desLatLng, 16);
            // Zoom level 16 is forced on every update, so any zoom the user chose is reset each
            // refresh.
            mBaiduMap.setMapStatus(mapu);
            // 地图动画
            mBaiduMap.animateMapStatus(mapu);
            // 保存当前点位信息
            points.add(desLatLng);
            // 划线
            drawLine();

            // 地理编码搜索
            geoCoder.searchAddress(desLatLng);
            // 显示详细信息
            showMapAction(initSnippet("", deviceBean), deviceBean.nick_name);
        }
    }

    /**
     * Builds an HTML fragment of four lines joined by br tags: speed with power, location method
     * with online state, fix time, and address (Desc). It is rendered through Html.fromHtml.
     * deviceBean.location must be non-null; a null device gives the loc_over string instead.
     */
    public String initSnippet(String Desc, DeviceBean deviceBean) {
        String snippet = "";
        if (deviceBean != null) {

            StringBuffer sbuffer = new StringBuffer();
            // Long speed strings are cut to six characters, so "12.345678" shows as "12.345km/h";
            // shorter strings are shown as they are.
            if (deviceBean.location.speed.length() > 6) {
                sbuffer.append(getString(R.string.speed)
                        + deviceBean.location.speed.substring(0, 6) + "km/h");
            } else {
                sbuffer.append(getString(R.string.speed) + deviceBean.location.speed
                        + "km/h");
            }
            sbuffer.append("\t"
                    + getString(R.string.device_power, deviceBean.status.power + "%"));
            sbuffer.append("<br/>");

            // The location method is chosen in order. A bds value of "1" means BeiDou; otherwise a
            // loc_way equal to TYPE_GPS shows "GPS"; anything else falls back to the LBS label.
            sbuffer.append(getString(R.string.loc_way)
                    + (("1".equals(deviceBean.location.bds)) ? getString(R.string.beidou) :
                    ((LocationType.TYPE_GPS.equals(deviceBean.location.loc_way)) ? "GPS" : getString(
                            R.string.loc_lbs))));
            sbuffer.append("\t"
                    + getString(R.string.device_status,
                    deviceBean.online.equals("1") ? getString(R.string.device_online) :
                            getString(R.string.device_offline)));
            sbuffer.append("<br/>");

            // A missing time is treated as 0, which formats as the epoch in the device's time
            // zone. A non-numeric time string throws NumberFormatException.
            sbuffer.append(getString(R.string.loc_date)
                    + timeToString(Long.parseLong(deviceBean.location.time == null ? "0"
                    : deviceBean.location.time)));
            sbuffer.append("<br/>");

            sbuffer.append(getString(R.string.address) + Desc);
            snippet = sbuffer.toString();
        } else {
            snippet = getString(R.string.loc_over);
        }
        return snippet;
    }

    /**
     * 绘制路线
     */
    public void drawLine() {
        // A line needs at least two points, so the first fix after start, clear or device change
        // shows only the marker.
        if (points != null && points.size() > 1) {
            // 构建用户绘制折线的Option对象
            OverlayOptions ooPolyline = new PolylineOptions().width(5)
                    .color(Color.rgb(63, 204, 248)).points(points);
            // 在地图上添加折线Option，用于显示
            mBaiduMap.addOverlay(ooPolyline);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * 显示指示窗
     */
    public void showInfoWindow(Marker marker) {
        // 获取infowindow的布局
        View infoView = getLayoutInflater().inflate(R.layout.infowindow_alert, null);
        TextView deviceLocation = (TextView) infoView.findViewById(R.id.device_location);
        ImageView navigation = (ImageView) infoView.findViewById(R.id.img_navigation);
        if (beanLocation != null && beanLocation.address != null
                && !beanLocation.address.equals("")) {

            StringBuffer sbuffer = new StringBuffer();
            if (deviceBean.location.speed.length() > 6) {
                sbuffer.append(getString(R.string.speed)
                        + deviceBean.location.speed.substring(0, 6) + "km/h");
            } else {
                sbuffer.append(getString(R.string.speed) + deviceBean.location.speed
                        + "km/h");
            }
            sbuffer.append("\t"
                    + getString(R.string.device_power, deviceBean.status.power + "%"));
            sbuffer.append("<br/>");

            sbuffer.append(getString(R.string.loc_way)
                    + (("1".equals(deviceBean.location.bds)) ? getString(R.string.beidou) :
                    ((LocationType.TYPE_GPS.equals(deviceBean.location.loc_way)) ? "GPS" : getString(
                            R.string.loc_lbs))));
            sbuffer.append("\t"
                    + getString(R.string.device_status,
                    deviceBean.online.equals("1") ? getString(R.string.device_online) :
                            getString(R.string.device_offline)));
            sbuffer.append("<br/>");

            sbuffer.append(getString(R.string.loc_date)
                    + timeToString(Long.parseLong(deviceBean.location.time == null ? "0"
                    : deviceBean.location.time)));
            sbuffer.append("<br/>");

            sbuffer.append(getString(R.string.address) + beanLocation.address);
            deviceLocation.setText(Html.fromHtml(sbuffer.toString()));

            // The address is copied into a final local so the click listener keeps the value from
            // when the window was built.
            final String address = beanLocation.address;
            navigation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showToast("准备导航,正在定位...");
                    mApp.naviCheck(address, deviceBean);
                }
            });
        } else {
            deviceLocation.setText(R.string.loc_over);
        }
        // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
        InfoWindow mInfoWindow = new InfoWindow(infoView, marker.getPosition(), -100);
        // 显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);

    }

    /**
     * 时间戳格式化为日期字符串
     *
     * @param time
     * @return
     */
    public String timeToString(long time) {
        // time is milliseconds since the epoch, as Date.setTime expects, and it is formatted to
        // minute precision in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        date.setTime(time);
        return formatter.format(date);
    }

    /**
     * 获取刷新时间
     */
    private void initRefreshTime() {
        // The interval is stored as text under "follow_date", in seconds. When it is missing or
        // empty the default is 10; non-numeric text throws NumberFormatException.
        String value = spUtil.getValue("follow_date");
        if (value != null && !"".equals(value)) {
            second = Integer.parseInt(value);
        } else {
            second = 10;// 默认10秒
        }
    }

    /**
     * 当前刷新时间(默认10s)
     */
    private int second = 10;
    /**
     * 刷新线程
     */
    Thread refreshThread = new Thread() {

        // Loop timing starting from 10: each pass sleeps one second, posts a label update and
        // decrements. After ten passes second reaches 0, so the next pass reloads the interval and
        // fetches again. Fetches therefore come about every interval seconds after the immediate
        // first one.
        public void run() {
            Looper.prepare();
            refreshData();// 马上更新
            while (isFlag) {
                try {
                    if (second <= 0) {
                        initRefreshTime();
                        refreshData();
                    }
                    sleep(1 * 1000); // 休眠1秒钟
                    // 使用Handler发送消息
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
     * 更新UI线程
     */
    Handler refreshHandler = new Handler() {

        // refreshHandler was created on the main thread with the activity, so this runs on the UI
        // thread and can safely touch mRefreshTime. second is read when the message is handled, so
        // it may already be decremented.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mRefreshTime.setText(second + getString(R.string.ss));
        }
    };

    /**
     * 事件管理
     *
     * @param event
     */
    public void onEventMainThread(FollowEvent event) {
        // Start resumes the map and fetches at once instead of waiting for the countdown. Stop
        // wipes overlays and the track and pauses the map; the countdown thread keeps running.
        if (event.state == FollowEvent.STATE.FOLLOW_START) {
            Log.e("onStart", "onStart..........");
            mMapView.onResume();
            refreshData();
        } else if (event.state == FollowEvent.STATE.FOLLOW_STOP) {
            Log.e("Stop", "Stop..........");
            mBaiduMap.clear();
            points.clear();
            mMapView.onPause();
        }
    }

    /**
     * 回调地址
     */
    private String curAddress = "";

    /**
     * Remembers the geocoded address for onClickNavigation and rebuilds the info text with it in
     * the address line.
     */
    public void onEventMainThread(AddressEvent event) {
        curAddress = event.address;
        mAddress.setText(Html.fromHtml(initSnippet(event.address, deviceBean)));
    }

    /**
     * 展示地址信息
     *
     * @param content
     * @param name
     */
    public void showMapAction(String content, String name) {
        // content is HTML from initSnippet; the name goes into the device_name format string.
        mAddress.setText(Html.fromHtml(content));
        mName.setText(getString(R.string.device_name, name));
    }

    /**
     * 标题栏返回
     *
     * @param view
     */
    public void onClickHome(View view) {
        finish();
    }

    /**
     * 下拉选择
     *
     * @param view
     */
    public void onClickAction(View view) {
        showDeviceList(mBarAction);
    }

    @Override
    protected void selectDevice(DeviceBean deviceBean) {
        // The track is cleared so the new device's polyline does not connect to the previous
        // device's points. A fetch is then made at once for the new device.
        this.deviceBean = deviceBean;
        mBarAction.setText(deviceBean.nick_name);
        // 清空数据，点位重新展示
        points.clear();
        mBaiduMap.clear();
        refreshData();
    }
}
