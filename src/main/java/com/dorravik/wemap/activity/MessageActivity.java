/*
 * Lists alarm messages for the signed-in account, filtered by category, and lets the user open one
 * on a map or select and delete several. loadData fetches one category from the server into
 * messageList and hands it to MessageAdapter. The action-bar popup picks the category, and any
 * MessageEvent on the EventBus reloads all categories. Selection is held in the adapter's
 * selectIndex map, keyed by list position; the select-all, cancel and delete handlers read and
 * change it, and the adapter reports selection counts back through changeSelect. Server results
 * reach the screen through mHandler as SUCCESS, FAILED or ABNORMAL.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravik.wemap.adapter.MessageAdapter;
import com.dorravik.wemap.adapter.PopupListAdapter;
import com.dorravik.wemap.bean.MessageBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.MessageEvent;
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
import net.tsz.afinal.core.Arrays;
import net.tsz.afinal.http.AjaxParams;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, MessageAdapter.selectInterface {

    /**
     * Category ids are sent as cate_id; the popup rows list them in a different order (see
     * onClickAction).
     */
    private static final String TYPE_CATE_SHOCK = "6";
    private static final String TYPE_CATE_OFFBAT = "7";
    private static final String TYPE_CATE_ACC = "5";
    private static final String TYPE_CATE_SOS = "4";
    private static final String TYPE_CATE_SPEED = "3";
    private static final String TYPE_CATE_POWER = "2";
    private static final String TYPE_CATE_FENCE = "1";
    private static final String TYPE_CATE_ALL = "0";

    @ViewInject(id = R.id.messagelist)
    ListView mMessageListView;
    @ViewInject(click = "onClickHome", id = R.id.actionbar_home)
    ImageView mBarHome;
    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;
    @ViewInject(click = "onClickAction", id = R.id.actionbar_action)
    TextView mBarAction;

    @ViewInject(id = R.id.hline)
    View mHline;
    @ViewInject(id = R.id.lineBottom)
    View mBottomHline;

    @ViewInject(click = "onClickdel", id = R.id.del)
    TextView del;
    @ViewInject(click = "onClickselectCanel", id = R.id.selectCanel)
    TextView selectCanel;
    @ViewInject(click = "onClickselectAll", id = R.id.selectAll)
    TextView selectAll;

    @ViewInject(id = R.id.selectBottom)
    LinearLayout mSelectBottomLyt;

    private PopupWindow mPopupMenu;
    private String currentCateId = TYPE_CATE_ALL;
    public MessageAdapter mAdapter = null;
    /**
     * Filled from the saved login in onCreate and sent as account_id with every request.
     */
    String loginId = "";
    /**
     * This list is shared with the adapter, and its positions are the keys of selectIndex. del
     * swaps it for a new list object.
     */
    ArrayList<MessageBean> messageList = new ArrayList<MessageBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        FinalActivity.initInjectedView(this);
        mBarTitle.setText(R.string.tab_msg_title);
        mBarAction.setText(R.string.all);
        // setCompoundDrawables draws only a drawable that has bounds, so the icon's minimum size
        // is set first.
        Drawable drawable = getResources().getDrawable(R.drawable.list_x);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mBarAction.setCompoundDrawables(null, null, drawable, null);
        mAdapter = new MessageAdapter(this,this);
        mMessageListView.setAdapter(mAdapter);
        mMessageListView.setOnItemClickListener(this);
        loginId = SPUtil.getDefault(this).getId();
        // Registered here and unregistered in onDestroy, so MessageEvents reload the list only
        // while this screen exists.
        EventBus.getDefault().register(this);
        loadData(TYPE_CATE_ALL);
    }

    public void onClickHome(View v) {
        finish();
    }

    /**
     * Builds the category popup on the first tap and reuses it on later taps.
     */
    public void onClickAction(View v) {
        if (mPopupMenu == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.list_popup, null);
            ListView lv = (ListView) view.findViewById(R.id.lv_list_popup);
            String[] strArray = getResources().getStringArray(R.array.warm_string);
            List<String> list = Arrays.asList(strArray);
            lv.setAdapter(new PopupListAdapter(MessageActivity.this, list));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows map to ids in the order written here, not by numeric id. For example,
                    // row 1 loads category "4" (SOS) and row 2 loads "1" (fence).
                    switch (position) {
                        case 0:
                            loadData(TYPE_CATE_ALL);
                            mBarAction.setText(R.string.all);
                            break;
                        case 1:
                            loadData(TYPE_CATE_SOS);
                            mBarAction.setText("SOS");
                            break;
                        case 2:
                            loadData(TYPE_CATE_FENCE);
                            mBarAction.setText(R.string.warn_fren);
                            break;
                        case 3:
                            loadData(TYPE_CATE_POWER);
                            mBarAction.setText(R.string.warn_lowbat);
                            break;
                        case 4:
                            loadData(TYPE_CATE_SPEED);
                            mBarAction.setText(R.string.warn_overspeed);
                            break;
                        case 5:
                            loadData(TYPE_CATE_ACC);
                            mBarAction.setText("ACC");
                            break;
                        case 6:
                            loadData(TYPE_CATE_SHOCK);
                            mBarAction.setText(R.string.warn_shock);
                            break;
                        case 7:
                            loadData(TYPE_CATE_OFFBAT);
                            mBarAction.setText(R.string.warn_offbat);
                            break;
                    }
                    // The popup closes after a tap on any row, including a position with no case.
                    mPopupMenu.dismiss();
                }
            });
            // The width is fixed at 300 pixels and the height wraps the list.
            mPopupMenu = new PopupWindow(view, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupMenu.setTouchable(true);
            mPopupMenu.setFocusable(true);
            // Focusable, with outside touch on and a background drawable, so a tap outside the
            // popup closes it.
            mPopupMenu.setOutsideTouchable(true);
            Drawable drawable = getResources().getDrawable(R.drawable.device_window_bg);
            mPopupMenu.setBackgroundDrawable(drawable);
        }
        // Anchored below the divider line and shifted 1000 pixels to the right.
        mPopupMenu.showAsDropDown(mHline, 1000, 0);
    }

    /**
     * Requests one category of messages after showing the busy dialog. A non-null array replaces
     * messageList, even an empty one, and goes to the adapter; a null result keeps the old list
     * and posts nothing.
     */
    public synchronized void loadData(final String cateId) {
        showTipsDialogs();
        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account_id", loginId);
        params.put("cate_id", cateId);
        Callback cb = new Callback(tag) {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mHandler.sendEmptyMessage(ResultCode.FAILED);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtil.v(tag, "info : " + t);
                if (isSuccess) {
                    // The message array sits under "dt"; isSuccess, root and message are Callback
                    // fields read after super.onSuccess runs.
                    JsonArray jsonArrayStr = root.get("dt").getAsJsonArray();
                    Gson gson = new Gson();
                    List<MessageBean> list = gson.fromJson(jsonArrayStr, new TypeToken<List<MessageBean>>() {
                    }.getType());
                    if (list != null) {
                        messageList.clear();
                        messageList.addAll(list);
                        // The adapter gets the same list object, and SUCCESS is posted to mHandler
                        // instead of redrawing the view here.
                        mAdapter.setDataList(messageList);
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
        fh.get("http://app.tracker-server.example/android/8/s1", params, cb);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Redraws the rows after the adapter has received new data or a changed selection.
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

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name; any
     * MessageEvent reloads all categories.
     */
    public void onEventMainThread(MessageEvent event) {
        loadData(TYPE_CATE_ALL);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The map preference is read on each tap, so a change applies at once. The tapped position
        // indexes messageList directly, which matches the adapter rows while both hold the same
        // list.
        String mapType = SPUtil.getDefault(this).getValue("map");
        if ("Google Map".equals(mapType) || "谷歌地图".equals(mapType)) {
            Intent intent = new Intent(this, MessageGeoMapActivity.class);
            intent.putExtra("messageBean", messageList.get(position));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MessageMapActivity.class);
            intent.putExtra("messageBean", messageList.get(position));
            startActivity(intent);
        }

    }

    @Override
    public void changeSelect(int size) {
        if(size>0){
            mSelectBottomLyt.setVisibility(View.VISIBLE);
            mBottomHline.setVisibility(View.VISIBLE);
        }else{
            mSelectBottomLyt.setVisibility(View.GONE);
            mBottomHline.setVisibility(View.GONE);
        }
    }

    public void onClickselectCanel(View v){
        mAdapter.selectIndex.clear();
        mAdapter.notifyDataSetChanged();
    }
    
    public void onClickselectAll(View v){
        // Selects every position. Keys are row indexes and values are the same index as text, so
        // three messages give {0:"0", 1:"1", 2:"2"}.
        mAdapter.selectIndex.clear();
        for(int i=0;i<messageList.size();i++){
            mAdapter.selectIndex.put(i, i+"");
        }
        mAdapter.notifyDataSetChanged();
    }
    
    public void onClickdel(View v){
        showTipsDialogs();
        // Builds a comma-separated id list, in list order, from the selected positions. Selected
        // rows 0 and 2 with msg_id 11 and 15 give "11,15"; the empty-buffer check keeps a comma
        // from leading.
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<messageList.size();i++){
            if(mAdapter.selectIndex.containsKey(i)){
                if(!buffer.toString().equals("")){
                    buffer.append(",");
                }
                buffer.append(messageList.get(i).msg_id);
            }
        }
        // The request is sent only when at least one row is selected.
        if(mAdapter.selectIndex.size()>0){
            del(buffer.toString());
        }
    }
    

    /**
     * Sends the ids to the server for deletion. On success the local list drops the same positions
     * instead of reloading, so selectIndex must still hold the positions used to build msg_ids
     * when the reply arrives.
     */
    public void del(final String msg_ids) {
        showTipsDialogs();
        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account_id", loginId);
        params.put("msg_ids", msg_ids);
        Callback cb = new Callback(tag) {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mHandler.sendEmptyMessage(ResultCode.FAILED);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtil.v(tag, "info : " + t);
                if (isSuccess) {
                    // Keeps the unselected positions in order; five messages with 1 and 3 selected
                    // leave the old 0, 2 and 4.
                    ArrayList<MessageBean> tempList = new ArrayList<MessageBean>();
                    for(int i=0;i<messageList.size();i++){
                        if(!mAdapter.selectIndex.containsKey(i)){
                            tempList.add(messageList.get(i));
                        }
                    }
                    mAdapter.selectIndex.clear();
                    // messageList becomes a new list object, so setDataList is called again for
                    // the adapter to see it.
                    messageList = tempList;
                    mAdapter.setDataList(messageList);
                    mHandler.sendEmptyMessage(ResultCode.SUCCESS);
                } else {
                    // A server refusal posts ABNORMAL with the server's message and leaves both
                    // the list and the selection unchanged.
                    Message msg = new Message();
                    msg.what = ResultCode.ABNORMAL;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }
        };
        FinalHttp fh = new FinalHttp();
        fh.get("http://app.tracker-server.example/android/18/s1", params, cb);
    }
}
