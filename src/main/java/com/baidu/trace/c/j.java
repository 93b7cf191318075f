package com.baidu.trace.c;

/**
 * Only two constants: ordinal 0 is CONNECT, 1 is ENTER.
 */
public enum j {

	/**
	 * 连接
	 */
	CONNECT,
	/**
	 * 进入
	 */
	ENTER
}
