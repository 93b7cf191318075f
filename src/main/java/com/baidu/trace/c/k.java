/*
 * Enumerates four states in declared order; a() returns a new copy of values().
 */
package com.baidu.trace.c;

public enum k {

	NOT_START,
	LOGGING,
	STARTED,
	LOGOUTING;

	/** 
	 * @Description: 拷贝值对象
	 */
	public static k[] a() {
		return values().clone();
	}
	
}
