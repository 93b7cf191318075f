/*
 * Shows one tracker device's details, taken from the launch Intent, and sends on/off and setting
 * commands for it over HTTP. onCreate reads the DeviceBean and its list position, then initData
 * draws every view from that bean. Each toggle handler reads the current status flag and asks
 * deviceControl for the opposite value. Only after the server accepts does deviceControl write the
 * value back into the bean, post a DeviceEvent, update App.deviceList and redraw. EventBus
 * handlers, registered in onCreate and unregistered in onDestroy, reload the bean from App.hm or
 * fill in an address on the main thread.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.DialogType;
import com.dorravik.wemap.constants.LocationType;
import com.dorravik.wemap.event.AddressEvent;
import com.dorravik.wemap.event.DeviceAddDelModifyEvent;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.GpsCorrect;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MyGeoCoder;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailActivity extends BaseActivity {
	/**
	 * FinalActivity.initInjectedView in onCreate binds these fields by id, and each click
	 * attribute names the method of this class that handles taps on that view.
	 */
	@ViewInject(id = R.id.actionbar_title)
	TextView mBarTitle;
	@ViewInject(click = "onClickHome", id = R.id.actionbar_home)
	ImageView mBarHome;
	@ViewInject(click = "onClickAction", id = R.id.actionbar_action)
	TextView mBarAction;

	@ViewInject(id = R.id.iv_device_photo)
	ImageView mDevicePhoto;
	@ViewInject(id = R.id.tv_device_name)
	TextView mDeviceName;
	@ViewInject(id = R.id.tv_device_imei)
	TextView mDeviceImei;
	@ViewInject(id = R.id.tv_device_lbs_mode)
	TextView mLbsMode;
	@ViewInject(id = R.id.tv_device_power)
	TextView mDevicePower;
	@ViewInject(id = R.id.device_address)
	TextView mDeviceAddress;
	@ViewInject(id = R.id.device_speed)
	TextView mDeviceSpeed;
	@ViewInject(id = R.id.device_lonlat)
	TextView mDeviceLonLat;
	@ViewInject(id = R.id.device_time)
	TextView mDeviceTime;
	@ViewInject(id = R.id.device_isline)
	TextView mDeviceIsLine;
	@ViewInject(id = R.id.device_work, click = "onClickWork")
	TextView mDeviceWork;
	@ViewInject(id = R.id.device_frequency, click = "onClickFrequency")
	TextView mDeviceFrequency;
	@ViewInject(id = R.id.tv_speed_value, click = "onClickspeed")
	TextView mSpeed;
	@ViewInject(id = R.id.device_sf, click = "onClickSF")
	TextView mDeviceSf;
	@ViewInject(id = R.id.device_oil_power, click = "onClickOilPower")
	TextView mDeviceOilPower;
	@ViewInject(id = R.id.device_sos, click = "onClickSosType")
	TextView mDeviceSOS;
	@ViewInject(click = "onClickRefresh", id = R.id.device_refresh)
	TextView mDeviceRefresh;
	@ViewInject(click = "onClickFence", id = R.id.device_fence)
	TextView mDeviceFence;
	@ViewInject(click = "onClickNumBind", id = R.id.device_num_bind)
	TextView mDeviceNumBind;
	@ViewInject(click = "onClickReset", id = R.id.device_reset)
	TextView mDeviceReset;
	@ViewInject(click = "onClickRestart", id = R.id.device_restart)
	TextView mDeviceRestart;

	@ViewInject(click = "onClickVibrate", id = R.id.device_vibrate)
	TextView mDeviceVibrate;
	@ViewInject(click = "onClickNoPower", id = R.id.device_nopower)
	TextView mDeviceNoPower;
	@ViewInject(click = "onClickAcc", id = R.id.device_acc)
	TextView mDeviceAcc;
	@ViewInject(click = "onClicklight", id = R.id.petlight)
	TextView mDeviceLight;
	@ViewInject(click = "onClickDeviceHeadlamps", id = R.id.device_headlamps)
	TextView mDeviceHeadlamps;
	@ViewInject(click = "onClickDeviceDoor", id = R.id.device_car_door)
	TextView mDeviceDoor;
	@ViewInject(click = "onClickDeviceInfo", id = R.id.device_info)
	TextView mDeviceInfo;
	@ViewInject(click = "onClickOverspeed", id = R.id.overspeed)
	TextView mOverspeed;
	@ViewInject(click = "onClicklowpower", id = R.id.lowpower)
	TextView mlowpower;
	/**
	 * Image loader created in onCreate and used by initData to load the device's head_icon into
	 * mDevicePhoto.
	 */
	private FinalBitmap mLoader = null;
	/**
	 * Set from the "device" Intent extra; initData draws nothing while it is null, and every
	 * command handler reads its status and device_id.
	 */
	private DeviceBean deviceBean = null;

	/**
	 * Values sent as object_id by deviceControl, whose success branch maps each one back to the
	 * status field it changes; RESTART and RESET match no branch, so they leave the bean as it is.
	 */
	public static final String phoneListen = "1";
	public static final String accOff = "2";
	public static final String overspeed_warn = "5";
	public static final String lowpower_warn = "6";
	public static final String SF = "7";
	public static final String VIBRATE_WRAM_ONOFF = "8";
	public static final String SOS_WRAM_ONOFF = "9";
	public static final String ACC_WRAM_ONOFF = "10";
	public static final String RESTART = "11";
	public static final String RESET = "12";
	public static final String NO_POWER_ONOFF = "13";
	public static final String Light_ONOFF="14";
	public static final String CAR_DOOR="15";
	public static final String HEADLAMPS="16";
	/**
	 * Read from SPUtil in onCreate and sent as account_id with every request.
	 */
	private String loginId = "";
	/**
	 * Index of this device in App.deviceList, or -1 when the Intent gave none; deviceControl
	 * writes back only when 0 <= position < size.
	 */
	private int position = -1;
	/**
	 * Switch icons shown at the right of the toggle rows; setCompoundDrawables draws nothing until
	 * bounds are set, which is why onCreate sets them.
	 */
	Drawable drawableOn = null;
	Drawable drawableOff = null;
	CoordinateConverter converter = new CoordinateConverter();
	
	/**
	 * Minute precision in the default time zone, used by timeToString.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm"); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_detail);
		FinalActivity.initInjectedView(this);
		mBarTitle.setText(R.string.terminal_detail);
		// The onEventMainThread methods below receive events only while this registration lasts.
		EventBus.getDefault().register(this);
		mLoader = FinalBitmap.create(this);
		loginId = SPUtil.getDefault(this).getId();
		geoCoder = MyGeoCoder.getInstance();
		googleCoder = MyGoogleCoder.getInstance();
		drawableOn = getResources().getDrawable(R.drawable.setting_on);
		drawableOff = getResources().getDrawable(R.drawable.setting_off);
		// 调用 Drawable 对象的 setBounds()方法设置 Drawable 的边界
		drawableOn.setBounds(0, 0, drawableOn.getIntrinsicWidth(), drawableOn.getIntrinsicHeight());
		drawableOff.setBounds(0, 0, drawableOff.getIntrinsicWidth(), drawableOff.getIntrinsicHeight());
		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
		// Defaults to -1 when absent, which turns off the App.deviceList write-back.
		position = getIntent().getIntExtra("position", -1);
		initData();
	}

	/**
	 * Redraws all rows from deviceBean; it is called at creation, after each accepted command and
	 * when DeviceAddDelModifyEvent supplies a new bean. When location is null the location rows
	 * keep their previous text.
	 */
	public void initData() {
		if (deviceBean != null) {
			mLoader.display(mDevicePhoto, deviceBean.head_icon);
			mDeviceName.setText(getString(R.string.device_name, deviceBean.nick_name));
			mDeviceImei.setText("imei:" + deviceBean.imei);
			{
				// Html.fromHtml collapses the newline as whitespace, so the <br> is what puts the
				// mode text on a line below the label.
				StringBuffer workValue = new StringBuffer("\n" + "<br>");
				// Only modes "1", "2" and "3" add text; any other value leaves just the line
				// break.
				if ("1".equals(deviceBean.status.work_mode.mode)) {
					workValue.append(getString(R.string.normal_name));
				} else if ("2".equals(deviceBean.status.work_mode.mode)) {
					workValue.append(getString(R.string.general_name));
				} else if ("3".equals(deviceBean.status.work_mode.mode)) {
					workValue.append(getString(R.string.long_name));
					workValue.append("\n" + "<br>");
					workValue.append(getString(R.string.boot_time));
					String work = deviceBean.status.work_mode.work_time;
					// work_time is read as HHmm, so "0830" becomes "08:30; " followed by the
					// work_time label and the sleep value; strings shorter than four characters
					// skip this part.
					if (!"".equals(work) && work.length() >= 4) {
						workValue.append(work.substring(0, 2) + ":" + work.substring(2, 4) + "; ");
						workValue.append(getString(R.string.work_time));
						workValue.append(deviceBean.status.work_mode.sleep);
					}
				}
				mDeviceWork.setText(getString(R.string.work_mode, Html.fromHtml(workValue.toString())));
				// Passed through Html.fromHtml, so markup in the appended unit string is rendered.
				String loop = deviceBean.status.loop + getString(R.string.ss);
				String speed = deviceBean.status.top_speed + "km/h";
				mDeviceFrequency.setText(Html.fromHtml(loop));
				mSpeed.setText(speed);
			}
			mDevicePower.setText(getString(R.string.device_power, deviceBean.status.power + "%"));

			// "1" means on; the tag stores the opposite value, the same one onClickSF computes and
			// sends.
			if ("1".equals(deviceBean.status.is_defend)) {
				mDeviceSf.setTag("0");
				mDeviceSf.setText(R.string.disarm);
				mDeviceSf.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mDeviceSf.setTag("1");
				mDeviceSf.setText(R.string.fortification);
				mDeviceSf.setCompoundDrawables(null, null, drawableOff, null);
			}
			// Same pattern for acc: "1" shows the on icon with oil_power_onoff, anything else
			// shows the off icon with re_oil_power_onoff.
			if ("1".equals(deviceBean.status.acc)) {
				mDeviceOilPower.setTag("0");
				mDeviceOilPower.setText(R.string.oil_power_onoff);
				mDeviceOilPower.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mDeviceOilPower.setTag("1");
				mDeviceOilPower.setText(R.string.re_oil_power_onoff);
				mDeviceOilPower.setCompoundDrawables(null, null, drawableOff, null);
			}
			if ("1".equals(deviceBean.online)) {
				mDeviceIsLine.setText(getString(R.string.device_status, getString(R.string.device_online)));
			} else {
				mDeviceIsLine.setText(getString(R.string.device_status, getString(R.string.device_offline)));
			}
			// sos_mode "1" shows sms and any other value shows phone, matching doArrayDialog1,
			// which sends "1" for the first (sms) choice and "2" otherwise.
			if ("1".equals(deviceBean.status.sos_mode)) {
				mDeviceSOS.setText(R.string.sms);
			} else {
				mDeviceSOS.setText(R.string.phone);
			}
			// For each warning and lamp flag below, "1" shows the on icon and any other value,
			// null included, shows the off icon.
			if ("1".equals(deviceBean.status.shake_warn)) {
				mDeviceVibrate.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mDeviceVibrate.setCompoundDrawables(null, null, drawableOff, null);
			}
			if ("1".equals(deviceBean.status.acc_warn)) {
				mDeviceAcc.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mDeviceAcc.setCompoundDrawables(null, null, drawableOff, null);
			}
			if ("1".equals(deviceBean.status.nopower_warn)) {
				mDeviceNoPower.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mDeviceNoPower.setCompoundDrawables(null, null, drawableOff, null);
			}
			if ("1".equals(deviceBean.status.overspeed_warn)) {
				mOverspeed.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mOverspeed.setCompoundDrawables(null, null, drawableOff, null);
			}
			if ("1".equals(deviceBean.status.lowpower_warn)) {
				mlowpower.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mlowpower.setCompoundDrawables(null, null, drawableOff, null);
			}
			if ("1".equals(deviceBean.status.pet_lamp)) {
				mDeviceLight.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mDeviceLight.setCompoundDrawables(null, null, drawableOff, null);
			}
			if ("1".equals(deviceBean.status.door_open)) {
				mDeviceDoor.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mDeviceDoor.setCompoundDrawables(null, null, drawableOff, null);
			}
			if ("1".equals(deviceBean.status.big_lamp)) {
				mDeviceHeadlamps.setCompoundDrawables(null, null, drawableOn, null);
			} else {
				mDeviceHeadlamps.setCompoundDrawables(null, null, drawableOff, null);
			}
			
			if (deviceBean.location != null) {
				// bds "1" takes precedence; otherwise loc_way decides between GPS and LBS.
				if ("1".equals(deviceBean.location.bds)) {
					mLbsMode.setText(getString(R.string.device_lbs_mode, getString(R.string.beidou)));
				} else {
					if (LocationType.TYPE_GPS.equals(deviceBean.location.loc_way)) {
						mLbsMode.setText(getString(R.string.device_lbs_mode, "GPS"));
					} else {
						mLbsMode.setText(getString(R.string.device_lbs_mode, "LBS"));
					}
				}
				// A non-empty address from the server is shown directly; otherwise an address
				// lookup starts from the coordinates.
				if (deviceBean.location.address != null && !"".equals(deviceBean.location.address)) {
					mDeviceAddress.setText(getString(R.string.device_address, deviceBean.location.address));
				} else {
					// The stored "map" preference picks the Google or the Baidu geocoder.
					String mapType = SPUtil.getDefault(this).getValue("map");
					if (!deviceBean.location.lonlat.equals("")) {
						// lonlat is "lon,lat", so index 1 is latitude and index 0 longitude;
						// "113.9,22.5" gives lat 22.5, lon 113.9, and a string without a comma
						// starts no lookup.
						String[] lonlats = deviceBean.location.lonlat.split(",");
						if (lonlats.length > 1) {
							if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
								// Only the Google branch passes the coordinates through
								// GpsCorrect.transform, whose result is read as [latitude,
								// longitude]; the Baidu branch uses the raw values.
								double[] lonLat = GpsCorrect.transform(Double.parseDouble(lonlats[1]), Double.parseDouble(lonlats[0]));
								com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lonLat[0], lonLat[1]);
								googleCoder.searchAddress(latLng);
							} else {
								LatLng latLng = new LatLng(Double.parseDouble(lonlats[1]), Double.parseDouble(lonlats[0]));
								geoCoder.searchAddress(latLng);
							}
						}
					}
					// The label is cleared now, and the AddressEvent handler fills it when an
					// address event arrives.
					mDeviceAddress.setText(getString(R.string.device_address, ""));
				}
				// Speeds of 10 or below show as zero: "8" gives "0 km/h", while "45" gives the
				// formatted label followed by "km/h".
				if (deviceBean.location.speed != null && !deviceBean.location.speed.equals("") && Integer.parseInt(deviceBean.location.speed) > 10) {
					mDeviceSpeed.setText(getString(R.string.device_speed, deviceBean.location.speed) + "km/h");
				} else {
					mDeviceSpeed.setText(getString(R.string.device_speed, "0 km/h"));
				}
				mDeviceLonLat.setText(getString(R.string.device_lonlat, deviceBean.location.lonlat));
				// time is read as epoch milliseconds, and a null time becomes "0", which formats
				// as the 1970 epoch shifted to the local zone.
				mDeviceTime.setText(getString(R.string.loc_date1, timeToString(Long.parseLong(deviceBean.location.time == null ? "0" : deviceBean.location.time))));
			}
		}
	}

	// 刷新数据
	public void onClickRefresh(View view) {
		refreshData();
	}
	// 设防 或 取消设防
	public void onClickSF(View view) {
		// The bean is not changed here; deviceControl updates is_defend only after the server
		// accepts, and the other toggles below follow the same pattern.
		if ("1".equals(deviceBean.status.is_defend)) {
			deviceControl(SF, "0");
		} else {
			deviceControl(SF, "1");
		}
	}
	// 开启断油电 或 关闭断油电
	public void onClickOilPower(View view) {
		if ("1".equals(deviceBean.status.acc)) {
			deviceControl(accOff, "0");
		} else {
			deviceControl(accOff, "1");
		}
	}
	
	// 监听
	public void onClickListen(View view) {
		// On confirmation, doOperationDialog sends phoneListen with "1".
		showOperationRemindDialog(-1, R.string.callback_phone, DialogType.TYPE_LISTEN);		
	}
	
	// 设置围栏
	public void onClickFence(View view) {
		Intent intent = new Intent(DeviceDetailActivity.this, FenceActivity.class);
		intent.putExtra("device", deviceBean);
		startActivity(intent);
	}
	// 绑定号码
	public void onClickNumBind(View view) {
		Intent intent = new Intent(DeviceDetailActivity.this, SosActivity.class);
		intent.putExtra("device", deviceBean);
		startActivity(intent);
	}
	// 开启震动报警  or  关闭震动报警
	public void onClickVibrate(View view) {
		if ("1".equals(deviceBean.status.shake_warn)) {
			deviceControl(VIBRATE_WRAM_ONOFF, "0");
		} else {
			deviceControl(VIBRATE_WRAM_ONOFF, "1");
		}
	}
	// 开启断电报警  or  关闭断电报警
	public void onClickNoPower(View view) {
		if ("1".equals(deviceBean.status.nopower_warn)) {
			deviceControl(NO_POWER_ONOFF, "0");
		} else {
			deviceControl(NO_POWER_ONOFF, "1");
		}
	}
	// SOS方式：短信 or 电话
	public void onClickSosType(View view) {
		// The index the user picks comes back through doArrayDialog1 with TYPE_NOTICE_TYPE.
		showArrayChooseDialog1(getString(R.string.warm_prompt), new String[] { getString(R.string.sms), getString(R.string.phone) }, DialogType.TYPE_NOTICE_TYPE);
	}
	
	// 开启ACC报警  or  关闭ACC报警
	public void onClickAcc(View view) {
		if ("1".equals(deviceBean.status.acc_warn)) {
			deviceControl(ACC_WRAM_ONOFF, "0");
		} else {
			deviceControl(ACC_WRAM_ONOFF, "1");
		}
	}
	
	// 宠物灯
	public void onClicklight(View view) {
		if ("1".equals(deviceBean.status.pet_lamp)) {
			deviceControl(Light_ONOFF, "0");
		} else {
			deviceControl(Light_ONOFF, "1");
		}
	}
	
	// 大灯
	public void onClickDeviceHeadlamps(View view) {
		if ("1".equals(deviceBean.status.big_lamp)) {
			deviceControl(HEADLAMPS, "0");
		} else {
			deviceControl(HEADLAMPS, "1");
		}
	}
	
	// 车门
	public void onClickDeviceDoor(View view) {
		if ("1".equals(deviceBean.status.door_open)) {
			deviceControl(CAR_DOOR, "0");
		} else {
			deviceControl(CAR_DOOR, "1");
		}
	}

	// 超速警报
	public void onClickOverspeed(View view) {
		if ("1".equals(deviceBean.status.overspeed_warn)) {
			deviceControl(overspeed_warn, "0");
		} else {
			deviceControl(overspeed_warn, "1");
		}
	}
	

	//低电警报
	public void onClicklowpower(View view) {
		if ("1".equals(deviceBean.status.lowpower_warn)) {
			deviceControl(lowpower_warn, "0");
		} else {
			deviceControl(lowpower_warn, "1");
		}
	}
	
	//超速值
	public void onClickspeed(View view) {
		// requestData opens DataAdapterActivity with a title type and the name of the status field
		// to edit, "speed" here and "loop" below.
		requestData(DataAdapterActivity.TYPE_SPEED, "speed");
	}
	
	// 更新频率
	public void onClickFrequency(View view) {
		requestData(DataAdapterActivity.TYPE_DATE, "loop");
	}
	//工作模式说明
	public void onClickWork(View view) {
		 Intent intent = new Intent(this, WorkModeActivity.class);
		 intent.putExtra("device", deviceBean);
		 startActivity(intent);
	}

	// 重启设备
	public void onClickRestart(View view) {
		// Restart and reset only ask for confirmation here; the commands are sent from
		// doOperationDialog.
		showOperationRemindDialog(-1, getString(R.string.re_start), DialogType.TYPE_RESTART);
	}

	// 恢复
	public void onClickReset(View view) {
		showOperationRemindDialog(-1, getString(R.string.re_seting), DialogType.TYPE_RESET);
	}

	@Override
	public void doOperationDialog(int dialogType) {
		super.doOperationDialog(dialogType);
		if (dialogType == DialogType.TYPE_RESTART) {
			deviceControl(RESTART, "1");
		} else if (dialogType == DialogType.TYPE_RESET) {
			deviceControl(RESET, "1");
		} else if (dialogType == DialogType.TYPE_LISTEN) {
			deviceControl(phoneListen, "1");
		}
	}

	/**
	 * Sends one command with a GET request and mirrors the result locally. showTipsDialogs runs
	 * first, and addParams adds its parameters before the account, device, object and onoff
	 * values. Every outcome goes to mHandler as FAILED, SUCCESS or ABNORMAL.
	 */
	public void deviceControl(final String objectId, final String onoff) {
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("object_id", objectId);
		params.put("onoff", onoff);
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
					DeviceEvent deviceEvent = new DeviceEvent();
					deviceEvent.state = DeviceEvent.STATE.MODIFY;
					// Example: tapping SF while is_defend is "1" sends "0"; on success is_defend
					// becomes "0", and initData then shows fortification with the off icon.
					if (objectId.equals(SF)) {
						deviceBean.status.is_defend = onoff;
					} else if (objectId.equals(accOff)) {
						deviceBean.status.acc = onoff;
					} else if (objectId.equals(phoneListen)) {
						deviceBean.status.call_monitor = onoff;
					} else if (objectId.equals(VIBRATE_WRAM_ONOFF)) {
						deviceBean.status.shake_warn = onoff;
					} else if (objectId.equals(SOS_WRAM_ONOFF)) {
						deviceBean.status.sos_mode = onoff;
					} else if (objectId.equals(ACC_WRAM_ONOFF)) {
						deviceBean.status.acc_warn = onoff;
					}else if (objectId.equals(NO_POWER_ONOFF)) {
						deviceBean.status.nopower_warn = onoff;
					}else if (objectId.equals(HEADLAMPS)) {
						deviceBean.status.big_lamp = onoff;
					}else if (objectId.equals(CAR_DOOR)) {
						deviceBean.status.door_open = onoff;
					}else if (objectId.equals(Light_ONOFF)) {
						deviceBean.status.pet_lamp = onoff;
					}else if (objectId.equals(overspeed_warn)) {
						deviceBean.status.overspeed_warn = onoff;
					}else if (objectId.equals(lowpower_warn)) {
						deviceBean.status.lowpower_warn = onoff;
					}
					// The modified bean is broadcast as MODIFY and also stored at this device's
					// index in the shared App.deviceList, so other screens see the new flag.
					deviceEvent.deviceBean = deviceBean;
					EventBus.getDefault().post(deviceEvent);
					if (position >= 0 && App.deviceList.size() > position) {
						App.deviceList.set(position, deviceBean);
					}
					// Redraws from the updated bean before SUCCESS is posted; onSuccess below
					// turns that into a toast.
					initData();
					mHandler.sendEmptyMessage(ResultCode.SUCCESS);
				} else {
					// On a rejected reply, the callback's message goes to mHandler as ABNORMAL.
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}

			}
		};
		new FinalHttp().get("http://app.tracker.example/android/6/s1", params, callback);
	}

	/**
	 * Asks the server for the device's current data with object_id "2" and parses the reply as a
	 * DeviceBean. The parsed bean is only broadcast and is not assigned to deviceBean, so this
	 * screen keeps its old values unless an event handler below replaces them. A null parse sends
	 * no SUCCESS message, so no toast appears.
	 */
	public void refreshData() {
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("object_id", "2");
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
					DeviceBean bean = gson.fromJson(t, new TypeToken<DeviceBean>() {
					}.getType());
					if (bean != null) {
						DeviceEvent deviceEvent = new DeviceEvent();
						deviceEvent.state = DeviceEvent.STATE.MODIFY;
						deviceEvent.deviceBean = bean;
						EventBus.getDefault().post(deviceEvent);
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
		new FinalHttp().get("http://app.tracker.example/android/2/s1", params, callback);
	}

	/**
	 * Reacts only to MODIFY and reloads the bean from App.hm by device_id; other states, a null
	 * map or a missing key leave the screen unchanged.
	 */
	public void onEventMainThread(DeviceAddDelModifyEvent event) {
		if (event.state == DeviceAddDelModifyEvent.STATE.MODIFY) {
			if (App.hm != null && App.hm.containsKey(deviceBean.device_id)) {
				deviceBean = App.hm.get(deviceBean.device_id);
				initData();
			}
		}
	}
	
	public void onEventMainThread(AddressEvent event) {
		mDeviceAddress.setText(getString(R.string.device_address, event.address));
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so that no further events reach this finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		showToast(R.string.toast_success);
	}

	@Override
	public void onAbnormal() {
		super.onAbnormal();
	}
	
	/**
	 * Passes the current bean along with the title type and field name, so the next screen edits
	 * this device.
	 */
	private void requestData(String type, String relatedType) {
		Intent intent = new Intent(DeviceDetailActivity.this, DataAdapterActivity.class);
		intent.putExtra("title_type", type);
		intent.putExtra("relatedType", relatedType);
		intent.putExtra("device", deviceBean);
		startActivity(intent);
	}
	
	public void onClickHome(View view) {
		finish();
	}

	public void onClickDeviceInfo(View view) {
		selectDeviceInfo();
	}
	
	/**
	 * Example: 0 in a UTC time zone formats as "1970-01-01 00:00".
	 */
	public String timeToString(long time) {
		Date date = new Date();
		date.setTime(time);
		return formatter.format(date);
	}
	@Override
	public void doArrayDialog1(int dialogType, int which) {
		if (dialogType == DialogType.TYPE_NOTICE_TYPE) {
			if (which == 0) {
				deviceControl(SOS_WRAM_ONOFF, "1");
			} else {
				deviceControl(SOS_WRAM_ONOFF, "2");
			}
		}
	}
	
	/**
	 * Fetches a text description with object_id "4" and shows the reply's "info" string in a
	 * dialog. SUCCESS is posted before the JSON is parsed, so the toast appears even when "info"
	 * is missing. A JSONException is only printed.
	 */
	public void selectDeviceInfo() {
		showTipsDialogs();
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account_id", loginId);
		params.put("device_id", deviceBean.device_id);
		params.put("object_id", "4");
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
					mHandler.sendEmptyMessage(ResultCode.SUCCESS);
					try {
						JSONObject json = new JSONObject(t);
						String str = json.getString("info");
						showRemindUnchoiceDialog(R.string.device_info, str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		};
		// Same address as refreshData; only object_id differs.
		new FinalHttp().get("http://app.tracker.example/android/2/s1", params, callback);
	}
	
}
