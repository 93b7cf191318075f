/*
 * Collects a device id and password, sends them with the account id to the server, and on success
 * hands the returned device back to the device list screen. The "dt" array of a successful reply
 * is parsed with Gson into DeviceBean objects. Exactly one entry is stored in deviceBean before a
 * SUCCESS message is sent. onSuccess() then posts an ADD DeviceEvent carrying that bean on
 * EventBus and closes the screen, while failures and rejections go to mHandler as FAILED or
 * ABNORMAL messages.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.adapter.DeviceAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.DeviceEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class DeviceAddActivity extends BaseActivity {

    @ViewInject(click = "onClickHome", id = R.id.actionbar_home)
    ImageView mBarHome;
    @ViewInject(click = "onClickAction", id = R.id.actionbar_action)
    TextView mBarAction;
    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(id = R.id.device_id)
    EditText mDeviceId;
    @ViewInject(id = R.id.device_pwd)
    EditText mDevicePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        FinalActivity.initInjectedView(this);

        mBarTitle.setText("添加设备");
        mBarAction.setText("保存");

        // Must be set before save runs, since save sends it as account_id.
        loginId = SPUtil.getDefault(this).getId();
    }

    public void onClickHome(View view) {
        finish();
    }

    public void onClickAction(View view) {
        save();
    }

    public void save() {
        String deviceId = mDeviceId.getText().toString();
        String devicePwd = mDevicePwd.getText().toString();

        // The id is checked before the password, so only one toast shows when both are empty, and
        // no request is made while either is empty.
        if (TextUtils.isEmpty(deviceId))
            showToast(R.string.toast_empty_device_id);
        else if (TextUtils.isEmpty(devicePwd))
            showToast(R.string.toast_empty_pwd);
        else {
            AjaxParams params = new AjaxParams();
            addParams(params);
            params.put("account_id", loginId);
            params.put("device_id", deviceId);
            params.put("password", devicePwd);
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

                    if (isSuccess) {
                        // getAsJsonArray throws IllegalStateException if "dt" is present but not a
                        // JSON array.
                        JsonArray jsonArrayStr = root.get("dt").getAsJsonArray();
                        Gson gson = new Gson();
                        List<DeviceBean> list = gson.fromJson(jsonArrayStr, new TypeToken<List<DeviceBean>>() {
                        }.getType());

                        // Only a one-element list counts; an empty or longer list sends no
                        // message, so the screen stays open with nothing shown.
                        if (list != null && list.size() == 1) {
                            deviceBean = list.get(0);

                            // device added
                            mHandler.sendEmptyMessage(ResultCode.SUCCESS);
                        }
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
            fh.get("http://app.tracker.example/android/4/s1", params, callback);
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        // deviceBean here is the one stored by the callback; DeviceActivity's subscriber adds it
        // to App's list and the local store.
        DeviceEvent deviceEvent = new DeviceEvent();
        deviceEvent.state = DeviceEvent.STATE.ADD;
        deviceEvent.deviceBean = deviceBean;
        EventBus.getDefault().post(deviceEvent);

        // Closes the screen once the ADD event has been posted.
        finish();
    }

    @Override
    public void onAbnormal() {
        super.onAbnormal();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    DeviceAdapter mAdapter = null;
    /**
     * Set only by the success callback and read by onSuccess(); stays null until a one-element
     * reply arrives.
     */
    DeviceBean deviceBean = null;
    String loginId = "";
}
