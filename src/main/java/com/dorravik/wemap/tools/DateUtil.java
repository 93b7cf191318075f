/*
 * Holds Chinese weekday names, indexed from Sunday at zero.
 */
package com.dorravik.wemap.tools;

public class DateUtil {

	/** 按CustomDate.week(0为周日)取星期名 */
	public static String[] weekName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
}
