/*
 * Lets the logged-in user change the account password. The confirm action in the bar runs submit,
 * which checks the three fields with checkEdit. Only when they pass does loadData send the account
 * name with the trimmed old and new passwords. The callback posts SUCCESS, FAILED or ABNORMAL to
 * mHandler, and the onSuccess override shows a confirmation toast.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class ModifyPasswordActivity extends BaseActivity {

    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(id = R.id.actionbar_home, click = "onClickHome")
    ImageView mBarHome;

    @ViewInject(id = R.id.actionbar_action, click = "onClickAction")
    TextView mBarAction;

    Button submit;
    TextView title;
    String adult_id = null;
    String loginName;
    /**
     * Bound with findViewById in onCreate rather than ViewInject; password_ holds the repeated new
     * password.
     */
    EditText old_password;
    EditText password;
    EditText password_;
    String adult_password = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password_setting);
        FinalActivity.initInjectedView(this);

        mBarAction.setText(R.string.confirm);
        mBarTitle.setText(R.string.modify_pwd);

        old_password = (EditText) findViewById(R.id.old_password);
        password = (EditText) findViewById(R.id.password);
        password_ = (EditText) findViewById(R.id.password_);

        // The login name, not the account id, is what the request sends as account.
        loginName = SPUtil.getDefault(this).getLoginName();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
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
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClickHome(View v) {
        finish();
        AppUtils.closeBoard(this);
    }

    public void onClickAction(View v) {
        submit();
    }


    /**
     * Checks stop at the first failure and show one toast each, in this order: old password empty,
     * new password empty, then the repeated value not matching the new one. Every check trims
     * first, so a field holding only spaces counts as empty.
     */
    private boolean checkEdit() {
        String odlPwd = old_password.getText().toString().trim();
        boolean valid;


        if (odlPwd == null || "".equals(odlPwd)) {
            odlPwd = null;
        }

        if (odlPwd == null || "".equals(odlPwd.trim())) {
            valid = false;
            Toast.makeText(this, R.string.old_password_hint, Toast.LENGTH_LONG)
                    .show();
        } else if ("".equals(password.getText().toString().trim())) {
            valid = false;
            Toast.makeText(this, R.string.new_password_hint, Toast.LENGTH_LONG)
                    .show();
        } else if (!(password_.getText().toString().trim()).equals(password
                .getText().toString().trim())) {
            valid = false;
            Toast.makeText(this, R.string.repassword_hint, Toast.LENGTH_LONG)
                    .show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Reads the fields again after the checks, trimmed the same way, so the sent values are the
     * ones that passed.
     */
    public void submit() {
        if (checkEdit()) {
            String oldPwd = old_password.getText().toString().trim();
            String pwd = password.getText().toString().trim();
            loadData(oldPwd, pwd);
        }
    }

    /**
     * Sends account, old_password and password as request parameters, along with whatever
     * addParams adds.
     */
    public synchronized void loadData(String oldPwd, String pwd) {

        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account", loginName);
        params.put("old_password", oldPwd);
        params.put("password", pwd);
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

                // Only isSuccess decides the outcome; the body is logged but not read further.
                if (this.isSuccess) {
                    mHandler.sendEmptyMessage(ResultCode.SUCCESS);
                } else {
                    Message msg = new Message();
                    msg.what = ResultCode.ABNORMAL;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }

            }

        };
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get("http://app.tracker.example/android/17/s1", params, callback);
    }

    /**
     * Runs the base handling first, then shows a fixed English toast; the activity stays open.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        showToast("Modify Pwd Success!");
    }

    @Override
    public void onAbnormal() {
        super.onAbnormal();
    }


}
