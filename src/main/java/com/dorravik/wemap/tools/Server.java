/*
 * Holds server base addresses and relative request paths as string constants, with no behavior.
 */
package com.dorravik.wemap.tools;

public class Server {

	public static final String TEST_URL = "http://203.0.113.90:9000/android/";
	public static final String URL = "http://app.tracker.example/android/";
	/**
	 * BASE_URL selects URL rather than TEST_URL; URL ends in a slash and no path below starts with
	 * one, so plain concatenation gives a single separator.
	 */
	public static final String BASE_URL = URL;
	// 登录
	public static final String LOGIN_URL = "1/s1";
	// 设备详情
	public static final String DEVICE_DETAIL_URL = "2/s1";
	// 设备列表
	public static final String DEVICE_LIST_URL = "3/s1";
	// 添加设备
	public static final String DEVICE_ADD_URL = "4/s1";
	// 删除设备
	public static final String DEVICE_DEL_URL = "5/s1";
	// 设备远程控制
	public static final String DEVICE_CONTROL_URL = "6/s1";
	// 设备参数
	public static final String DEVICE_PARAMS_URL = "7/s1";
	// 设备消息
	public static final String MESSAGE_LIST_URL = "8/s1";
	// 亲情号
	public static final String FAMILY_NUM_URL = "9/s1";
	// 紧急号码
	public static final String SOS_NUM_URL = "10/s1";
	// 围栏列表
	public static final String FENCE_LIST_URL = "11/s1";
	// 围栏设置
	public static final String FENCE_OPER_URL = "12/s1";
	// 围栏时间设置
	public static final String FENCE_STATE_OPER_URL = "13/s1";
	/**
	 * Every path follows the pattern number/s1, and no two constants share a number.
	 */
	public static final String TRACK_QUERY_URL = "14/s1";
	// 版本更新
	public static final String VERSION_UPDATE_URL = "15/s1";
	// 修改密码
	public static final String MODIFY_PWD_URL = "17/s1";
	// 删除消息
	public static final String DEL_MESSAGE_URL = "18/s1";
	// 查询警报参数
	public static final String ALARM_QUERY_URL = "19/s1";
	// 设定警报
	public static final String ALARM_SETTING_URL = "20/s1";
	public static final String DEVICE_MILEAGE = "21/s1";
	public static final String NOTICE_RELEASE = "22/s1";
	public static final String NOTICE_QUERY = "23/s1";
	//客户端提交数据
	public static final String MILEAGE_SUBMIT = "24/s1";
}
