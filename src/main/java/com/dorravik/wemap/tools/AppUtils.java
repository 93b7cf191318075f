/*
 * Collects device, network, locale and app-version details for request parameters, and offers
 * helpers for input validation, screen scaling, storage paths, APK installs, view snapshots and
 * hiding the soft keyboard. A single shared instance is built by getInstanceUtils. Its constructor
 * reads the device values once into fields, and putDefaultParams later copies those same cached
 * values into an AjaxParams request. The validation, scaling and static helpers do not use that
 * cached state, while the instance getters read system services through the stored Context.
 */
package com.dorravik.wemap.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dorravik.wemap.App;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

public class AppUtils {
	/**
	 * Shared instance, created lazily by getInstanceUtils; it stays null until the first call.
	 */
	private static AppUtils appUtils = null;
	Context mContext = null;
	/**
	 * Fixed suffix appended to the timestamp in getSignature.
	 */
	final String yulongda = "yulongda";

	String imsi = "";// imsi
	String imei = "";// imei
	String pid = "100";// 产品识别号
	String app_build = "";// app_build 应用版本
	String sys_ver = "";// sys_ver # 系统版本
	String model = "";// model # 手机型号
	String net_type = "";
	String mac = "";
	String lang = "";
	
	/**
	 * Reads every device value once, so the fields reflect the state at construction time; a later
	 * network change, for example, does not update net_type. mContext must be assigned first
	 * because each getter below uses it.
	 */
	public AppUtils(Context context){
		mContext = context;
		this.imsi = getIMSI();
		this.imei = getIMEI();
		this.app_build = getAppVersionCode();
		this.sys_ver = getAndroidSDKVersionName();
		this.model = getModel();
		this.net_type = getNetTypeStr();
		this.mac = getLocalMacAddress();
		this.lang = getPhoneLang();
	}

	/**
	 * @param context
	 * @return
	 */
	public static AppUtils getInstanceUtils(Context context) {
		// Only the Context from the first call is kept; later calls return the existing instance
		// and ignore their argument.
		if (appUtils == null) {
			appUtils = new AppUtils(context);
		}
		return appUtils;
	}

	/**
	 * 验证邮箱的正则表达式
	 * 
	 * @param email
	 * @return 验证通过返回true
	 */
	public boolean checkEmail(String email) {
		email.replace("@", "@");
		Pattern p = Pattern
				.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 验证密码的正则表达式
	 * 
	 * @param password
	 * @return 验证通过返回true
	 */
	public boolean checkPassword(String password) {
		// The star quantifier lets an empty string pass; any mix of ASCII letters, digits and
		// hyphens matches, e.g. "ab-12" is true and "ab_12" is false.
		Pattern p = Pattern.compile("[0-9a-zA-Z-]*");
		Matcher m = p.matcher(password);
		return m.matches();
	}

	public boolean checkIntegerPassword(String password) {
		// Digits only; as with checkPassword, an empty string also matches.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(password);
		return m.matches();

	}

	/**
	 * 检查是否是电话号码
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static boolean phoneNumberCheck(String phoneNum) {
		boolean flag = true;
		if (phoneNum == null || phoneNum.length() < 1
				|| phoneNum.length() > 15) {
			flag = false;
		} else {
			// Strings of one to four digits skip the pattern and stay true, e.g. "110". Longer or
			// non-digit input must match an optional plus sign followed by at least two digits, so
			// "+12" passes while "12a" and "+1" fail.
			if (phoneNum.length() > 4 || !phoneNum.matches("[0-9]+")) {
				String inputStr = phoneNum;
				Pattern pattern = Pattern.compile("[+]?[0-9]{1,}[0-9]{1,15}");
				Matcher matcher = pattern.matcher(inputStr);
				if (matcher.matches()) {
					flag = true;
				} else {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * 密码长度
	 * 
	 * @param pwd
	 * @return
	 */
	public boolean pwdLengthCheck(String pwd) {
		// Accepts lengths 1 through 10; null or empty input fails.
		if (pwd == null || "".equals(pwd) || pwd.length() > 10
				|| pwd.length() <= 0) {
			return false;
		}
		return true;
	}

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Missing connection info yields an empty string rather than null.
		if (info != null)
			return info.getMacAddress();
		else
			return "";
	}

