/*
 * Shows the title and content of one notice passed in the starting Intent under the key "notice".
 * onCreate reads the extra before initData fills the views. The extra must be present, because
 * initData uses it without a null check.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.bean.NoticeBean;
import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NoticeInfoActivity extends BaseActivity {

    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(id = R.id.actionbar_home, click = "onClickBack")
    ImageView mBarHome;

    @ViewInject(id = R.id.actionbar_action, click = "onClickAction")
    TextView mBarAction;

    @ViewInject(id = R.id.notice_title)
    TextView mNoticeTitle;

    @ViewInject(id = R.id.notice_tv)
    TextView mNoticeContent;

    NoticeBean noticeInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_info);
        FinalActivity.initInjectedView(this);

        noticeInfo = (NoticeBean) getIntent().getSerializableExtra("notice");

        initView();
        initData();
    }

    public void onClickAction(View v) {

    }

    public void onClickBack(View v) {
        finish();
    }

    private void initData() {
        // The title is a fixed string rather than a resource, and the action text is cleared
        // because onClickAction does nothing.
        mBarTitle.setText("公告详情");
        mBarAction.setText("");
        mNoticeTitle.setText(noticeInfo.getTitle());
        mNoticeContent.setText(noticeInfo.getContent());
    }

    private void initView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
