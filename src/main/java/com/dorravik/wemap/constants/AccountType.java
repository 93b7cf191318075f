package com.dorravik.wemap.constants;

/**
 * 账号类型
 * 
 * 
 */
public class AccountType {
	
	/**
	 *老师
	 */
	public static final int TEACHER = 1;
	
	/**
	 *家长
	 */
	public static final int PARENT = 2;
}
