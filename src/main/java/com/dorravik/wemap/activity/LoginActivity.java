/*
 * Signs a user in and loads their device list, then opens the main tab screen. A login starts in
 * one of three ways: from the login button after the empty-field checks, from the demo button, or
 * on its own in onResume when a user id is already stored. Each login sends the credentials and
 * the push registration id to "1/s1", stores the returned account and ad fields, then chains
 * loadData. loadData fetches "3/s1" and replaces the device list held by App and sqlDeviceImpl.
 * Failures and unsuccessful replies go to mHandler with a ResultCode, and onSuccess opens
 * MainActivity. A QR scan arrives through EventBus and fills in the user name.
 */
package com.dorravik.wemap.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorravik.wemap.App;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.ResultCode;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.event.QrEvent;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew_mtc.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends BaseActivity{
	@ViewInject(id = R.id.user_name)
	EditText mName;
	@ViewInject(id = R.id.password)
	EditText mPwd;
	@ViewInject(click="onClickLogin", id = R.id.login)
	TextView mLoginBtn;
	@ViewInject(click = "onClickExperience", id = R.id.experience)
	TextView mExperienceTv;
	@ViewInject(click = "onClickScan", id = R.id.scan)
	TextView mScanBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Binds the @ViewInject fields and their named click methods, so it has to follow
		// setContentView and come before any use of mScanBtn below.
		FinalActivity.initInjectedView(this);
		// Registering here is what lets onEventMainThread receive QrEvent; onDestroy undoes it.
		EventBus.getDefault().register(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		
		mScanBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		// A default map provider is chosen only when nothing is stored under "map". A device
		// language of "zh" in any case (so "ZH" lowercases to "zh") stores the Baidu map string;
		// any other language stores the Google one.
		String mapType  = SPUtil.getDefault(this).getValue("map");
		if ("".equals(mapType) || mapType == null) {
			String lang = AppUtils.getInstanceUtils(LoginActivity.this).getLang();
			if (lang.toLowerCase().equals("zh")) {
				SPUtil.getDefault(LoginActivity.this).setValue("map",
						getString(R.string.baidu_map));
			} else {
				SPUtil.getDefault(LoginActivity.this).setValue("map",
						getString(R.string.google_map));
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		String userId = SPUtil.getDefault(LoginActivity.this).getId();
		String account = SPUtil.getDefault(LoginActivity.this).getLoginName();
		String pwd = SPUtil.getDefault(LoginActivity.this).getPassword();
		JPushInterface.resumePush(this);
		// A stored user id means an earlier login saved its details, so the saved name and
		// password are sent again with no user input. Otherwise only the saved name is filled in.
		if(userId != null && !"".equals(userId)){
			login(account, pwd);
		}else{
			mName.setText(""+account);
		}
	}
	

	
	public void onClickScan(View v){
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		startActivity(intent);
	}
	

	public void onClickLogin(View v)
	{
		String name = mName.getText().toString();
		String pwd = mPwd.getText().toString();
		// The name is checked before the password, so only one toast shows when both fields are
		// empty.
		if(TextUtils.isEmpty(name)){
			showToast(R.string.toast_empty_name);
		}else if(TextUtils.isEmpty(pwd)){
			showToast(R.string.toast_empty_pwd);
		}else{
			
			login(name, pwd);
		}
		
	}
	
	public void onClickExperience(View v){
		// Uses a fixed demo account instead of the text fields.
		login("test", "123456");
	}
	
	
	/**
	 * Shows the progress dialog, then sends the account, the password and the push registration
	 * id, plus whatever addParams adds, to "1/s1". The callbacks below handle the reply.
	 */
	public void login(final String account, final String pwd)
	{
		showTipsDialogs();
		String pushId = JPushInterface.getRegistrationID(LoginActivity.this);
		AjaxParams params = new AjaxParams();
		addParams(params);
		params.put("account", account);
		params.put("password", pwd);
		params.put("push_id", pushId);
		Callback callback= new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				// A transport failure ends the flow with ResultCode.FAILED, and loadData is never
				// reached.
				mHandler.sendEmptyMessage(ResultCode.FAILED);
			}
			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				LogUtil.v(tag, "login info : "+t);
				

				// isSuccess, root and message come from the Callback base class and are read only
				// after super.onSuccess(t) has run.
				if(isSuccess){
					JsonObject user = root.get("account").getAsJsonObject();
					JsonObject ad = root.get("ad").getAsJsonObject();
					String loginId = user.get("account_id").getAsString();
					String loginName = user.get("user_name").getAsString();
					String nickName = user.get("nick_name").getAsString();
					String mobile = user.get("mobile").getAsString();
					
					// Stores the password passed into login, not one from the reply, so a later
					// onResume can log in again with it.
					SPUtil.getDefault(LoginActivity.this).saveLoginInfo(
							loginId, loginName, pwd, nickName, mobile);
					//广告
					SPUtil.getDefault(LoginActivity.this).setValue("img", ad.get("img").getAsString());
					SPUtil.getDefault(LoginActivity.this).setValue("url", ad.get("url").getAsString());
					// Must come after saveLoginInfo, because loadData reads the account id back
					// from SPUtil.
					loadData();
				}else{
					// A reply marked unsuccessful passes its message text to the handler as
					// ResultCode.ABNORMAL.
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}

		};

		sendCode("1/s1", params, callback);
	}
	
	
	/**
	 * Second step of a login: asks "3/s1" for the device list of the account id that login just
	 * stored.
	 */
	public void loadData()
	{
		String loginId = SPUtil.getDefault(LoginActivity.this).getId();
		AjaxParams params = new AjaxParams();	
		addParams(params);
		params.put("account_id",loginId);
		Callback callback= new Callback(tag) {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(ResultCode.FAILED);
			}
			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				LogUtil.v(tag, "json : "+t);
				
				if(isSuccess){
					JsonArray jsonArrayStr = root.get("dt").getAsJsonArray();
					Gson gson =new Gson();
					// The "dt" array is mapped to DeviceBean objects through a TypeToken, which
					// keeps the element type that a raw List would lose.
					ArrayList<DeviceBean> list=gson.fromJson(jsonArrayStr, new TypeToken<List<DeviceBean>>(){}.getType());
					if(list!=null){
						// Both the in-memory list and sqlDeviceImpl are cleared before the refill,
						// so devices from an earlier account do not stay. An empty array leaves
						// both empty and sets curDevice to null; otherwise the first device
						// becomes current.
						App.clearDeviceList();
						App.addDeviceToList(list);
						sqlDeviceImpl.clear();
						sqlDeviceImpl.initDevices(list);
						App.curDevice = list.isEmpty() ? null : list.get(0);
						mHandler.sendEmptyMessage(ResultCode.SUCCESS);
					}	
				}else{
					Message msg = new Message();
					msg.what = ResultCode.ABNORMAL;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			
			}

		};
		
		sendCode("3/s1", params, callback);
		
	}

	/**
	 * Opens the tab screen and finishes this one, so pressing back does not return to login.
	 */
	@Override
	public void onSuccess()
	{
		super.onSuccess();
		Intent intent=new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onAbnormal()
	{
		super.onAbnormal();
	}
	
	/**
	 * EventBus calls this on the main thread, so the text field can be set directly; the scanned
	 * value replaces the user name.
	 */
	public void onEventMainThread(QrEvent qrEvent) {
		mName.setText(qrEvent.scanValue);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
}
