/*
 * Holds distinct int codes, 1 through 15, naming the kinds of dialog the app can show, such as
 * exit prompts, photo source choice, device commands and type pickers.
 */
package com.dorravik.wemap.constants;

/**
 * Holds only static int constants, and each value is distinct, so one code names one dialog kind.
 */
public class DialogType {
	/**
	 * 退出提示
	 */
	public static final int TYPE_EXIT = 1;
	
	/**
	 * 选择相册/拍照弹窗类型
	 */
	public static final int TYPE_SELECT_PHOTO = 2;
	
	/**
	 * 下载App
	 */
	public static final int TYPE_DOWNLOAD_APP = 3;
	
	/**
	 * 时间日期选择弹窗
	 */
	public static final int TYPE_DATE_TIME = 4;
	
	/**
	 * 远程关机
	 */
	public static final int TYPE_REMOTE_SHUTDOWN = 5;
	/**
	 * 删除设备
	 */
	public static final int TYPE_DEL_DEVICE = 6;
	/**
	 * 添加设备
	 */
	public static final int TYPE_ADD_DEVICE = 7;
	
	/**
	 * 班级选择dialog
	 */
	public static final int TYPE_CLASS = 8;
	
	/**
	 * 账户类型选择dialog
	 */
	public static final int TYPE_ACCOUNT = 9;
	
	/**
	 * 选择学校类型
	 */
	public static final int TYPE_SCHOOL = 10;
	
	/**
	 * 重新启动
	 */
	public static final int TYPE_RESTART = 11;
	
	/**
	 * 恢复出厂设置
	 */
	public static final int TYPE_RESET = 12;
	
	/**
	 * 监听dialog
	 */
	public static final int TYPE_LISTEN = 13;
	
	/**
	 * 选择围栏类型
	 */
	public static final int TYPE_FENCE_TYPE = 14;
	
	/**
	 * 选择通知类型
	 */
	public static final int TYPE_NOTICE_TYPE = 15;

}
