/*
 * Base screen that the activities here extend. It logs lifecycle calls, keeps itself in the App's
 * activity list while alive, reports resume and pause to MobclickAgent, and offers shared helpers
 * for toasts, dialogs, a device drop-down and signed HTTP requests. Subclasses take part by
 * overriding empty hooks: doOperationDialog, doArrayDialog and doArrayDialog1 receive the user's
 * choice from the dialogs, and selectDevice receives the device picked in the drop-down. onSuccess
 * and onAbnormal run when a request callback posts a ResultCode to mHandler. onCreate must run
 * first, since it sets up mAppUtils, mInflater and the dialog factory that the helpers use.
 */
package com.dorravik.wemap.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class BaseActivity extends FragmentActivity {

	/**
	 * Simple class name of the concrete subclass, set at the start of onCreate so every lifecycle
	 * log line names the real screen.
	 */
	public String tag;
	
	public AppUtils mAppUtils = null;
	public LayoutInflater mInflater;
	/**
	 * Image-loading dialog, built lazily by showTipsDialogs() and then reused; it is separate from
	 * the DialogFactory progress dialog.
	 */
	protected Dialog mProgressDialog;
	
	/**
	 * Device drop-down, built once on the first showDeviceList call that finds App.deviceList
	 * non-null; later calls only show it again.
	 */
	protected PopupWindow mPopupMenu;
	private DialogFactory mDialogFactory;

	SQLDeviceImpl sqlDeviceImpl = null;
	protected MyGeoCoder geoCoder = null;
	protected MyGoogleCoder googleCoder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = getClass().getSimpleName();
		if (LogUtil.lifeCycle) {
			LogUtil.d(tag, tag + " onCreate() invoked.");
		}

		// The window feature has to be requested before any content is set; subclasses call
		// setContentView after super.onCreate, so this order holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// The helpers are set up here, so the dialog, request and inflater methods below must not
		// be called before onCreate.
		mDialogFactory = DialogFactory.getInstance();
	
		((App) getApplication()).addActivityToList(this);
	
		mAppUtils = AppUtils.getInstanceUtils(this);
		sqlDeviceImpl = SQLDeviceImpl.getInstance(this);

		mInflater = LayoutInflater.from(this);
	}

	/**
	 * Closes the DialogFactory progress dialog opened by showTipsDialogs(String, String); mHandler
	 * does not close this one.
	 */
	public void dismissTipsDialogs() {
		mDialogFactory.dissmissProgressDialog();
	}

	public void showTipsDialogs(String title, String msg) {
		mDialogFactory.showProgressDialog(this, title, msg);
	}
	
	/**
	 * 显示提醒无法选择的提醒框
	 * @param title_resid
	 * @param summary
	 */
	public void showRemindUnchoiceDialog(int title_resid,String summary){
		View view = LayoutInflater.from(this).inflate(R.layout.remind_unchoice_dialog, null, false);
		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		// A title of -1 keeps whatever title the layout defines.
		if(title_resid != -1){
			TextView titleView = (TextView)view.findViewById(R.id.title);
			titleView.setText(title_resid);
		}
		
		TextView summaryView = (TextView)view.findViewById(R.id.summary);
		summaryView.setText(summary);
		
		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * 显示操作提醒的dialog
	 * @param title_resid
	 * @param summary
	 */
	public void showOperationRemindDialog(int title_resid,int summary,final int dialogType){
		// Resolves the string resource and delegates, so the confirm button later calls
		// doOperationDialog with the same dialogType.
		showOperationRemindDialog(title_resid, getString(summary),dialogType);
	}
	
	/**
	 * 显示操作提醒的dialog(操作是通过标识区分的)
	 * @param title_resid
	 * @param summary
	 */
	public void showOperationRemindDialog(int title_resid,String summary,final int dialogType){
		View view = LayoutInflater.from(this).inflate(R.layout.remind_dialog, null, false);
		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		if(title_resid != -1){
			TextView titleView = (TextView)view.findViewById(R.id.title);
			titleView.setText(title_resid);
		}
		
		TextView summaryView = (TextView)view.findViewById(R.id.summary);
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
				// The hook runs before the dialog closes and receives the dialogType given when
				// the dialog was shown; the cancel button closes without calling it.
				doOperationDialog(dialogType);
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Empty hook for subclasses; dialogType tells which confirmed action to perform.
	 */
	public void doOperationDialog(int dialogType){
		
	}

	@Override
	protected void onStart() {
		if (LogUtil.lifeCycle) {
			LogUtil.d(tag, tag + " onStart() invoked.");
		}
		super.onStart();
	}

	@Override
	protected void onRestart() {
		if (LogUtil.lifeCycle) {
			LogUtil.d(tag, tag + " onRestart() invoked.");
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		if (LogUtil.lifeCycle) {
			LogUtil.d(tag, tag + " onResume() invoked.");
		}
		super.onResume();
		
		// The analytics resume here is paired with the pause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		if (LogUtil.lifeCycle) {
			LogUtil.d(tag, tag + " onPause() invoked.");
		}
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		if (LogUtil.lifeCycle) {
			LogUtil.d(tag, tag + " onStop() invoked.");
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (LogUtil.lifeCycle) {
			LogUtil.d(tag, tag + " onDestroy() invoked.");
		}
		((App) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if (LogUtil.lifeCycle) {
			LogUtil.d(tag, tag + " onLowMemory() invoked.");
		}
		super.onLowMemory();
	}

	public void showToast(int resId) {

		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {

		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void addParams(AjaxParams params) {
		// The same timestamp goes into both t and the signature, so the two always agree;
		// mAppUtils then adds the shared default parameters.
		long t = System.currentTimeMillis();
		params.put("t", t + "");
		params.put("signature", mAppUtils.getSignature(t));
		mAppUtils.putDefaultParams(params);
	}

	/**
	 * 带图片的对话框
	 */
	public void showTipsDialogs() {
		// The dialog object is reused, but each call inflates a fresh progress view that replaces
		// the previous content.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(this, R.style.loading_dialog);
		}
		View v = mInflater.inflate(R.layout.dialog_progress, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.progress_loading);
		img.startAnimation(hyperspaceJumpAnimation);

		// Content is fixed at 260 by 260 pixels.
		mProgressDialog.setContentView(v, new ViewGroup.LayoutParams(260, 260));

		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	public void closeTipsDialogs() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	protected void sendCode(String url, AjaxParams params, Callback callback) {
		// Each call builds a new client with a 5 * 1000 = 5000 ms timeout, UTF-8 in both
		// directions and up to 3 retries; url is a path appended to the fixed service base.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5 * 1000);
		finalHttp.addHeader("Accept-Charset", "UTF-8");
		finalHttp.configCharset("UTF-8");
		finalHttp.configRequestExecutionRetryCount(3);
		finalHttp.get("http://app.tracker.example/android/" + url, params, callback);
	}

	/**
	 * The Handler is bound to the thread that constructs the activity, so request callbacks can
	 * post a ResultCode here and the UI work runs on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the image dialog from showTipsDialogs(), whatever its
			// code.
			closeTipsDialogs();
			switch (msg.what) {

			case ResultCode.FAILED: {
				showToast("网络异常,请重试！");
			}
				break;
			case ResultCode.SUCCESS: {
				onSuccess();
			}
				break;
			case ResultCode.ABNORMAL: {
				// The server text in obj is shown only when present; onAbnormal runs either way.
				if(msg.obj != null){
					showToast(msg.obj.toString());
				}
				onAbnormal();
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 正常情况(提供给继承之后的类调用)
	 */
	public void onSuccess() {

	};

	/**
	 * 异常回调(提供给继承之后的类调用)
	 */
	public void onAbnormal() {

	};

	public void showDeviceList(View v) {
		// If App.deviceList is null here, no popup is built and nothing is shown; a later call
		// tries again.
		if (mPopupMenu == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.list_popup, null);
			ListView lv = (ListView) view.findViewById(R.id.lv_list_popup);
			if (App.deviceList != null) {
				lv.setAdapter(new PopupDeviceListAdapter(this, App.deviceList));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The bounds check guards against the list having shrunk since the adapter
						// was built; the popup is dismissed even when nothing is selected.
						if (!App.deviceList.isEmpty() && App.deviceList.size() > position) {
							App.curDevice = App.deviceList.get(position);
							selectDevice(App.curDevice);
						}
						mPopupMenu.dismiss();
					}
				});

				// 200 wide, with height fitting the content.
				mPopupMenu = new PopupWindow(view, 200,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupMenu.setTouchable(true);
				mPopupMenu.setFocusable(true);
				mPopupMenu.setOutsideTouchable(true);
				
				Drawable drawable = getResources().getDrawable(R.drawable.device_window_bg);
				mPopupMenu.setBackgroundDrawable(drawable);
			}
		}

		if (mPopupMenu != null) {
			// Shown below the anchor view, shifted 1000 horizontally and 0 vertically.
			mPopupMenu.showAsDropDown(v, 1000 ,0);
		}
	}

	/**
	 * 选中了设备，需要做相应处理
	 */
	protected void selectDevice(DeviceBean bean) {

	}

	/**
	 * 显示数组选择对话框
	 * @param title
	 * @param args
	 * @param checkIndex 选中的是哪个
	 * @param type 类型标识
	 */
	protected void showArrayChooseDialog(String title,String[] args,int checkIndex,final int type) {
		View view = mInflater.inflate(R.layout.dialog_array, null);
		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		TextView title_tv = (TextView) view.findViewById(R.id.title);
		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		
		ListView listView = (ListView)view.findViewById(R.id.list);
		final ArrayDialogAdapter adapter = new ArrayDialogAdapter(this, args,checkIndex);
		listView.setAdapter(adapter);
		
		// A null or empty title keeps the layout's default title.
		if(title != null && !"".equals(title)){
			title_tv.setText(title);
		}

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter's checkIndex is read only when confirm is pressed; cancel closes
				// without calling doArrayDialog.
				doArrayDialog(type,adapter.checkIndex);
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
	 * Empty hook for subclasses, called with the type passed to showArrayChooseDialog and the
	 * confirmed index.
	 */
	public void doArrayDialog(int type,int checkIndex){
		
	}
	
	/**
	 * 显示数组选择对话框(只选中,不会返回选中对象)
	 * @param title
	 * @param args
	 * @param type 类型标识
	 */
	protected void showArrayChooseDialog1(String title,String[] args,final int type) {
		View view = mInflater.inflate(R.layout.dialog_array1, null);
		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		TextView title_tv = (TextView) view.findViewById(R.id.title);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		ListView listView = (ListView)view.findViewById(R.id.list);
		
		final ArrayDialogAdapter1 adapter = new ArrayDialogAdapter1(this, args);
		listView.setAdapter(adapter);
		
		if(title != null && !"".equals(title)){
			title_tv.setText(title);
		}

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Unlike showArrayChooseDialog there is no confirm step: tapping a row reports its
		// position at once and closes the dialog.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				doArrayDialog1(type, position);
				dialog.dismiss();
			}
		});
	}
	
	public void doArrayDialog1(int type,int position){
		
	}
}
