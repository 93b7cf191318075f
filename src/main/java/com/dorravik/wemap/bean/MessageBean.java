/*
 * Serializable message record; MessageAdapter reads t as epoch milliseconds and c as the alarm
 * category code.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String msg_id;
	public String head_icon;
	public String nick_name;
	public String t;
	public String msg;
	public String c;
	public String addr;
	public String lonlat;
	public String speed;	
}
