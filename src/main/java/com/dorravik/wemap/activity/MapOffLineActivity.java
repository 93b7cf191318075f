/*
 * Offline map screen whose only wiring is the action bar. The title is set to the offline-map
 * string, the right-hand action is hidden, and the home button closes the screen.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MapOffLineActivity extends BaseActivity {

    @ViewInject(click = "onClickHome", id = R.id.actionbar_home)
    ImageView mBarHome;

    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(click = "onClickAction", id = R.id.actionbar_action)
    TextView mBarAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_settings_);
        FinalActivity.initInjectedView(this);
        initView();
    }

    private void initView() {
        // The action is hidden, so the home button is the only active control on the bar.
        mBarAction.setVisibility(View.GONE);
        mBarTitle.setText(R.string.map_offline);
    }

    public void onClickHome(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