	/**
	 * 获取手机号码
	 * 
	 * @return
	 */
	public String getPhoneNumber() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String number = telephonyManager.getLine1Number();
		if (number == null || "".equals(number)) {
			number = "";
		}
		// When a plus sign is present, the first three characters are dropped, e.g. "+86123"
		// becomes "123".
		if (number.contains("+")) {
			number = number.substring(3);
		}
		return number;
	}

	/**
	 * 获取应用版本
	 * 
	 * @return
	 */
	public String getAppVersion() {
		String ver = "";
		try {
			ver = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return ver;
	}

	/**
	 * 获取应用版本号
	 * 
	 * @return
	 */
	public String getAppVersionCode() {
		// Falls back to "1" when the package lookup fails.
		int verCode = 1;
		try {
			verCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return verCode + "";
	}

	/**
	 * android 版本
	 * 
	 * @return
	 */
	public String getAndroidSDKVersionName() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 网络类型
	 */
	public String getNetTypeStr() {
		ConnectivityManager conn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the literal text "null" when there is no connectivity service or active network,
		// and "wifi" for a Wi-Fi connection. Otherwise it returns the network's extra info in
		// lower case; if that extra info is absent, the result stays "null".
		String s = "null";
		if (conn != null) {
			if (conn.getActiveNetworkInfo() != null) {
				String net_type = conn.getActiveNetworkInfo().getTypeName();
				if ("wifi".equalsIgnoreCase(net_type)) {
					s = "wifi";
				} else if (conn.getActiveNetworkInfo().getExtraInfo() != null) {
					s = conn.getActiveNetworkInfo().getExtraInfo()
							.toLowerCase();
				}
			}
		}

		return s;
	}

	/**
	 * 手机型号
	 */
	public String getModel() {
		String m = Build.MODEL;
		String mf = Build.MANUFACTURER;
		// If the model already contains the manufacturer (ignoring case), the model is returned
		// alone. Otherwise the joined "manufacturer model" is used only when it is at most 8
		// characters: "Xyz" and "Q7" give "Xyz Q7", while "Xyz" and "Tab Pro" give "Xyz Tab Pro"
		// (11 characters), which falls back to "Xyz".
		if (m.toLowerCase().contains(mf.toLowerCase())) {
			return m;
		} else {
			m = mf + " " + m;
			if (m.length() <= 8)
				return m;
			else
				return mf;
		}
	}

	/*** 是否有网络 ************/
	public boolean checkNetwork() {
		ConnectivityManager cwjManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cwjManager.getActiveNetworkInfo();
		// No active network counts as offline; otherwise the network's availability flag decides.
		if (network == null) {
			return false;
		} else {
			return network.isAvailable();
		}
	}

	/**
	 * 获取imei号
	 * 
	 * @return
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE); 
		String imei = tm.getDeviceId();
		// Null or empty IDs are normalised to "0" so the request parameter is never empty. The
		// empty check runs first but is null-safe, since equals is called on the literal.
		if ("".equals(imei) || imei == null) {
			imei = "0";
		}
		return imei;
	}

	/**
	 * 获取imsi
	 * 
	 * @return
	 */
	public String getIMSI() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE); 
		String imsi = tm.getSubscriberId();
		// Same "0" fallback as getIMEI.
		if ("".equals(imsi) || imsi == null) {
			imsi = "0";
		}
		return imsi;
	}

	/**
	 * 获取手机飞行模式
	 */
	public boolean getAirplaneMode() {
		// A missing setting defaults to 0, so airplane mode reads as off unless the stored value
		// is exactly 1.
		int isAirplaneMode = Settings.System.getInt(
				mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		return (isAirplaneMode == 1);
	}

	/*** 获取系统语言 ********/
	public String getPhoneLang() {
		String Lang = Locale.getDefault().getLanguage();
		String Contry = Locale.getDefault().getCountry();
		// An empty language stays empty, and English is returned without a country. Any other
		// language gets its country appended, e.g. "zh" and "CN" give "zh-CN".
		if (Lang.equals("")) {
			Lang = "";
		} else if (!"en".equals(Lang)) {
			Lang = Lang + "-" + Contry;
		}
		return Lang;
	}
	
	public String getLang(){
		String Lang = Locale.getDefault().getLanguage();
		return Lang;
	}
	
	public String getContry(){
		String Contry = Locale.getDefault().getCountry();
		return Contry;
	}

	/**
	 * 生成客户端的用户签名
	 * 
	 * @param now
	 * @return
	 */
	public String getSignature(long now) {
		// Appends the fixed suffix to the decimal timestamp before passing it to Md5Token, e.g.
		// 1000 becomes "1000yulongda".
		return Md5Token.getInstance().getLongToken(now + yulongda);
	}

	/**
	 * Copies the values cached by the constructor, not fresh readings; the keys are the parameter
	 * names sent with the request.
	 */
	public void putDefaultParams(AjaxParams params) {
		params.put("imsi", imsi);
		params.put("imei", imei);
		params.put("pid", pid);
		params.put("app_build", app_build);
		params.put("sys_ver", sys_ver);
		params.put("model", model);
		params.put("net_type", net_type);
		params.put("mac", mac);
		params.put("lang", lang);
	}

	/**
	 * 使用720*1280做标准
	 * @param context
	 * @param px
	 * @return
	 */
	public static int adapter720x1280Px(Context context, int px) {
		// Scales a size designed for a 720-pixel-wide screen to the current App.mScreenWidth,
		// truncating toward zero: at width 1080, 100 becomes 150; at width 480, 100 becomes 66.
		int adapterPx = (int) (px * (App.mScreenWidth / (float) 720));
		return adapterPx;
	}
	
	public static String getFilePath() {

		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Uses the external storage root when it is mounted, otherwise the device's system root
		// directory.
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			sdDir = Environment.getRootDirectory();// 获取根目录
		}

		return sdDir.toString();
	}
	
	/***
	 * 安装应用
	 * @param context
	 * @param filePath
	 */
	public static void install(Context context,String filePath){
		// Opens the file through a view intent typed as an Android package archive, so the system
		// package installer handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		intent.setDataAndType(Uri.fromFile(new File(filePath)),  
                "application/vnd.android.package-archive");  
		context.startActivity(intent);     
	}
	
	/** 
	 * 将视图绘制为Bitmap
	 * @param v 
	 * @return 
	 */  
	public static Bitmap getBitmapFromView(View v) {  
		// The layout params are replaced with wrap-content so the unspecified measure below sizes
		// the view to its content. This lets a view that was never laid out produce a bitmap at
		// its natural size.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		// Drops any earlier cache so the bitmap reflects the new measure and layout.
		v.destroyDrawingCache();
		v.measure(View.MeasureSpec.makeMeasureSpec(0,
	                    View.MeasureSpec.UNSPECIFIED),
	            View.MeasureSpec.makeMeasureSpec(0,
	                    View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight()); 
		
	     v.setDrawingCacheEnabled(true);  
	     
	     Bitmap bitmap = v.getDrawingCache(true);  
	     return bitmap;  
	}  
	
	/***
	 * 	关闭软键盘
	 */
	public static void closeBoard(Activity activity){
		if(activity != null){

			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding needs the window token of the focused view, so nothing happens when no view
			// has focus.
			if(imm != null && imm.isActive()){
				View view = activity.getCurrentFocus();
				if(view != null){
					IBinder mIBinder = view.getWindowToken();
					imm.hideSoftInputFromWindow(mIBinder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

	}
	
}
