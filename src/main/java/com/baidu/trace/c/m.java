/*
 * Static logging helper whose a(tag, content) writes the content to Android's Log under the given
 * tag.
 */
package com.baidu.trace.c;

import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * @Description: 日志对象
 */
public final class m {

	// 时间格式化
	private static final SimpleDateFormat a = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");

	private static o b;
	private static o c;

	static {
		b = null;
		c = null;
	}

	public static void a() {
		
	}

	/**
	 * @Description: 打印内容
	 * @param simpleClassName
	 *            简单类名
	 * @param content
	 *            内容
	 */
	public static void a(String simpleClassName, String content) {
		// The level is fixed locally to INFO, so the switch always takes the Log.i branch; a
		// different value here would select another branch.
		p level = p.INFO;
		switch (level) {
		case DEBUG:
			Log.d(simpleClassName, content);
			break;
		case INFO:
			Log.i(simpleClassName, content);
			break;
		case WARNING:
			Log.w(simpleClassName, content);
			break;
		case ERROR:
			Log.e(simpleClassName, content);
			break;
		default:
			break;
		}
	}

	public static void b() {
	}
}
