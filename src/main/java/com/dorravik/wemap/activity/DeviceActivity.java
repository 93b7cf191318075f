/*
 * Shows the account's devices in a list and keeps that list in step with add, modify and delete
 * results. Device changes arrive as DeviceEvent posts on EventBus. The handler applies each one to
 * the in-memory list held by App and to the local device store. It then posts a
 * DeviceAddDelModifyEvent, which this same activity receives to redraw the adapter. Deletion goes
 * through an HTTP request whose success posts a DEL DeviceEvent into that same path, so the
 * activity must stay registered with EventBus between onCreate and onDestroy.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.adapter.DeviceAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.constants.LocationType;
import com.dorravik.wemap.event.DeviceAddDelModifyEvent;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class DeviceActivity extends BaseActivity {

    @ViewInject(click = "onClickHome", id = R.id.actionbar_home)
    ImageView mBarHome;
    @ViewInject(click = "onClickAction", id = R.id.actionbar_action)
    TextView mBarAction;
    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(id = R.id.devicelist)
    ListView mDeviceListView;

    @ViewInject(click = "onClickModify", id = R.id.item_device_rly)
    RelativeLayout mDeviceRly;

    DeviceAdapter mAdapter = null;
    /**
     * Account id read from preferences in onCreate and sent as account_id in delete requests, so
     * delDevice must not run before onCreate.
     */
    String loginId = "";

    /**
     * Shared by timeToString; the pattern keeps minute precision and drops seconds.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        FinalActivity.initInjectedView(this);

        mBarTitle.setText(R.string.terminal);

        mAdapter = new DeviceAdapter(this);
        mDeviceListView.setAdapter(mAdapter);

        loginId = SPUtil.getDefault(this).getId();

        // Lets both onEventMainThread handlers receive posts until onDestroy unregisters; without
        // it, add and delete results would never reach the list.
        EventBus.getDefault().register(this);

    }

    public void onClickAction(View view) {
        Intent intent = new Intent(DeviceActivity.this, DeviceAddActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAbnormal() {
        super.onAbnormal();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(DeviceAddDelModifyEvent event) {
        // Reached through the post at the end of the DeviceEvent handler, so the adapter redraws
        // only after App's list has already changed.
        mAdapter.notifyDataSetChanged();
    }

    // the device screens opened from here post DeviceEvent; MapActivity, its other handler, is not alive beneath them
    public void onEventMainThread(DeviceEvent event) {
        // Starts with no state; if event.state matches none of the three branches, an event with
        // unset state is still posted.
        DeviceAddDelModifyEvent ddEvent = new DeviceAddDelModifyEvent();
        if (event.state == DeviceEvent.STATE.ADD) {
            App.addDeviceToList(event.deviceBean);
            sqlDeviceImpl.add(event.deviceBean);
            ddEvent.state = DeviceAddDelModifyEvent.STATE.ADD;
        } else if (event.state == DeviceEvent.STATE.MODIFY) {
            App.modifyDeviceToList(event.deviceBean);
            sqlDeviceImpl.updata(event.deviceBean);
            ddEvent.state = DeviceAddDelModifyEvent.STATE.MODIFY;
        } else if (event.state == DeviceEvent.STATE.DEL) {
            // DEL removes by device_id alone, so a bean carrying just the id is enough for both
            // the list and the store.
            App.removeDeviceFromList(event.deviceBean.device_id);
            sqlDeviceImpl.delete(event.deviceBean.device_id);
            ddEvent.state = DeviceAddDelModifyEvent.STATE.DEL;
        }
        EventBus.getDefault().post(ddEvent);
    }

    public void onClickHome(View v) {
        finish();
    }

    public void onClickModify(View v){
        Intent intent = new Intent(DeviceActivity.this, DeviceDetailActivity.class);
        // Opens details for App.curDevice rather than a chosen row; modifyDevice is the per-row
        // path that also passes the position.
        intent.putExtra("device", App.curDevice);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the server to remove deviceBean for loginId; the local list and store change only after
     * the server reports success, through the posted DEL event.
     */
    public void delDevice(final DeviceBean deviceBean) {
        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account_id", loginId);
        params.put("device_id", deviceBean.device_id);
        // 监听事件
        Callback callback = new Callback(tag) {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // request failed
                mHandler.sendEmptyMessage(ResultCode.FAILED);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                LogUtil.v(tag, "login info : " + t);

                // isSuccess and message are read only after super.onSuccess(t) has handled the
                // response text.
                if (isSuccess) {
                    DeviceEvent device = new DeviceEvent();
                    device.state = DeviceEvent.STATE.DEL;
                    device.deviceBean = deviceBean;
                    // Picked up by this activity's own DeviceEvent subscriber, which removes the
                    // device locally and then triggers the redraw.
                    EventBus.getDefault().post(device);
                } else {
                    // server rejected the request, pass its message on
                    Message msg = new Message();
                    msg.what = ResultCode.ABNORMAL;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }
        };
        FinalHttp fh = new FinalHttp();
        fh.get("http://app.tracker.example/android/5/s1", params, callback);
    }

    public void modifyDevice(DeviceBean deviceBean, int position) {
        Intent intent = new Intent(DeviceActivity.this, DeviceDetailActivity.class);
        intent.putExtra("device", deviceBean);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Builds lines joined by <br/> tags: speed and power, location source and online state, fix
     * time, then address; a null bean gives the loc_over string instead.
     */
    public String initSnippet(String address, DeviceBean deviceBean) {
        String string = null;

        if (deviceBean != null) {

            StringBuffer buffer = new StringBuffer();
            // Speed is cut to its first six characters, e.g. "12.345678" shows as "12.345km/h".
            if (deviceBean.location.speed.length() > 6) {
                buffer.append(getString(R.string.speed) + deviceBean.location.speed.substring(0, 6) + "km/h");
            } else
                buffer.append(getString(R.string.speed) + deviceBean.location.speed + "km/h");
            buffer.append("\t"+getString(R.string.device_power, deviceBean.status.power + "%"));

            buffer.append("<br/>");
            // A bds value of "1" takes precedence over loc_way: Beidou first, then GPS when
            // loc_way equals TYPE_GPS, otherwise LBS.
            buffer.append(getString(R.string.loc_way)
                    + ("1".equals(deviceBean.location.bds) ? getString(R.string.beidou) : LocationType.TYPE_GPS.equals(deviceBean.location.loc_way) ? "GPS" : getString(R.string.loc_lbs)));
            buffer.append("\t"+getString(R.string.device_status, deviceBean.online.equals("1") ? getString(R.string.device_online) : getString(R.string.device_offline)));

            buffer.append("<br/>");
            // A null time becomes 0 and renders as the epoch start; a non-numeric time makes
            // Long.parseLong throw NumberFormatException.
            buffer.append(getString(R.string.loc_date)
                    + timeToString(Long.parseLong(deviceBean.location.time == null ? "0" : deviceBean.location.time)));

            buffer.append("<br/>");
            if (address == null) {
                buffer.append(getString(R.string.address) + "未知");
            } else buffer.append(getString(R.string.address) + address);

            string = buffer.toString();
        } else {
            string = getString(R.string.loc_over);
        }

        return string;
    }

    /**
     * time is milliseconds since the epoch, as Date.setTime expects, and is formatted in the
     * default time zone.
     */
    public String timeToString(long time) {
        Date date = new Date();
        date.setTime(time);
        return formatter.format(date);
    }

}
