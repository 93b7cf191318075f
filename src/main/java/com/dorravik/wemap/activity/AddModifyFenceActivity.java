/*
 * Lets the user create or edit a circular geofence for a device on a Baidu map and save it to the
 * server. The fence is a fixed circle image centred over the map, so panning or zooming changes
 * the fence. Each time the map settles, calcDistance reads the geographic points under the screen
 * centre and under the circle's left edge and writes the centre and radius into the shared
 * fenceBean. Alarm settings come from a choice dialog and from FenceRecTipActivity, which reports
 * back through an EventBus FenceRecEvent. saveData sends the whole bean as query parameters, and
 * the overridden onSuccess posts a FenceAddModifyEvent carrying the bean before closing the
 * screen.
 */
package com.dorravik.wemap.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.AlarmBean;
import com.dorravik.wemap.bean.CircleBean;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.DialogType;
import com.dorravik.wemap.event.FenceAddModifyEvent;
import com.dorravik.wemap.event.FenceRecEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class AddModifyFenceActivity extends BaseActivity implements
		BaiduMap.OnMapStatusChangeListener, View.OnClickListener, BaiduMap.OnMapLoadedCallback {

	/** 1. 添加围栏 */
	public static final int TYPE_ADD = 1;
	/** 2. 编辑围栏 */
	public static final int TYPE_MODIFY = 2;

	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(id = R.id.actionbar_home, click = "onClickHome")
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_action, click = "onClickAction")
	TextView mBarAction;

	@ViewInject(id = R.id.staticCircle)
	ImageView circleImg;
	@ViewInject(id = R.id.tv_radius)
	TextView mTvRadius;
	@ViewInject(id = R.id.fence_name)
	TextView mFenceName;
	@ViewInject(id = R.id.view1, click = "onClickFenceName")
	LinearLayout mFenceNameLyt;
	@ViewInject(id = R.id.fence_tip_type)
	TextView mFenceType;
	@ViewInject(id = R.id.view2, click = "onClickFenceType")
	LinearLayout mFenceTypeLyt;
	@ViewInject(id = R.id.fence_rec_tip)
	TextView mFenceRec;
	@ViewInject(id = R.id.view3, click = "onClickFenceRecTip")
	LinearLayout mFenceRecLyt;

	@ViewInject(id = R.id.map)
	MapView mMapView;
	@ViewInject(id = R.id.zoom_add, click = "onClickAdd")
	ImageView mAdd;
	@ViewInject(id = R.id.zoom_sub, click = "onClickSub")
	ImageView mSub;

	private BaiduMap mBaiduMap;

	private String loginId = "";
	private FenceBean fenceBean = null;
	private String deviceId = "";
	/**
	 * Fence radius in whole metres, taken from the stored radius when editing and from
	 * calcDistance afterwards; refreshRadius and drawCircle both read it.
	 */
	private int distance = 0;
	/**
	 * Half the on-screen circle image size in pixels, set in onCreate to an eighth of the screen
	 * width.
	 */
	private double defaultRadius = 0;
	private float defaultZoom = 18;
	/**
	 * Fence centre in map coordinates; it stays null when adding a fence for a device with no
	 * usable position.
	 */
	LatLng centerLatLng = null;
	private int type;
	

	/**
	 * Indices into the alarm channels (0 SMS, 1 email, 2 call), rec_Space and rec_Max; they go to
	 * FenceRecTipActivity and come back through FenceRecEvent.
	 */
	private int rec_typeIndex = 0;
	private int rec_SpaceIndex = 0;
	private int rec_MaxIndex = 0;
	private int fence_type = 0;

	/**
	 * Reminder intervals in minutes and reminder counts; the server holds them as text, so
	 * initData matches stored values against their string forms.
	 */
	private int[] rec_Space = new int[4];
	private int[] rec_Max = new int[3];
	private EditText radiusNameEd;
	
	/**
	 * Zoom limits, cached as ints in onResume for the zoom buttons.
	 */
	int maxZoom = 0;
	int minZoom = 0;
	CoordinateConverter converter = new CoordinateConverter();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence_add_modify);
		FinalActivity.initInjectedView(this);
		// Registered here and unregistered in onDestroy, so onEventMainThread can receive
		// FenceRecEvent results.
		EventBus.getDefault().register(this);


		// 设置提醒次数时间间隔
		rec_Space[0] = 5;
		rec_Space[1] = 10;
		rec_Space[2] = 15;
		rec_Space[3] = 30;

		// 设置提醒总数
		rec_Max[0] = 1;
		rec_Max[1] = 2;
		rec_Max[2] = 3;

		// 初始化百度地图
		mBaiduMap = mMapView.getMap();
		// 地图加载完成回调接口
		mBaiduMap.setOnMapLoadedCallback(this);
		//添加地图状态监听器，接口用来监听地图状态的变化事件
		mBaiduMap.setOnMapStatusChangeListener(this);
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);// getUiSettings(),获取百度地图的控件对象
		// 设置是否显示默认缩放大小控件 false表示不显示
		mMapView.showZoomControls(false);
		// 获取操作类型（添加或编辑）
		type = getIntent().getIntExtra("type", TYPE_ADD);
		// 获取设备ID
		deviceId = getIntent().getStringExtra("deviceId");
		// Editing: the fence arrives serialized in the intent, and its lonlat is
		// "longitude,latitude", so index 1 is the latitude.
		if (type == TYPE_MODIFY) {
			// 编辑围栏

			fenceBean = (FenceBean) getIntent().getSerializableExtra("fence");

			
			if(fenceBean.circle != null) {
				
				// 纬度 和 经度的转换
				String[] lonlat = fenceBean.circle.lonlat.split(",");
				// With map_type "1" the stored pair is used directly; any other value is treated
				// as COMMON coordinates and converted.
				if(fenceBean.map_type.equals("1")){
					centerLatLng = new LatLng(
							Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0]));

				}else{
					// new 一个 百度地图 转换类
					CoordinateConverter converter = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.COMMON);// 设置源坐标类型
					// 转化 纬度和经度
					LatLng latlng = new LatLng(Double.parseDouble(lonlat[1]),
							Double.parseDouble(lonlat[0]));
					// 设置需要转换的纬度和经度 --设置需要转换的源坐标
					converter.coord(latlng);
					// 执行转换操作并返回转换结果坐标
					centerLatLng = converter.convert();
				}
				// 把 字符串的 半径转成int  
				distance = Integer.parseInt(fenceBean.circle.radius);
				// 在地图上 画圆圈
				drawCircle();
			}
			
			
		} else {
			// 添加围栏
			fenceBean = new FenceBean();
			// Adding: an existing circle bean is reused, otherwise a new one is created, and it is
			// attached to fenceBean at the end of this branch.
			CircleBean circleBean = null;
			if (fenceBean.circle == null)
				circleBean = new CircleBean();
			else {
				circleBean = fenceBean.circle;
			}
			
				if (App.curDevice != null  ) {
					
					// The device location is converted from GPS only for centring the map;
					// circleBean.lonlat keeps the unconverted pair until onMapStatusChangeFinish
					// overwrites it with map coordinates.
					String lonlat = App.curDevice.location.lonlat;
					// indexOf > 0 requires text before the comma, so a missing or malformed
					// location leaves centerLatLng null.
					if(lonlat != null && lonlat.indexOf(",") > 0){
						//纬度 和 经度   
						double lng = Double.parseDouble(lonlat.split(",")[0]);
						double lat = Double.parseDouble(lonlat.split(",")[1]);
						
						// A position of exactly 0,0 is treated as no fix.
						if(lng == 0 && lat == 0){
							//当前设备没有有效位置
						}else{

							//初始化坐标显示必须前要转成百度坐标
							LatLng curDeviceLatLng =  new LatLng(lat,lng);//纬度  经度
							
							//源坐标类型为GPS
							converter.from(CoordinateConverter.CoordType.GPS);
							// sourceLatLng待转换坐标
							converter.coord(curDeviceLatLng);
							//把GPS坐标转成百度坐标
							centerLatLng = converter.convert();
							// 纬度 + 经度
							circleBean.lonlat = String.valueOf(lng) + "," + String.valueOf(lat);
						}
						
						
					}
					
					
				} 
			
		
			fenceBean.circle = circleBean;
		}

		// Runs once fenceBean and its circle exist; through setRecTypeValue it also makes sure
		// fenceBean.alarm is non-null, which saveData relies on.
		initData();

		mBarTitle.setText(R.string.safe_region);
		mBarAction.setText(R.string.save);

		// The circle image is a quarter of the screen width across. On a 1080-pixel screen the
		// radius is 135 px and the image is 270 x 270, centred over the map; calcDistance converts
		// the same 135 px into metres.
		defaultRadius = (App.mScreenWidth / 8);
		RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(
				(int) (defaultRadius * 2), (int) (defaultRadius * 2));
		lP.addRule(RelativeLayout.CENTER_IN_PARENT);
		circleImg.setLayoutParams(lP);

		loginId = SPUtil.getDefault(this).getId();

		MapStatus mMapStatus = new MapStatus.Builder().target(centerLatLng)
				.zoom(defaultZoom).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(u);
	
	}

	private void refreshRadius() {
		// Below 1000 the radius shows in metres, otherwise in kilometres, so 1500 shows as 1.5.
		if (distance < 1000) {
			mTvRadius.setText(getString(R.string.radius) + distance + getString(R.string.m));
		} else {
			float dis = (float) distance / 1000;
			mTvRadius.setText(getString(R.string.radius) + dis + getString(R.string.km));
		}
	}

	private void initData() {
		// alarm_type "1" selects the entry reminder (index 0); any other value selects the leave
		// reminder.
		if (fenceBean != null && fenceBean.alarm != null) {
			// 设置围栏标题
			mFenceName.setText(fenceBean.name);
			// 	报警方式
			if ("1".equals(fenceBean.alarm.alarm_type))
				setTipTypeText(0);
			else
				setTipTypeText(1);
			
			// The first non-empty channel, checked in the order SMS, email, call, sets
			// rec_typeIndex; if all are empty, the index keeps its current value.
			if (!"".equals(fenceBean.alarm.by_sms))
				rec_typeIndex = 0;
			else if (!"".equals(fenceBean.alarm.by_email))
				rec_typeIndex = 1;
			else if (!"".equals(fenceBean.alarm.by_call))
				rec_typeIndex = 2;

			// A rate not found in rec_Space keeps the previous index (0 on first load): rate "15"
			// gives index 2, while "20" stays at 0.
			for (int i = 0; i < rec_Space.length; i++) {
				if (String.valueOf(rec_Space[i]).equals(fenceBean.alarm.rate)) {
					rec_SpaceIndex = i;
					break;
				}
			}

			for (int i = 0; i < rec_Max.length; i++) {
				if (String.valueOf(rec_Max[i]).equals(fenceBean.alarm.limit)) {
					rec_MaxIndex = i;
					break;
				}
			}
		}
		//设置提醒方式
		setRecTypeValue();
		// 刷新半径显示
		refreshRadius();
	}

	private void setRecTypeValue() {
		// Builds the label, such as interval index 1 and count index 2 giving 10 and 3 with their
		// unit strings, and writes the same numbers into the alarm as rate and limit.
		StringBuffer value = new StringBuffer("");
		value.append(rec_Space[rec_SpaceIndex] + getString(R.string.date_min));
		value.append(",");
		value.append(rec_Max[rec_MaxIndex] + getString(R.string.fence_rec_count));

		AlarmBean alarmBean = null;
		if (fenceBean.alarm == null)
			alarmBean = new AlarmBean();
		else {
			alarmBean = fenceBean.alarm;
		}

		alarmBean.rate = String.valueOf(rec_Space[rec_SpaceIndex]);
		alarmBean.limit = String.valueOf(rec_Max[rec_MaxIndex]);
		fenceBean.alarm = alarmBean;
		mFenceRec.setText(value.toString());

	}

	/**画一个圈*/
	private void drawCircle() {
		// Drawn only when editing, to show the saved fence at its stored centre and radius; it
		// stays fixed on the map while the screen image marks the new fence.
		OverlayOptions ooCircle = new CircleOptions()
				.fillColor(Color.argb(100, 233, 101, 154)).center(centerLatLng)
				.stroke(new Stroke(3, Color.rgb(156, 211, 204))).radius(distance);
		mBaiduMap.addOverlay(ooCircle);
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickAction(View v) {
		saveData();
	}

	public void onClickFenceName(View v) {
		showEditNameDialog();
	}
	/**提醒方式*/
	public void onClickFenceType(View v) {
		showTipChooseDialog();
	} 
	/**接收报警信息设置*/
	public void onClickFenceRecTip(View v) {
		showFenceRecTipPage();
	}

	/**保存数据*/
	public void saveData() {
		// The name is read from the label here, so a name confirmed in the dialog reaches
		// fenceBean only through this step.
		showTipsDialogs();
		fenceBean.name = mFenceName.getText().toString();

		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceId);
		if (fenceBean != null) {
			params.put("fence_id", fenceBean.fence_id);
		}
		// fence_type and map_type are fixed at "1", and polygon is always empty, since only the
		// circle parameters describe the area.
		params.put("fence_type", "1");
		params.put("name", fenceBean.name);
		params.put("status", fenceBean.status);
		params.put("alarm_rate", fenceBean.alarm.rate);
		params.put("alarm_limit", fenceBean.alarm.limit);
		params.put("alarm_type", fenceBean.alarm.alarm_type);
		params.put("alarm_by_sms", fenceBean.alarm.by_sms);
		params.put("alarm_by_email", fenceBean.alarm.by_email);
		params.put("alarm_by_call", fenceBean.alarm.by_call);
		params.put("circle_radius", fenceBean.circle.radius);
		params.put("circle_lonlat", fenceBean.circle.lonlat);
		params.put("polygon", "");
		params.put("map_type", "1");

		// A network failure posts FAILED to mHandler. A response flagged successful copies any
		// fence_id from the JSON root into the bean and posts SUCCESS; otherwise ABNORMAL is
		// posted with the server's message.
		Callback callback = new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 保存失败（网络错误）
				mHandler.sendEmptyMessage(ResultCode.FAILED);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.v(tag, "json : " + t);
				if (isSuccess) {
					if (root.has("fence_id")) {
						String fenceId = root.get("fence_id").getAsString();
						fenceBean.fence_id = fenceId;
					}
					fenceBean.device_id = deviceId;

					// 成功结果
					mHandler.sendEmptyMessage(ResultCode.SUCCESS);
					// 失败结果
				} else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://app.tracker.example/android/12/s1", params, callback);
	}

	/**当成功时，重写onSuccess方法*/
	@Override
	public void onSuccess() {
		super.onSuccess();

		// Tells listeners whether the bean is new or edited.
		FenceAddModifyEvent fenceEvent = new FenceAddModifyEvent();
		if (type == TYPE_ADD) {
			fenceEvent.state = FenceAddModifyEvent.STATE.ADD;
		} else {
			fenceEvent.state = FenceAddModifyEvent.STATE.MODIFY;
		}
	
		// Marks the lonlat as coordinates that the direct branch of onCreate reads without
		// conversion on a later edit.
		fenceBean.map_type = "1";
		
		fenceEvent.fenceBean = fenceBean;
		EventBus.getDefault().post(fenceEvent);

		finish();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}
	/**Activity 开始*/
	@Override
	protected void onStart() {
		super.onStart();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView follows the activity lifecycle: it is resumed here, paused in onPause and
		// destroyed in onDestroy.
		mMapView.onResume();
		// Limits are truncated to whole levels, matching the truncated current zoom the zoom
		// buttons compare against.
		maxZoom =(int) mBaiduMap.getMaxZoomLevel();
		minZoom =(int)  mBaiduMap.getMinZoomLevel();
	}

	/**Activity 叫停 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	/**Activity 停止*/
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**Activity 窗口释放*/
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {

	}

	/**用户放开地图 */
	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// After every pan or zoom, the radius and centre are recomputed and the centre is stored
		// as "longitude,latitude" in map coordinates, which is what saveData sends.
		calcDistance();

		CircleBean circleBean = null;
		if (fenceBean.circle == null)
			circleBean = new CircleBean();
		else {
			circleBean = fenceBean.circle;
		}
		circleBean.lonlat = String.valueOf(centerLatLng.longitude) + ","
				+ String.valueOf(centerLatLng.latitude);
		fenceBean.circle = circleBean;
	}

	/** 计算距离 */
	public void calcDistance() {
		// 获取渲染地图视图的高度
		int mapHeight = mMapView.getHeight();
		// 屏幕一半宽度
		int centerWidth = (App.mScreenWidth / 2);
		// 屏幕 一半高度
		int centerHeight = (mapHeight / 2);
		//屏幕 3/8宽度
		int leftWidth = (App.mScreenWidth / 8 * 3);
		// 屏幕 一半高度
		int leftHeight = (mapHeight / 2);
		
		// 根据屏幕x, y坐标获取地理坐标
		centerLatLng = mBaiduMap.getProjection().fromScreenLocation(
				new Point(centerWidth, centerHeight));
		// 根据屏幕x, y坐标获取地理坐标
		LatLng leftLatLng = mBaiduMap.getProjection().fromScreenLocation(
				new Point(leftWidth, leftHeight));
		// 两点之间的距离  单位：米  
		distance = (int) DistanceUtil.getDistance(leftLatLng, centerLatLng);
		// The centre and a point three-eighths across, both at half the map height, are projected
		// to map coordinates and are one eighth of the screen width apart, the image's radius. On
		// a 1080-pixel screen that is x 540 and x 405, so distance is the ground length of 135 px
		// in metres. This needs a laid-out map, hence the first call from onMapLoaded.
		CircleBean circleBean = null;
		if (fenceBean.circle == null)
			circleBean = new CircleBean();
		else {
			circleBean = fenceBean.circle;
		} 
		//设定圆的半径
		circleBean.radius = String.valueOf(distance);
		fenceBean.circle = circleBean;
		//刷新
		refreshRadius();
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {

	}

	/**
	 * 显示输入提交框
	 */
	private void showEditNameDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.add_radius_dialog, null, false);

		Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();

		TextView title  = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.fence_name);
		// Holds the newest dialog's field so that onClick's quick-fill presets write into it.
		radiusNameEd = (EditText) view.findViewById(R.id.radius_name);

		TextView homeTv = (TextView) view.findViewById(R.id.home);
		TextView company = (TextView) view.findViewById(R.id.company);
		TextView schoolTv = (TextView) view.findViewById(R.id.school);

		// Home, company and school taps go to this activity's onClick, which fills in the matching
		// preset name.
		homeTv.setOnClickListener(this);
		company.setOnClickListener(this);
		schoolTv.setOnClickListener(this);

		radiusNameEd.setText("");

		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
		public void onClick(View v) {
			// Only the label changes here; fenceBean gets the name when saveData runs.
			String text = radiusNameEd.getText().toString();
			mFenceName.setText(text);
			dialog.cancel();
		}
	});

}

	private void showTipChooseDialog() {
		String[] args = {
				getString(R.string.fence_into_tip),
				getString(R.string.fence_leave_tip) };
		// Index 0 is the entry reminder and 1 the leave reminder; the choice returns through
		// doArrayDialog.
		showArrayChooseDialog(getString(R.string.fence_tip_type), args, 0, DialogType.TYPE_FENCE_TYPE);
	}

	private void setTipTypeText(int index) {
		AlarmBean alarmBean = null;
		if (fenceBean.alarm == null)
			alarmBean = new AlarmBean();
		else {
			alarmBean = fenceBean.alarm;
		}
		// Index 0 stores alarm_type "1" and index 1 stores "2"; any other index leaves the type
		// and label unchanged but still attaches the alarm bean.
		switch (index) {
		case 0:
			mFenceType.setText(getString(R.string.fence_into_tip));
			alarmBean.alarm_type = "1";
			break;
		case 1:
			mFenceType.setText(getString(R.string.fence_leave_tip));
			alarmBean.alarm_type = "2";
			break;
		}
		fenceBean.alarm = alarmBean;
	}

	private void showFenceRecTipPage() {

		// Only the indices are passed; the chosen settings return as a FenceRecEvent, not as an
		// activity result.
		Intent intent = new Intent(this, FenceRecTipActivity.class);
		intent.putExtra("rec_type_index", rec_typeIndex);
		intent.putExtra("rec_space_index", rec_SpaceIndex);
		intent.putExtra("rec_max_index", rec_MaxIndex);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			radiusNameEd.setText(R.string.safe_region_radius_name_home);
			break;
		case R.id.company:
			radiusNameEd.setText(R.string.safe_region_radius_name_company);
			break;
		case R.id.school:
			radiusNameEd.setText(R.string.safe_region_radius_name_school);
			break;
		}
	}

	/**
	 * Only the chosen channel's field is overwritten; the other channel fields keep their values,
	 * and initData reads them back with SMS ahead of email and call.
	 */
	public void onEventMainThread(FenceRecEvent event) {
		rec_typeIndex = event.rec_typeIndex;
		rec_SpaceIndex = event.rec_SpaceIndex;
		rec_MaxIndex = event.rec_MaxIndex;

		AlarmBean alarmBean = null;
		if (fenceBean.alarm == null)
			alarmBean = new AlarmBean();
		else {
			alarmBean = fenceBean.alarm;
		}

		if (rec_typeIndex == 0)
			alarmBean.by_sms = event.recTypeValue;
		else if (rec_typeIndex == 1)
			alarmBean.by_email = event.recTypeValue;
		else if (rec_typeIndex == 2)
			alarmBean.by_call = event.recTypeValue;

		fenceBean.alarm = alarmBean;

		// Rebuilds the label and copies the new rate and limit into the alarm.
		setRecTypeValue();
	}

	@Override
	public void onMapLoaded() {
		// The first measurement waits for the map to load, so the initial radius matches the
		// starting zoom.
		calcDistance();
		
		
	}
	/**放大*/
	public void onClickAdd(View v) {
		
		
		 // The current zoom is truncated (18.6 becomes 18) and compared with the cached maximum;
		 // the map itself zooms one step through zoomIn, and defaultZoom only tracks the level.
		 defaultZoom =  (int) mBaiduMap.getMapStatus().zoom;
		 
		 if(defaultZoom < maxZoom){
			 //当前级别小于地图最大放大级别
			 defaultZoom += 1;
			 MapStatusUpdate mapStatus=MapStatusUpdateFactory.zoomIn();
		      mBaiduMap.animateMapStatus(mapStatus);
		 }else{
			 showToast("地图已经缩放到最大！");
		 }
		
	}

	public void onClickSub(View v) {
	
		 // Mirrors onClickAdd, checked against the cached minimum zoom.
		 defaultZoom =  (int) mBaiduMap.getMapStatus().zoom;
		 
		 if(defaultZoom > minZoom){
			//当前级别大于地图最小缩放级别
			 defaultZoom -= 1;
			 MapStatusUpdate mapStatus=MapStatusUpdateFactory.zoomOut();
			 
		     mBaiduMap.animateMapStatus(mapStatus);
			 
		 }else{
			 showToast("地图已经缩放到最小！");
		 }
		 
		 
		
	}
	
	
	@Override
	public void doArrayDialog(int type, int index) {
		// Records the chosen index and applies it to the label and alarm_type before the base
		// class handles the dialog.
		fence_type = index;
		setTipTypeText(index);
		super.doArrayDialog(type, index);
	}

}
