/*
 * Wraps one private SharedPreferences file holding login data and arbitrary string and long
 * values, shared through a lazily created singleton. Every setter writes through the single Editor
 * made in the constructor and commits synchronously before returning.
 */
package com.dorravik.wemap.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	private Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private static SPUtil spUtil = null;
	private static final String TAG = SPUtil.class.getSimpleName();
	private static final String NAME = "setttings";

	/**
	 * 获得默认的SP实例
	 * 
	 * @param context
	 * @return
	 */
	public static SPUtil getDefault(Context context) {
		if (spUtil == null) {
			// Only the first context reaches the constructor; later ones are ignored.
			spUtil = new SPUtil(context);
		}
		return spUtil;
	}

	private SPUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 获取用户登录名
	 * 
	 * @return
	 */
	public String getLoginName() {
		// Keys are case-sensitive: the login name lives under "LoginName" while the id uses
		// "loginId".
		return sp.getString("LoginName", "");
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return sp.getString("pwd", "");
	}

	/**
	 * 保存登录信息
	 * 
	 * @param loginName
	 * @param pwd
	 *            保存密码
	 * @param nickName
	 *            保存用户昵称
	 */
	public void saveLoginInfo(String loginId, String loginName, String pwd,
			String nickName, String moblie) {
		editor.putString("loginId", loginId);
		editor.putString("LoginName", loginName);
		editor.putString("pwd", pwd);
		editor.putString("nickName", nickName);
		editor.putString("moblie", moblie);
		editor.commit();
	}

	/**
	 * LoginName is kept, so getLoginName still returns the last name after clearing, while getId
	 * and getPassword return the empty string.
	 */
	public void clearLoginInfo() {
		editor.remove("loginId");
		editor.remove("pwd");
		editor.remove("nickName");
		editor.remove("moblie");

		editor.commit();
	}

	/**
	 * 获取用户ID
	 * 
	 * @return
	 */
	public String getId() {
		return sp.getString("loginId", "");
	}

	/**
	 * 设置用户ID
	 * 
	 * @param uid
	 */
	public void setId(String uid) {
		// Writes the same "loginId" key that saveLoginInfo sets.
		editor.putString("loginId", uid);
		editor.commit();
	}

	/**
	 * 设置任意的String类型的值
	 * 
	 * @param key
	 * @param value
	 */
	public void setValue(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 获取任意的String类型的值
	 * 
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		// A missing key yields the empty string, indistinguishable from a stored empty value.
		return sp.getString(key, "");
	}

	/**
	 * 设置任意的long类型的值
	 * 
	 * @param key
	 * @param value
	 */
	public void setValue(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 获取任意的long类型的值
	 * 
	 * @param key
	 * @return
	 */
	public long getLongValue(String key) {
		// Missing keys read as 0.
		return sp.getLong(key, 0);
	}
}
