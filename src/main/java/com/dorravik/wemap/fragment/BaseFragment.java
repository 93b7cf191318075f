/*
 * Base fragment that gives subclasses shared confirm and choice dialogs, toasts, a loading dialog,
 * a device-picker popup, signed GET requests and lifecycle logging with analytics hooks. onCreate
 * captures the host activity, dialog factory and inflater that almost every other method uses, so
 * those methods need onCreate to have run first. Dialogs and the popup pass the user's choice back
 * through empty hook methods that subclasses override. Request results reach mHandler, which
 * closes the loading dialog and then shows an error toast or calls onSuccess or onAbnormal,
 * depending on the message code.
 */
package com.dorravik.wemap.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.wemap.App;
import com.dorravik.wemap.adapter.ArrayDialogAdapter;
import com.dorravik.wemap.adapter.ArrayDialogAdapter1;
import com.dorravik.wemap.adapter.PopupDeviceListAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.db.SQLDeviceImpl;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.DialogFactory;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MyGeoCoder;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemapnew_mtc.R;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    /**
     * Host activity, set in onCreate and null before it; used as the context for every dialog,
     * toast and popup here.
     */
    FragmentActivity mActivity;

    /**
     * Shared factory obtained in onCreate; it backs only the two-argument showTipsDialogs and
     * dismissTipsDialogs, not mProgressDialog.
     */
    private DialogFactory mDialogFactory;

    public LayoutInflater mInflater;

    /**
     * Simple name of the concrete subclass, so lifecycle log lines name the actual fragment rather
     * than this base class.
     */
    public String tag;

    /**
     * Starts null and is not assigned in this class; addParams dereferences it, so a subclass must
     * set it before calling addParams.
     */
    public AppUtils mAppUtils = null;

    SQLDeviceImpl sqlDeviceImpl = null;

    /**
     * 正向反向地址转化的工具类
     */
    protected MyGeoCoder geoCoder = null;
    protected MyGoogleCoder googleCoder = null;

    /**
     * Loading dialog created lazily by the no-argument showTipsDialogs and reused afterwards;
     * closeTipsDialogs dismisses it.
     */
    protected Dialog mProgressDialog;

    /**
     * Device picker built once, on the first showDeviceList call that finds a device list, then
     * reused for every later call.
     */
    protected PopupWindow mPopupMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the lifecycle log below so that log line already carries the subclass name.
        tag = getClass().getSimpleName();
        if (LogUtil.lifeCycle)
            LogUtil.d(tag, tag + " onCreate() invoked.");
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mDialogFactory = DialogFactory.getInstance();
        mInflater = LayoutInflater.from(mActivity);
    }

    public void dismissTipsDialogs() {
        mDialogFactory.dissmissProgressDialog();
    }

    public void showTipsDialogs(String tips, String msg) {
        mDialogFactory.showProgressDialog(mActivity, tips, msg);
    }

    // 功能不支持的提示Dialog
    public void showRemindUnchoiceDialog(int title_resid, String summary) {
        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.remind_unchoice_dialog, null, false);
        final Dialog dialog = new Dialog(mActivity, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        // Passing -1 keeps whatever title the layout already shows.
        if (title_resid != -1) {
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(title_resid);
        }
        TextView summaryView = (TextView) view.findViewById(R.id.summary);
        summaryView.setText(summary);
        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    // 操作提示Dialog
    public void showOperationRemindDialog(int title_resid, int summary, int dialogType) {
        // Resolves the string resource, then delegates to the String overload.
        showOperationRemindDialog(title_resid, getString(summary), dialogType);
    }

    public void showOperationRemindDialog(int title_resid, String summary,
                                          final int dialogType) {
        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.remind_dialog, null, false);
        final Dialog dialog = new Dialog(mActivity, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        if (title_resid != -1) {
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(title_resid);
        }
        TextView summaryView = (TextView) view.findViewById(R.id.summary);
        summaryView.setText(summary);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hook runs before the dialog closes; the cancel button closes the dialog
                // without calling the hook.
                doOperationDialog(dialogType);
                dialog.cancel();
            }
        });
    }

    /**
     * Hook for showOperationRemindDialog's confirm button, empty here; it receives the dialogType
     * given to that call, so one override can serve several dialogs.
     */
    public void doOperationDialog(int index) {

    }

    @Override
    public void onStart() {
        if (LogUtil.lifeCycle)
            LogUtil.d(tag, tag + " onStart() invoked.");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (LogUtil.lifeCycle)
            LogUtil.d(tag, tag + " onResume() invoked.");
        super.onResume();

        // Analytics session tracking; onResume here and onPause below must stay paired for
        // sessions to be measured.
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause() {
        if (LogUtil.lifeCycle)
            LogUtil.d(tag, tag + " onPause() invoked.");
        super.onPause();

        MobclickAgent.onPause(mActivity);
    }

    @Override
    public void onStop() {
        if (LogUtil.lifeCycle)
            LogUtil.d(tag, tag + " onStop() invoked.");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (LogUtil.lifeCycle)
            LogUtil.d(tag, tag + " onDestroy() invoked.");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (LogUtil.lifeCycle)
            LogUtil.d(tag, tag + " onLowMemory() invoked.");
        super.onLowMemory();
    }

    public void showToast(int resId) {
        Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 为参数添加签名
     *
     * @param params
     */
    public void addParams(AjaxParams params) {
        // The same timestamp goes out as "t" and into the signature, so both values the request
        // carries are derived from one instant.
        long t = System.currentTimeMillis();
        params.put("t", "" + t);
        params.put("signature", mAppUtils.getSignature(t));
        mAppUtils.putDefaultParams(params);
    }

    public void showTipsDialogs() {
        // Only the Dialog object is reused; each call inflates a fresh view, which restarts the
        // loading animation.
        if (mProgressDialog == null)
            mProgressDialog = new Dialog(mActivity, R.style.loading_dialog);
        View v = mInflater.inflate(R.layout.dialog_progress, null);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                mActivity, R.anim.progress_loading);
        img.startAnimation(hyperspaceJumpAnimation);
        // Fixed 260 by 260 pixel size, not scaled for screen density.
        mProgressDialog.setContentView(v, new ViewGroup.LayoutParams(260, 260));
        // Tapping outside does not close the loading dialog; code must call closeTipsDialogs.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void closeTipsDialogs() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    protected void sendCode(String url, AjaxParams params, Callback callback) {
        FinalHttp finalHttp = new FinalHttp();
        // Five-second timeout and up to three retries; url is a relative path appended to a fixed
        // base address, with params sent as the query.
        finalHttp.configTimeout(5000);
        finalHttp.addHeader("Accept-Charset", "UTF-8");
        finalHttp.configCharset("UTF-8");
        finalHttp.configRequestExecutionRetryCount(3);
        finalHttp.get("https://api.tracker.example/android/" + url, params, callback);
    }

    public void onSuccess() {

    }

    public void onAbnormal() {

    }

    /**
     * Handler created during field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including codes not matched below, so any result ends the
            // loading dialog.
            closeTipsDialogs();
            switch (msg.what) {
                case ResultCode.FAILED:
                    showToast("网络异常,请重试！");
                    break;
                case ResultCode.SUCCESS:
                    onSuccess();
                    break;
                case ResultCode.ABNORMAL:
                    // The server text is shown only when present, but onAbnormal is called either
                    // way.
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    onAbnormal();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void showDeviceList(View v) {
        // If App.deviceList is null on this call, nothing is built and mPopupMenu stays null, so a
        // later call tries again.
        if (mPopupMenu == null) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.list_popup, null);
            ListView lv = (ListView) view.findViewById(R.id.lv_list_popup);
            if (App.deviceList != null) {
                lv.setAdapter(new PopupDeviceListAdapter(mActivity, App.deviceList));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Bounds check covers a list that shrank after the popup was built; an
                        // out-of-range tap is ignored, but the popup still closes.
                        if (!App.deviceList.isEmpty() && App.deviceList.size() > position) {
                            // The global current device is updated before the subclass hook sees
                            // it.
                            App.curDevice = App.deviceList.get(position);
                            selectDevice(App.curDevice);
                        }
                        mPopupMenu.dismiss();
                    }
                });
                // Fixed width of 200 pixels, with height following the list contents.
                mPopupMenu = new PopupWindow(view, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupMenu.setTouchable(true);
                mPopupMenu.setFocusable(true);
                mPopupMenu.setOutsideTouchable(true);
                // 设置弹窗的背景图片
                Drawable drawable = getResources().getDrawable(
                        R.drawable.device_window_bg);
                mPopupMenu.setBackgroundDrawable(drawable);
            }
        }
        if (mPopupMenu != null) {
            // Shown 1000 pixels right of the anchor's left edge, so it lands toward the right of
            // the screen.
            mPopupMenu.showAsDropDown(v, 1000, 0);
        }
    }

    /**
     * Hook called after a popup tap has set App.curDevice; empty here for subclasses to override.
     */
    protected void selectDevice(DeviceBean bean) {

    }

    /**
     * List的Dialog
     *
     * @param title
     * @param args
     * @param checkIndex
     * @param type
     */
    protected void showArrayChooseDialog(String title, String[] args,
                                         int checkIndex, final int type) {
        final View view = mInflater.inflate(R.layout.dialog_array, null);
        final Dialog dialog = new Dialog(mActivity, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        TextView title_tv = (TextView) view.findViewById(R.id.title);
        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        ListView listView = (ListView) view.findViewById(R.id.list);
        final ArrayDialogAdapter adapter = new ArrayDialogAdapter(mActivity,
                args, checkIndex);
        listView.setAdapter(adapter);

        // A null or empty title leaves the layout's default title in place.
        if (title != null && !"".equals(title)) {
            title_tv.setText(title);
        }

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adapter's checkIndex when confirm is pressed, not the checkIndex
                // originally passed in; cancel closes the dialog without calling the hook.
                doArrayDialog(type, adapter.checkIndex);
                dialog.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hook for showArrayChooseDialog's confirm button; type tells callers which dialog produced
     * the index.
     */
    public void doArrayDialog(int type, int index) {

    }

    /**
     * List的另外一种Dialog
     *
     * @param title
     * @param args
     * @param type
     */
    protected void showArrayChooseDialog1(String title, String[] args,
                                          final int type) {
        final View view = mInflater.inflate(R.layout.dialog_array1, null);
        final Dialog dialog = new Dialog(mActivity, R.style.my_dialog);
        dialog.setContentView(view);
        dialog.show();
        TextView title_tv = (TextView) view.findViewById(R.id.title);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        ListView listView = (ListView) view.findViewById(R.id.list);
        final ArrayDialogAdapter1 adapter = new ArrayDialogAdapter1(mActivity,
                args);
        listView.setAdapter(adapter);

        if (title != null && !"".equals(title)) {
            title_tv.setText(title);
        }

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // There is no confirm button here: tapping a row reports its position and closes the
        // dialog at once.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                doArrayDialog1(type, position);
                dialog.dismiss();
            }
        });

    }

    /**
     * Hook for showArrayChooseDialog1; index is the tapped row position, starting at 0.
     */
    public void doArrayDialog1(int type, int index) {

    }

}
