package com.dorravik.wemap.constants;

/**
 * 功能类型
 * 
 * 
 */
public class FunctionType {
	/**
	 * 轨迹
	 */
	public static final String TRACK = "track";
	
	/**
	 * 健康
	 */
	public static final String HEALTHY = "healthy";

	/**
	 * 围栏
	 */
	public static final String FENCE = "fence";

	/**
	 * 消息中心
	 */
	public static final String MESSAGE_CENTER = "messagecenter";
	
	/**
	 * 修改密码
	 */
	public static final String MODIFY_PWD = "modifypwd";
	
	/**
	 * 关于
	 */
	public static final String ABOUT = "about";
	
	/**
	 * 通话模式
	 */
	public static final String CALL_MODE = "callmode";
	
	/**
	 * 白名单号码
	 */
	public static final String WHITE_NUM = "whitenumber";
	
	/**
	 * 亲情号码
	 */
	public static final String FAMILY_NUM = "familynumber";
	
	/**
	 * 时间列表
	 */
	public static final String TIME_LIST = "timelist";

	/**
	 * 个人信息
	 */
	public static final String PERSON_INFO = "personInfo";
}
