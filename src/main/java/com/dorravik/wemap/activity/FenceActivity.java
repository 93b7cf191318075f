/*
 * Shows the safety-region fences of one device in a list loaded from the server, and lets the user
 * add, edit, delete or switch each fence on or off. The device comes from App.curDevice or from
 * selectDevice, and every request sends the account and device ids. Replies update the shared
 * list, then signal the inherited mHandler, and onSuccess pushes that list into the adapter.
 * Adding and editing open a separate editor chosen by the map preference, which reports back
 * through an EventBus FenceAddModifyEvent that is applied at currentPosition. EventBus
 * registration and the location client start in onCreate and end in onDestroy.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.dorravik.wemap.App;
import com.dorravik.wemap.adapter.FenceAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.FenceAddModifyEvent;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class FenceActivity extends BaseActivity {

    @ViewInject(click = "onClickAdd", id = R.id.add_fence)
    Button mFenceAdd;

    @ViewInject(id = R.id.fencelist)
    ListView mFenceListView;
    private FenceAdapter mAdapter = null;

    private String loginId = "";

    @ViewInject(click = "onClickHome", id = R.id.actionbar_home)
    ImageView mBarHome;
    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;
    @ViewInject(click = "onClickAction", id = R.id.actionbar_action)
    TextView mBarAction;
    private DeviceBean deviceBean = null;
    private List<FenceBean> list = new ArrayList<FenceBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        FinalActivity.initInjectedView(this);
        EventBus.getDefault().register(this);

        // With no current device the action text stays unset and nothing is loaded, so the list
        // starts empty.
        deviceBean = App.curDevice;
        mBarTitle.setText(R.string.safe_region);
        if (deviceBean != null) {
            mBarAction.setText(deviceBean.nick_name);
            Drawable draw = getResources().getDrawable(R.drawable.list_x);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its own minimum size.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            // 在view控件中设置右侧图标
            mBarAction.setCompoundDrawables(null, null, draw, null);
        }

        mAdapter = new FenceAdapter(this);
        mFenceListView.setAdapter(mAdapter);
        loginId = SPUtil.getDefault(this).getId();
        locationClient = ((App) getApplication()).mLocationClient;
        // The client is held by the application object; it is started here and stopped in
        // onDestroy.
        locationClient.start();

        if (deviceBean != null) {
            loadData();
        }
    }

    public void onClickHome(View v) {
        this.finish();
    }

    public void onClickAction(View v) {
        showDeviceList(mBarAction);
    }

    public LocationClient locationClient;

    public void onClickAdd(View v) {
        if (deviceBean == null) {
            return;
        }
        Intent i;
        String mapType = SPUtil.getDefault(this).getValue("map");
        // Same choice as in onItemClick: either Google label opens AddModifyGeoFenceActivity, any
        // other value AddModifyFenceActivity.
        if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
            i = new Intent(this, AddModifyGeoFenceActivity.class);
        } else {
            i = new Intent(this, AddModifyFenceActivity.class);
        }

        // Adds send no fence extra; the editor gets only the type and the device id.
        i.putExtra("type", AddModifyFenceActivity.TYPE_ADD);
        i.putExtra("deviceId", deviceBean.device_id);
        startActivity(i);
    }

    public void loadData() {
        showTipsDialogs();
        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account_id", loginId);
        params.put("device_id", deviceBean.device_id);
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
                    // The list is cleared before the null check, so a null parse leaves it empty
                    // and no message is sent to refresh the adapter.
                    list.clear();
                    // The "fence" member must be a JSON array; getAsJsonArray throws otherwise.
                    JsonArray rule = root.get("fence").getAsJsonArray();
                    Gson gson = new Gson();
                    List<FenceBean> flist = gson.fromJson(rule, new TypeToken<List<FenceBean>>() {
                    }.getType());
                    if (flist != null) {
                        list.addAll(flist);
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
        FinalHttp fh = new FinalHttp();
        fh.get("http://app.tracker.example/android/11/s1", params, callback);
    }

    public void onItemClick(FenceBean fenceBean, int position) {
        // Remembered so that a later MODIFY event from the editor replaces this row.
        currentPosition = position;
        Intent i;
        String mapType = SPUtil.getDefault(this).getValue("map");
        if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
            i = new Intent(this, AddModifyGeoFenceActivity.class);
        } else {
            i = new Intent(this, AddModifyFenceActivity.class);
        }
        i.putExtra("fence", fenceBean);
        i.putExtra("type", AddModifyFenceActivity.TYPE_MODIFY);
        // deviceBean is set whenever rows exist, because rows only come from loadData, which runs
        // only with a device.
        i.putExtra("deviceId", deviceBean.device_id);
        startActivity(i);
    }

    public void onDelClick(FenceBean fenceBean, int position) {
        // Deletion uses the same request as the on/off switch, with status "-1".
        delFence(fenceBean, position, "-1");
    }

    /**
     * Any status other than "1", including "0", is switched to "1".
     */
    public void onOnOffClick(FenceBean fenceBean, int position) {
        //"0" 失效"1" 有效
        delFence(fenceBean, position, fenceBean.status.equals("1")?"0":"1");
    }

    /**
     * One request serves three actions chosen by status: "-1" removes the fence, while "0" and "1"
     * set its state. position must still point at the same fence when the reply arrives, because
     * the list is changed by index.
     */
    public void delFence(final FenceBean fenceBean, final int position, final String status) {
        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account_id", loginId);
        params.put("device_id", deviceBean.device_id);
        params.put("fence_id", fenceBean.fence_id);
        params.put("status", status);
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
                    // The local list changes only after the server reports success, so a failed
                    // request leaves the rows as they were.
                    if (status.equals("-1")) {
                    list.remove(position);
                    } else if (status.equals("0")) {
                    list.get(position).status="0";
                    } else if (status.equals("1")) {
                    list.get(position).status="1";
                    }
                    mHandler.sendEmptyMessage(ResultCode.SUCCESS);
                } else {
                    Message msg = new Message();
                    msg.what = ResultCode.ABNORMAL;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }
        };
        FinalHttp fh = new FinalHttp();
        fh.get("http://app.tracker.example/android/13/s1", params, callback);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // The adapter is given this activity's own list object each time.
        mAdapter.setListData(list);
        mAdapter.notifyDataSetChanged();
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
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.locationClient.stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Set by onItemClick; stays 0 until a row is tapped.
     */
    private int currentPosition = 0;

    //EventBus
    public void onEventMainThread(FenceAddModifyEvent event) {
        FenceBean fenceBean = event.fenceBean;
        // ADD appends the returned fence at the end; the list is not reloaded from the server.
        if (event.state == FenceAddModifyEvent.STATE.ADD) {
            list.add(fenceBean);
            mAdapter.setListData(list);
        } else if (event.state == FenceAddModifyEvent.STATE.MODIFY) {
            // MODIFY swaps the fence at currentPosition for the edited one, so the event must
            // belong to the last tapped row.
            list.remove(currentPosition);
            list.add(currentPosition, fenceBean);
            mAdapter.setListData(list);
        } else if (event.state == FenceAddModifyEvent.STATE.DEL) {

        }
        // Refreshes even for DEL, which leaves the list unchanged.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void selectDevice(DeviceBean bean) {
        // Switches the title and the fence list to the chosen device; the old rows stay until a
        // successful reply clears and refills the list.
        deviceBean = bean;
        mBarAction.setText(deviceBean.nick_name);
        loadData();
    }
}
