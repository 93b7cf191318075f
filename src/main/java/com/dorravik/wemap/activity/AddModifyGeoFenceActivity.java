/*
 * Lets the user add a new circular geofence or edit an existing one on a map, then sends it to a
 * server. The fence circle is a fixed image centred over the map, so the fence centre is always
 * the map centre and its radius is however many metres that image spans. Each camera move
 * recomputes both and stores them in fenceBean. The fence name comes from a dialog, the
 * enter/leave alarm type from a choice dialog, and the alarm rate, limit and contact from a
 * separate screen that answers with a FenceRecEvent. saveData sends every field, and onSuccess
 * then posts a FenceAddModifyEvent and closes the screen.
 */
package com.dorravik.wemap.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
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

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.AlarmBean;
import com.dorravik.wemap.bean.CircleBean;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.DialogType;
import com.dorravik.wemap.event.FenceAddModifyEvent;
import com.dorravik.wemap.event.FenceRecEvent;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * The three listener interfaces let the map report camera moves and map load, and let the name
 * dialog's preset buttons reach onClick.
 */
public class AddModifyGeoFenceActivity extends BaseActivity implements
		GoogleMap.OnCameraChangeListener, View.OnClickListener, GoogleMap.OnMapLoadedCallback {
	
	/**
	 * Read from the "type" intent extra; any value other than TYPE_MODIFY takes the add path.
	 */
	public static final int TYPE_ADD = 0x01;
	public static final int TYPE_MODIFY = 0x02;
	
	/**
	 * The click attribute of each ViewInject names the handler method that initInjectedView binds,
	 * so renaming a handler such as onClickAdd unbinds it.
	 */
	@ViewInject(id = R.id.geomap)
	MapView mMapView;
	@ViewInject(id = R.id.staticCircle)
	ImageView circleImg;
	@ViewInject(click = "onClickAdd", id = R.id.zoom_add)
	ImageView mAdd;

	@ViewInject(click = "onClickSub", id = R.id.zoom_sub)
	ImageView mSub;

	@ViewInject(id = R.id.fence_name)
	TextView mFenceName;
	@ViewInject(click = "onClickFenceName", id = R.id.view1)
	LinearLayout mFenceNameLyt;

	@ViewInject(id = R.id.fence_tip_type)
	TextView mFenceType;
	@ViewInject(click = "onClickFenceType", id = R.id.view2)
	LinearLayout mFenceTypeLyt;

	@ViewInject(id = R.id.fence_rec_tip)
	TextView mFenceRec;
	@ViewInject(click = "onClickFenceRecTip", id = R.id.view3)
	LinearLayout mFenceRecLyt;

	@ViewInject(id = R.id.tv_radius)
	TextView mTvRadius;

	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;

	private GoogleMap mGoogleMap;
	private String loginId = "";
	private FenceBean fenceBean = null;
	private String deviceId = "";
	private int type;
	/**
	 * Fence radius in whole metres, set from the saved fence when editing and recomputed by
	 * calcDistance on each camera change.
	 */
	private int distance = 0;
	/**
	 * Screen radius in pixels of the centre circle image, a quarter of the screen width.
	 */
	private double defaultRadius = 0;
	private float defaultZoom = 16f;
	
	LatLng centerLatLng = null;
	
	private EditText radiusNameEd;
    /**
     * Index of the alarm contact kind: 0 SMS, 1 email, 2 call.
     */
    private int rec_typeIndex = 0;
    private int rec_SpaceIndex = 0;
    private int rec_MaxIndex = 0;
    private int fence_type = 0;
    /**
     * Alarm interval choices in minutes; rec_SpaceIndex selects one.
     */
    private int[] rec_Space = new int[4]; // [5,10,15,30]
    /**
     * Alarm count limits 1 to 3; rec_MaxIndex selects one.
     */
    private int[] rec_Max = new int[3];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geo_fence_add_modify);
		// Must run before any injected view is used, or those fields stay null.
		FinalActivity.initInjectedView(this);
		// Registered here and unregistered in onDestroy so onEventMainThread gets FenceRecEvent
		// results.
		EventBus.getDefault().register(this);

		rec_Space[0] = 5;
		rec_Space[1] = 10;
		rec_Space[2] = 15;
		rec_Space[3] = 30;
		
		rec_Max[0] = 1;
		rec_Max[1] = 2;
		rec_Max[2] = 3;
		
		// MapView needs its lifecycle calls forwarded, which is why the later callbacks pass each
		// one on.
		mMapView.onCreate(savedInstanceState);
		mGoogleMap = mMapView.getMap();
		if (mGoogleMap != null) {
			mGoogleMap.getUiSettings().setCompassEnabled(false);
			mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
			mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
			// Kept for the zoom buttons, which compare against these limits.
			maxZoom = mGoogleMap.getMaxZoomLevel();
			minZoom = mGoogleMap.getMinZoomLevel();
			// 获取添加或者修改
			type = getIntent().getIntExtra("type", TYPE_ADD);
			//获取设备信息
			deviceId = getIntent().getStringExtra("deviceId");
			/**
			 * 修改相关信息
			 */
			if (type == TYPE_MODIFY) {
				// 获取电子围栏相关信息
				fenceBean = (FenceBean) getIntent().getSerializableExtra("fence");
				if (fenceBean.circle != null) {
					// Stored as "lon,lat", so index 1 is the latitude and index 0 the longitude.
					String[] centerloc = fenceBean.circle.lonlat.split(",");
					//判断是否是百度地图，如果是，需要换算
					if (fenceBean.map_type.equals("1")) {
						// Coordinates saved with map_type "1" are converted with GpsCorrect.bd2gcj
						// before the map shows them.
						double[] gcj_wgs = GpsCorrect.bd2gcj(new double[] {
							Double.parseDouble(centerloc[1]),
							Double.parseDouble(centerloc[0]) });
						centerLatLng = new LatLng(gcj_wgs[0], gcj_wgs[1]);
					} else {
						centerLatLng = new LatLng(
								Double.parseDouble(centerloc[1]),
								Double.parseDouble(centerloc[0]));
					}
					// Throws NumberFormatException if the saved radius is not a whole number.
					distance = Integer.parseInt(fenceBean.circle.radius);
					drawCircle();
				}
			} else {
				
				/**
				 * 添加围栏，产生以当前定位点为中心点的区域，显示半径
				 */
				fenceBean = new FenceBean();
				/**
				 * 生成以当前定位点为中心的circle
				 */
				CircleBean circleBean = null;
				// A new FenceBean is built just above, so this check only matters if FenceBean
				// gives circle a default.
				if (fenceBean.circle == null) {
					circleBean = new CircleBean();
				} else {
					circleBean = fenceBean.circle;
				}
				
				// A new fence starts at the last known position kept in App.lat and App.lon.
				centerLatLng = new LatLng(App.lat,App.lon);
				circleBean.lonlat = String.valueOf(App.lon) + "," + String.valueOf(App.lat);
				fenceBean.circle = circleBean;
			}
			
			initData();
			
			/**
			 * 初始化Actionbar
			 */
			mBarTitle.setText(R.string.safe_region);
			mBarAction.setText(R.string.save);
			
			// For a width of 1080 this gives 270, so the circle image is 540 by 540 pixels.
			defaultRadius = (App.mScreenWidth / 4);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) defaultRadius * 2, (int) defaultRadius * 2);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			circleImg.setLayoutParams(params);

			loginId = SPUtil.getDefault(AddModifyGeoFenceActivity.this).getId();
			
			mGoogleMap.setOnMapLoadedCallback(this);
			mGoogleMap.setOnCameraChangeListener(this);
			// Moving the camera fires onCameraChange, which replaces distance with what the circle
			// image spans at zoom 12.
			if (centerLatLng != null) {
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 12));
			}
		}
	}
	
	/**
	 * Distance 850 shows as 850 with the metre unit; 2500 shows as 2.5 with the kilometre unit.
	 */
	private void refreshRadius() {
		if(distance < 1000) {
			mTvRadius.setText(getString(R.string.radius) + distance + getString(R.string.m));
		}
		else {
			float radius = distance/1000.0f;
			mTvRadius.setText(getString(R.string.radius) + radius + getString(R.string.km));
		}
	}

	/**
	 * Editing a fence with alarm settings copies them into the index fields; in every case the
	 * alarm summary and radius are then shown.
	 */
	private void initData() {
		if (fenceBean != null && fenceBean.alarm != null) {
			mFenceName.setText(fenceBean.name);				
			
			//设置报警方式
			if ("1".equals(fenceBean.alarm.alarm_type)) {
				setTipTypeText(0);
			} else {
				setTipTypeText(1);
			}
			
			//设置报警频率，上限
			if (!"".equals(fenceBean.alarm.by_sms)) {
				rec_typeIndex = 0;
			} else if (!"".equals(fenceBean.alarm.by_email)) {
				rec_typeIndex = 1;
			} else if (!"".equals(fenceBean.alarm.by_call)) {
				rec_typeIndex = 2;
			}
			
			// A rate of "15" gives index 2; a rate not in the list keeps the index it already had.
			for (int i=0; i<rec_Space.length; i++) {
				if (String.valueOf(rec_Space[i]).equals(
						fenceBean.alarm.rate)) {
					rec_SpaceIndex = i;
					break;
				}
			}
			
			for (int i=0; i<rec_Max.length; i++) {
				if (String.valueOf(rec_Max[i]).equals(
						fenceBean.alarm.limit)) {
					rec_MaxIndex = i;
					break;
				}
			}
		}
		// 显示
		setRecTypeValue();
		refreshRadius();
	}

	/**
	 * Builds the summary and writes the chosen rate and limit back into fenceBean.alarm, creating
	 * it if needed. With indexes 1 and 2 it writes rate "10" and limit "3".
	 */
	private void setRecTypeValue() {
		StringBuffer value = new StringBuffer("");
		
		int space = rec_Space[rec_SpaceIndex];	
		value.append(String.valueOf(space) + getString(R.string.date_min));
		
		value.append(",");
		
		int max = rec_Max[rec_MaxIndex];		
		value.append(String.valueOf(max) + getString(R.string.fence_rec_count));
		
		AlarmBean alarmBean = null;

		if (fenceBean.alarm == null) {
			alarmBean = new AlarmBean();
		} else {
			alarmBean = fenceBean.alarm;
		}

		alarmBean.rate = String.valueOf(space);
		alarmBean.limit = String.valueOf(max);
		
		fenceBean.alarm = alarmBean;
		mFenceRec.setText(value.toString());
	}
	
	/**
	 * Called only on the edit path, to show the saved fence where it was.
	 */
	private void drawCircle() {
		mGoogleMap.addCircle(new CircleOptions().center(centerLatLng)
				.radius(distance).strokeWidth(3)
				.strokeColor(Color.rgb(156, 211, 204))
				.fillColor(Color.argb(100, 233, 101, 154)));
	}

	public void onClickHome(View v) {
		finish();
	}

	public void onClickAction(View v) {
		saveData();
	}

	public void onClickFenceName(View v) {
		/**
		 * 弹出围栏名称输入提示框
		 */
		showEditNameDialog();
	}
	
	public void onClickFenceType(View v) {
		showTipChooseDialog();
	}

	public void onClickFenceRecTip(View v) {
		showFenceRecTipPage();
	}

	/**
	 * Sends every fence field with a GET request; a missing fence_id asks for a new fence. The
	 * result goes to mHandler as a SUCCESS, FAILED or ABNORMAL code.
	 */
	public void saveData () {
		String title = mFenceName.getText().toString();
		fenceBean.name = title;
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceId);
		if (fenceBean != null) {
			params.put("fence_id", fenceBean.fence_id);
		}
		// Fixed at "1", and the polygon is sent empty, so only circle fences are saved.
		params.put("fence_type", "1");
		// 添加or更新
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
		// Coordinates taken from the map are sent as map_type "2"; onSuccess sets the same value
		// on the bean.
		params.put("map_type", "2");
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
				// A good reply may carry fence_id, which a new fence needs for later edits.
				if (isSuccess && root != null) {
					if (root.has("fence_id")) {
						String fence_id = root.get("fence_id").getAsString();
						fenceBean.fence_id = fence_id;
					}
					fenceBean.device_id = deviceId;
					mHandler.sendEmptyMessage(ResultCode.SUCCESS);
				} else {
					// The server's message travels in msg.obj with the ABNORMAL code.
					Message msgObj = new Message();
					msgObj.what = ResultCode.ABNORMAL;
					msgObj.obj = message;
					mHandler.sendMessage(msgObj);
				}
			}
		};
		FinalHttp fh = new FinalHttp();
		fh.get("http://fence-server.example/android/12/s1",
				params, callback);
	}

	/**
	 * Base class hook. It tells listeners whether this was an add or an edit, passing the saved
	 * bean, then closes the screen.
	 */
	@Override
	public void onSuccess() {
		super.onSuccess();
		FenceAddModifyEvent fenceEvent = new FenceAddModifyEvent();
		if (type == TYPE_ADD) {
			fenceEvent.state = FenceAddModifyEvent.STATE.ADD;
		} else {
			fenceEvent.state = FenceAddModifyEvent.STATE.MODIFY;
		}
		fenceBean.map_type = "2";
		fenceEvent.fenceBean = fenceBean;
		EventBus.getDefault().post(fenceEvent);
		finish();
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 计算地图中心点和左侧四分之一处的距离
	 */
	public void calcDistance() {
		int mapHeight = mMapView.getHeight();
		int centerWidth = App.mScreenWidth / 2;
		int centerHeight = mapHeight / 2;
		
		int leftWidth = App.mScreenWidth / 4;
		int leftHeight = mapHeight / 2;
		
		centerLatLng = mGoogleMap.getProjection().fromScreenLocation(
				new Point(centerWidth, centerHeight));
		
		LatLng leftLatLng = mGoogleMap.getProjection().fromScreenLocation(
				new Point(leftWidth, leftHeight));
		
		/**
		 * 单位：米
		 */
		distance = (int) toRadiusMeters(centerLatLng, leftLatLng);
		// Makes sure the circle exists before the radius is written, because onMapLoaded may call
		// this before onCameraChange.
		if(fenceBean.circle == null) {
			fenceBean.circle = new CircleBean();
		}
		fenceBean.circle.radius = String.valueOf(distance);
		
		refreshRadius();
	}

	/**
	 * Great-circle distance in metres from the platform's Location.distanceBetween, which fills
	 * result[0].
	 */
	private static double toRadiusMeters(LatLng center, LatLng radius) {
		float[] result = new float[1];
		Location.distanceBetween(center.latitude, center.longitude,
				radius.latitude, radius.longitude, result);
		return result[0];
	}

	/**
	 * 显示围栏名称输入dialog
	 */
	private void showEditNameDialog() {
		// radiusNameEd is set again each time the dialog opens, so the preset buttons in onClick
		// always fill the current dialog.
		View view = LayoutInflater.from(this).inflate(
				R.layout.add_radius_dialog, null, false);
		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		// 标题
		
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.fence_name);
		
		radiusNameEd = (EditText) view.findViewById(R.id.radius_name);
		TextView homeTv = (TextView) view.findViewById(R.id.home);
		TextView company = (TextView) view.findViewById(R.id.company);
		TextView schoolTv = (TextView) view.findViewById(R.id.school);
		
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
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name only reaches fenceBean in saveData, which reads it back from
				// mFenceName.
				String name = radiusNameEd.getText().toString();
				
				mFenceName.setText(name);
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Starts on option 0, entering the area; the choice returns through doArrayDialog.
	 */
	private void showTipChooseDialog() {
		String[] args = {
				getString(R.string.fence_into_tip),
				getString(R.string.fence_leave_tip)
		};
		showArrayChooseDialog(getString(R.string.fence_tip_type), args,
				0, DialogType.TYPE_FENCE_TYPE);
	}
	
	/**
	 * 0 means entering (alarm_type "1"), 1 means leaving ("2"); other values change nothing but
	 * still make sure alarm exists.
	 */
	private void setTipTypeText(int idx) {
		
		AlarmBean alarmBean = null;
		if (fenceBean.alarm == null) {
			alarmBean = new AlarmBean();
		} else {
			alarmBean = fenceBean.alarm;
		}
		
		switch (idx) {
		case 0:
			mFenceType.setText(getString(R.string.fence_into_tip));
			alarmBean.alarm_type = "1";
			break;
		case 1:
			mFenceType.setText(getString(R.string.fence_leave_tip));
			alarmBean.alarm_type = "2";
			break;
		default:
			break;
		}
		
		fenceBean.alarm = alarmBean;
	}
	
	/**
	 * Passes the current indexes so the other screen opens with them; its result returns through
	 * onEventMainThread.
	 */
	private void showFenceRecTipPage() {
		Intent intent = new Intent(AddModifyGeoFenceActivity.this,
				FenceRecTipActivity.class);
		intent.putExtra("rec_type_index", rec_typeIndex);
		intent.putExtra("rec_space_index", rec_SpaceIndex);
		intent.putExtra("rec_max_index", rec_MaxIndex);
		startActivity(intent);
	}

	/**
	 * Handles only the three preset name buttons in the name dialog; each puts its preset text
	 * into the name field.
	 */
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

		default:
			break;
		}
		
	}

	/**
	 * EventBus calls this on the main thread when a FenceRecEvent is posted. The contact value
	 * goes into the field that matches the new kind index, so values stored for other kinds stay
	 * as they were.
	 */
	public void onEventMainThread(FenceRecEvent event) {
		rec_typeIndex = event.rec_typeIndex;
		rec_SpaceIndex = event.rec_SpaceIndex;
		rec_MaxIndex = event.rec_MaxIndex;
		AlarmBean alarmBean = null;
		if (fenceBean.alarm == null) {
			alarmBean = new AlarmBean();
		} else {
			alarmBean = fenceBean.alarm;
		}
		if (rec_typeIndex == 0) {
			alarmBean.by_sms = event.recTypeValue;
		} else if (rec_typeIndex == 1) {
			alarmBean.by_email = event.recTypeValue;
		} else if (rec_typeIndex == 2) {
			alarmBean.by_call = event.recTypeValue;
		}
		fenceBean.alarm = alarmBean;
		
		// Refreshes the summary and writes rate and limit from the new indexes.
		setRecTypeValue();
	}

	/**
	 * The map has a size and projection only once loaded, so the first radius is computed here.
	 */
	@Override
	public void onMapLoaded() {
		calcDistance();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		calcDistance();
		CircleBean circleBean = null;
		if(fenceBean.circle == null) {
			circleBean = new CircleBean();
		} else {
			circleBean = fenceBean.circle;
		}
		circleBean.lonlat = String.valueOf(centerLatLng.longitude) + "," + String.valueOf(centerLatLng.latitude);
		fenceBean.circle = circleBean;
	}

	float maxZoom=0;
	float minZoom=0;

	/**
	 * 放大
	 */
	public void onClickAdd(View v) {

		// Zoom is cut to a whole number first: 15.7 becomes 15, and if that is under maxZoom the
		// map zooms in one level.
		defaultZoom = (int) mGoogleMap.getCameraPosition().zoom;
		if (defaultZoom < maxZoom) {
			defaultZoom++;
			mGoogleMap.moveCamera(CameraUpdateFactory.zoomIn());
		} else {
			showToast("地图已经缩放到最大！");
		}

	}

	/**
	 * 缩小
	 */
	public void onClickSub(View v) {

		// Same cut as zoom in: 3.4 becomes 3, compared with minZoom before zooming out.
		defaultZoom = (int) mGoogleMap.getCameraPosition().zoom;
		if (defaultZoom > minZoom) {
			defaultZoom--;
			mGoogleMap.moveCamera(CameraUpdateFactory.zoomOut());
		} else {
			showToast("地图已经缩放到最小！");
		}
	}
	
	@Override
	public void doArrayDialog(int id, int idx) {
		fence_type = idx;
		setTipTypeText(idx);
		super.doArrayDialog(id, idx);
	}
	
}
