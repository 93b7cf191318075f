/*
 * Passes tag and message straight to android.util.Log at debug, verbose, error and warning levels.
 */
package com.dorravik.wemap.tools;

import android.util.Log;

public class LogUtil {

	/** 是否打印Activity/Fragment生命周期日志 */
	public static boolean lifeCycle = false;

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
