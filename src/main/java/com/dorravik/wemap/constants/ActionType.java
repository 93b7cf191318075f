package com.dorravik.wemap.constants;

/**
 * 操作类型
 * 
 * 
 */
public class ActionType {
	/**
	 * 添加
	 */
	public static final int ADD = 1;
	
	/**
	 * 修改
	 */
	public static final int MODIFY = 2;
	
	/**
	 * 删除
	 */
	public static final int DEL = 3;
	
	/**
	 * 查看
	 */
	public static final int VIEW = 4;
}
