/*
 * Lists notices for the logged-in account and opens the tapped one in NoticeInfoActivity. The list
 * reloads on every onResume, so coming back from the release or detail screen fetches it again. A
 * successful response replaces noticeList, hands it to the adapter and posts SUCCESS, and
 * onSuccess then notifies the adapter. The publish action in the bar is visible only for one fixed
 * account id.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.adapter.NoticeAdapter;
import com.dorravik.wemap.bean.NoticeBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(id = R.id.actionbar_action, click = "onClickAction")
    TextView mBarAction;

    @ViewInject(id = R.id.noticelist)
    ListView mNoticeListView;

    /**
     * Given the list from each response; onItemClick indexes noticeList by position, so the two
     * must keep the same order.
     */
    public NoticeAdapter mAdapter = null;

    @ViewInject(id = R.id.hline)
    View mHline;

    /**
     * Empty until onCreate reads the stored id, which decides whether the action is visible.
     */
    String loginId = "";

    /**
     * Replaced, not appended to, by each successful load.
     */
    ArrayList<NoticeBean> noticeList = new ArrayList<NoticeBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        FinalActivity.initInjectedView(this);

        mBarTitle.setText(R.string.tab_notice);

        mAdapter = new NoticeAdapter(this);
        mNoticeListView.setAdapter(mAdapter);
        mNoticeListView.setOnItemClickListener(this);

        loginId = SPUtil.getDefault(this).getId();

        // only this account may publish notices
        if(!loginId.equals("1040014")){
            mBarAction.setVisibility(View.GONE);
        }else{
            mBarAction.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the front, for example after publishing a
        // notice.
        loadData();
    }

    public void onClickHome(View v) {
        finish();
    }

    public void onClickAction(View v) {
        Intent intent = new Intent(this, NoticeReleaseActivity.class);
        startActivity(intent);
    }



    public void loadData() {

        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account_id", loginId);
        Callback callback = new Callback(tag) {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mHandler.sendEmptyMessage(ResultCode.FAILED);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtil.v(tag, "info : " + t);
                if (this.isSuccess) {

                    // Notices arrive as a JSON array under dt. Gson builds an ArrayList for a List
                    // type, which is what the ArrayList field holds.
                    JsonArray jsonArrayStr = root.get("dt").getAsJsonArray();
                    Gson gson = new Gson();
                    noticeList = gson.fromJson(jsonArrayStr,
                            new TypeToken<List<NoticeBean>>() {
                            }.getType());

                    // A null result, as Gson gives for a JSON null, posts no message at all, so
                    // neither success nor failure is signalled.
                    if (noticeList != null) {
                        mAdapter.setDataList(noticeList);

                        Message msg = new Message();
                        msg.what = ResultCode.SUCCESS;
                        mHandler.sendMessage(msg);
                    }
                } else {

                    Message msg = new Message();
                    msg.what = ResultCode.ABNORMAL;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }

            }

        };
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get("http://app.tracker.example/android/23/s1", params, callback);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Refreshes the list view after the callback has handed over the data.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAbnormal() {
        super.onAbnormal();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * position indexes noticeList directly. The bean is passed as a Serializable extra under
     * "notice", the key NoticeInfoActivity reads.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        NoticeBean bean = noticeList.get(position);
        Intent intent = new Intent(this, NoticeInfoActivity.class);
        intent.putExtra("notice", bean);
        startActivity(intent);
    }
}
