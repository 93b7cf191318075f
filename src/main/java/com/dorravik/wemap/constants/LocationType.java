package com.dorravik.wemap.constants;

/**
 * 定位类型
 * 
 * 
 */
public class LocationType {

	/** 定位方式-GPS */
	public static final String TYPE_GPS = "1";
	/** 定位方式-LBS */
	public static final String TYPE_LBS = "2";
}
