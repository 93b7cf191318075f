/*
 * Shows and toggles the push and alarm notification switches for the logged-in account. On
 * creation it reads the account id from SPUtil, prepares the on and off drawables, and asks the
 * server for the current PushStatus. Each row click flips one string flag between "0" and "1" in
 * the shared pushStatus and sends the whole object back. Both the query and the control callbacks
 * replace pushStatus with the server's push_stauts object, repaint every row through initData and
 * copy three of the flags into preferences. The rows therefore show the server's answer, not the
 * local toggle, and a failed request leaves the flipped flag in pushStatus without a repaint.
 */
package com.dorravik.wemap.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.bean.PushStatus;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class MessageSettingActivity extends BaseActivity {

    @ViewInject(id = R.id.actionbar_home, click = "onClickHome")
    ImageView mBarHome;

    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(id = R.id.is_on_off, click = "onClickIsOnoff")
    TextView mIsOnoff;

    @ViewInject(id = R.id.speaker, click = "onClickSpeaker")
    TextView mSpeaker;

    @ViewInject(id = R.id.shock, click = "onClickShock")
    TextView mShock;

    @ViewInject(id = R.id.alarm_sos, click = "onClickAlarmSos")
    TextView mAlarmSos;

    @ViewInject(id = R.id.alarm_shock, click = "onClickAlarmShock")
    TextView mAlarmShock;

    @ViewInject(id = R.id.alarm_no_power, click = "onClickNoPower")
    TextView mAlarmNoPower;

    @ViewInject(id = R.id.alarm_low_power, click = "onClickAlarmLowPower")
    TextView mAlarmLowPower;

    @ViewInject(id = R.id.alarm_on_fence, click = "onClickAlarmOnFence")
    TextView mAlarmOnFence;

    @ViewInject(id = R.id.alarm_off_fence, click = "onClickAlarmOffFence")
    TextView mAlarmOffFence;

    /**
     * Account id read from SPUtil in onCreate and sent as account_id with both the query and the
     * control request.
     */
    private String loginId;

    /**
     * Default preference helper, used for the login id and by saveSharePre, so it must be set
     * before any response arrives.
     */
    private SPUtil spUtil = null;

    /**
     * Preference keys written by saveSharePre; only these first three are written there.
     */
    public static final String is_on_off = "is_on_off";
    public static final String speaker = "speaker";
    public static final String shock = "shock";
    public static final String alarm_sos = "4";
    public static final String alarm_shock = "5";
    public static final String alarm_onoff_line = "6";
    public static final String alarm_low_power = "7";
    public static final String alarm_no_power = "8";
    public static final String alarm_on_fence = "9";
    public static final String alarm_off_fence = "10";

    /**
     * Current switch state, held as strings "0" or "1". It starts as an empty PushStatus and is
     * replaced whole by each successful response, so a toggle acts on the last server copy.
     */
    private PushStatus pushStatus = new PushStatus();

    /**
     * Shared on/off indicators. Their bounds are set once in onCreate because setCompoundDrawables
     * needs drawables whose bounds are already set.
     */
    Drawable drawableOn = null;
    Drawable drawableOff = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        FinalActivity.initInjectedView(this);

        mBarTitle.setText(R.string.police_setting);
        spUtil = SPUtil.getDefault(this);
        loginId = spUtil.getId();

        drawableOn = getResources().getDrawable(R.drawable.setting_on);
        drawableOff = getResources().getDrawable(R.drawable.setting_off);
        // Bounds equal the intrinsic size: for example, a 60x30 image gets (0, 0, 60, 30).
        // setCompoundDrawables uses these bounds as given.
        drawableOn.setBounds(0, 0, drawableOn.getIntrinsicWidth(),
                drawableOn.getIntrinsicHeight());
        drawableOff.setBounds(0, 0, drawableOff.getIntrinsicWidth(),
                drawableOff.getIntrinsicHeight());

        // Starts the first query; the rows keep their layout look until the response reaches
        // initData.
        init();

    }

    /**
     * Only runs the status query.
     */
    public void init() {

        appMsgQuery();

    }

    public void onClickHome(View v) {
        finish();
    }

    /**
     * Flips the SOS flag. Any value other than "0" becomes "0", so an unexpected "2" turns the
     * switch off. equals is called on the getter's result, so the flag must be non-null, which
     * holds once a query has filled pushStatus.
     */
    public void onClickAlarmSos(View v) {
        showTipsDialogs();
        if (pushStatus.getAlarm_sos_onoff().equals("0")) {
            pushStatus.setAlarm_sos_onoff("1");
        } else {
            pushStatus.setAlarm_sos_onoff("0");
        }

        appMsgControl();
    }

    /**
     * Same toggle for the shake alarm flag, followed by a full status send.
     */
    public void onClickAlarmShock(View v) {
        showTipsDialogs();
        if (pushStatus.getAlarm_shake_onoff().equals("0")) {
            pushStatus.setAlarm_shake_onoff("1");
        } else {
            pushStatus.setAlarm_shake_onoff("0");
        }

        appMsgControl();
    }

    /**
     * Same toggle for the power-off alarm flag.
     */
    public void onClickNoPower(View v) {
        showTipsDialogs();
        if (pushStatus.getAlarm_poweroff_onoff().equals("0")) {
            pushStatus.setAlarm_poweroff_onoff("1");
        } else {
            pushStatus.setAlarm_poweroff_onoff("0");
        }

        appMsgControl();

    }

    /**
     * Same toggle for the low-power alarm flag.
     */
    public void onClickAlarmLowPower(View v) {
        showTipsDialogs();
        if (pushStatus.getAlarm_lowpower_onoff().equals("0")) {
            pushStatus.setAlarm_lowpower_onoff("1");
        } else {
            pushStatus.setAlarm_lowpower_onoff("0");
        }

        appMsgControl();

    }

    /**
     * Same toggle for the in-fence alarm flag.
     */
    public void onClickAlarmOnFence(View v) {
        showTipsDialogs();
        if (pushStatus.getAlarm_infence_onoff().equals("0")) {
            pushStatus.setAlarm_infence_onoff("1");
        } else {
            pushStatus.setAlarm_infence_onoff("0");
        }
        appMsgControl();
    }

    /**
     * Same toggle for the out-of-fence alarm flag.
     */
    public void onClickAlarmOffFence(View v) {
        showTipsDialogs();
        if (pushStatus.getAlarm_outfence_onoff().equals("0")) {
            pushStatus.setAlarm_outfence_onoff("1");
        } else {
            pushStatus.setAlarm_outfence_onoff("0");
        }
        appMsgControl();
    }

    /**
     * Same toggle for the master push flag.
     */
    public void onClickIsOnoff(View v) {

        showTipsDialogs();
        if (pushStatus.getPush_onoff().equals("0")) {
            pushStatus.setPush_onoff("1");
        } else {
            pushStatus.setPush_onoff("0");
        }
        appMsgControl();

    }

    /**
     * Same toggle for the voice flag.
     */
    public void onClickSpeaker(View v) {

        showTipsDialogs();
        if (pushStatus.getVoice_onoff().equals("0")) {
            pushStatus.setVoice_onoff("1");
        } else {
            pushStatus.setVoice_onoff("0");
        }
        appMsgControl();

    }

    /**
     * Same toggle for the shake flag.
     */
    public void onClickShock(View v) {

        showTipsDialogs();
        if (pushStatus.getShake_onoff().equals("0")) {
            pushStatus.setShake_onoff("1");
        } else {
            pushStatus.setShake_onoff("0");
        }
        appMsgControl();

    }

    // sends the whole push status to the server and applies the status it returns
    public void appMsgControl() {

        showTipsDialogs();

        // The entire PushStatus is serialized, so one request carries every flag, not just the one
        // that was clicked.
        Gson gson = new Gson();
        String related = gson.toJson(pushStatus);

        AjaxParams params = new AjaxParams();
        addParams(params);
        params.put("account_id", loginId);
        params.put("related", related);
        // Callback handles the raw response in super.onSuccess; the isSuccess, root and message
        // values read below come from it.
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

                if (this.isSuccess) {

                    // The stored status comes back under push_stauts. It is turned back into text
                    // and parsed by Gson into a fresh PushStatus, which replaces the edited copy.
                    String push_stauts = root.get("push_stauts").toString();

                    Gson gson = new Gson();
                    pushStatus = gson.fromJson(push_stauts,
                            new TypeToken<PushStatus>() {
                            }.getType());

                    // Repaints every row and saves the three preference flags before success is
                    // signalled.
                    initData();

                    mHandler.sendEmptyMessage(ResultCode.SUCCESS);
                } else {
                    // A non-success reply passes the server's message in msg.obj under ABNORMAL.
                    Message msg = new Message();
                    msg.what = ResultCode.ABNORMAL;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }

            }

        };
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get("http://app.tracker.example/android/20/s1", params, callback);
    }

    /**
     * Same flow as appMsgControl, but it sends only account_id to a different path, so it fetches
     * the stored status without changing it.
     */
    public void appMsgQuery() {

        showTipsDialogs();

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
                LogUtil.v(tag, "json : " + t);

                if (this.isSuccess) {

                    String push_stauts = root.get("push_stauts").toString();

                    Gson gson = new Gson();
                    pushStatus = gson.fromJson(push_stauts,
                            new TypeToken<PushStatus>() {
                            }.getType());

                    initData();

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
        finalHttp.get("http://app.tracker.example/android/19/s1", params, callback);
    }

    /**
     * Maps each flag to the trailing drawable: exactly "1" shows on, and anything else, including
     * null, shows off; "1".equals avoids a null dereference. A null pushStatus, which Gson returns
     * for a JSON null, skips the repaint, but saveSharePre is still called and has its own null
     * check.
     */
    private void initData() {

        if (pushStatus != null) {
            if ("1".equals(pushStatus.getAlarm_sos_onoff())) {
                mAlarmSos.setCompoundDrawables(null, null, drawableOn, null);
            } else {
                mAlarmSos.setCompoundDrawables(null, null, drawableOff, null);
            }

            if ("1".equals(pushStatus.getAlarm_shake_onoff())) {
                mAlarmShock.setCompoundDrawables(null, null, drawableOn, null);
            } else {
                mAlarmShock.setCompoundDrawables(null, null, drawableOff, null);
            }

            if ("1".equals(pushStatus.getAlarm_poweroff_onoff())) {
                mAlarmNoPower.setCompoundDrawables(null, null, drawableOn, null);
            } else {
                mAlarmNoPower
                        .setCompoundDrawables(null, null, drawableOff, null);
            }

            if ("1".equals(pushStatus.getAlarm_lowpower_onoff())) {
                mAlarmLowPower
                        .setCompoundDrawables(null, null, drawableOn, null);
            } else {
                mAlarmLowPower.setCompoundDrawables(null, null, drawableOff,
                        null);
            }

            if ("1".equals(pushStatus.getAlarm_infence_onoff())) {
                mAlarmOnFence.setCompoundDrawables(null, null, drawableOn, null);
            } else {
                mAlarmOnFence
                        .setCompoundDrawables(null, null, drawableOff, null);
            }

            if ("1".equals(pushStatus.getAlarm_outfence_onoff())) {
                mAlarmOffFence.setCompoundDrawables(null, null, drawableOn,
                        null);
            } else {
                mAlarmOffFence.setCompoundDrawables(null, null, drawableOff,
                        null);
            }

            if ("1".equals(pushStatus.getPush_onoff())) {
                mIsOnoff.setCompoundDrawables(null, null, drawableOn, null);
            } else {
                mIsOnoff.setCompoundDrawables(null, null, drawableOff, null);
            }

            if ("1".equals(pushStatus.getVoice_onoff())) {
                mSpeaker.setCompoundDrawables(null, null, drawableOn, null);
            } else {
                mSpeaker.setCompoundDrawables(null, null, drawableOff, null);
            }

            if ("1".equals(pushStatus.getShake_onoff())) {
                mShock.setCompoundDrawables(null, null, drawableOn, null);
            } else {
                mShock.setCompoundDrawables(null, null, drawableOff, null);
            }
        }

        saveSharePre();
    }

    /**
     * Only the master, voice and shake flags are stored, under the keys is_on_off, speaker and
     * shock, with the values exactly as the server sent them.
     */
    public void saveSharePre() {
        if (pushStatus != null) {
            spUtil.setValue(is_on_off, pushStatus.getPush_onoff());
            spUtil.setValue(speaker, pushStatus.getVoice_onoff());
            spUtil.setValue(shock, pushStatus.getShake_onoff());
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
    }

}
