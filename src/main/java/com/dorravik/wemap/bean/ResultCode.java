/*
 * Integer status codes, each with a distinct value; INIT, written in hex as 0x122, equals 290.
 */
package com.dorravik.wemap.bean;

public class ResultCode {

	public static final int SUCCESS = 4884;
	public static final int FAILED = 272;
	public static final int ABNORMAL = 4885;
	public static final int EMPTY = 288;
	public static final int TIMEOUT = 2321;
	public static final int INIT = 0x122;
}
