/*
 * Serializable device record: ids, nickname, icon, SIM number and online flag as strings, with
 * nested Location and Status.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String device_id;
	public String imei;
	public String nick_name;
	public String head_icon;
	public String sim_mobile;
	public String online;

	public Location location;

	public Status status;
}
