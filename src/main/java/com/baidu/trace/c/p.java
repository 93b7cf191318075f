package com.baidu.trace.c;

/**
 * @Description: 日志记录等级枚举
 */
public enum p {

	/**
	 * 调试
	 */
	DEBUG(0),
	/**
	 * 信息
	 */
	INFO(1),
	/**
	 * 警告
	 */
	WARNING(2),
	/**
	 * 错误
	 */
	ERROR(3);

	/**
	 * The int is not stored, so levels differ only by ordinal.
	 */
	p(int value) {
	}
	
	/** 
	 * @Description: 拷贝值对象
	 */
	public static p[] a() {
		return values().clone();
	}
}
