package com.dorravik.wemap.tools;

/****
 * Constants
 * 常量类
 */
public class Constants {
	
    /***** 本地log文件 ************/
	public final static String LOG_FILE_DIR = "xzyd_zyb";
}
